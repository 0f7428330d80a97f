package util;

import android.content.Context;

/** The overlay's stored display mode. */
public final class OverlayMode {
    private static final String PREFERENCES = "overlay_mode";
    private static final String BUBBLE_FORCED = "bubble_forced";

    /** Whether the overlay is to show as a notification bubble; false until set. */
    public static boolean isBubbleForced(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(BUBBLE_FORCED, false);
    }
}
