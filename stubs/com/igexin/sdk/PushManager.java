// Stand-in for the Getui push SDK's PushManager (a push service that can't be had here). It receives no
// pushes; it keeps the debug logger it is given and sends its own debug lines through it.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
        logger.log("debug logger set for " + context.getPackageName() + "; push service stand-in, no pushes arrive");
    }
}
