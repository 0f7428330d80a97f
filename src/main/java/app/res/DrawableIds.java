package app.res;

import com.fendalia.tik.R;

public abstract class DrawableIds {
    /**
     * Non-final like IdRes, set from the R that aapt makes.
     */
    public static int drawableIdle = R.drawable.record_idle;
    public static int drawableRecording = R.drawable.record_recording;
    public static int notificationIcon = R.drawable.ic_notification;
}
