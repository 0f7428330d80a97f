/*
 * Layout resource ids for the overlay window and the bubble.
 */
package app.res;

import com.fendalia.tik.R;

public abstract class LayoutIds {
    public static int overlayWindow = R.layout.overlay_window;
    public static int bubbleWindow = R.layout.bubble_window;
}
