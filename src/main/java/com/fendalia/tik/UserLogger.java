package com.fendalia.tik;

import android.util.Log;

import com.igexin.sdk.IUserLoggerInterface;

// Forwards the push SDK's debug log lines to logcat.
public final class UserLogger implements IUserLoggerInterface {
    public UserLogger() {
    }

    @Override
    public void log(String log) {
        Log.i("PUSH_LOG", log);
    }
}
