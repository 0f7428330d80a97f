/*
 * Writes one debug line to logcat under the fixed tag OAID.
 */
package com.reyun.plugin.oaid;

import android.util.Log;

public final class OAIDLog {
    public static void print(String message) {
        Log.d("OAID", message);
    }
}
