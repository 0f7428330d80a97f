package util;

import android.content.Context;
import android.util.Log;

/** The overlay's logger: lines go to logcat under the tag given. */
public final class LogHelper {
    private static final LogHelper INSTANCE = new LogHelper();

    public static LogHelper getInstance() {
        return INSTANCE;
    }

    /** Logcat needs no context, so nothing is kept. */
    public void setContext(Context context) {
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }
}
