/*
 * Keeps one lazily created instance that holds the application context, and cancels the bubble
 * notification posted under a fixed id.
 */
package util;

import android.app.NotificationManager;
import android.content.Context;

/** The notification bubble that bubble mode shows the overlay in. */
public final class BubbleHelper {
    private static final int BUBBLE_NOTIFICATION_ID = 2;
    private static BubbleHelper instance;
    private final Context context;

    private BubbleHelper(Context context) {
        // The application context is kept so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized BubbleHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BubbleHelper(context);
        }
        return instance;
    }

    /** Dismisses the bubble's notification. */
    public void close() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(BUBBLE_NOTIFICATION_ID);
    }
}
