package app.res;

import com.fendalia.tik.R;

public abstract class ImageIds {
    /**
     * A bitmap resource: it is decoded, not inflated.
     */
    public static int bubbleIcon = R.drawable.bubble_icon;
}
