/*
 * Receives the recorder's stop broadcast and forwards its map under the same method name on the
 * channel given at construction.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import io.flutter.plugin.common.MethodChannel;

/** Hands the overlay recorder's finished recording ({path, category}) to the Dart side. */
public class RecordBroadcastReceiver extends BroadcastReceiver {
    public MethodChannel channel;

    public RecordBroadcastReceiver(MethodChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("stopRecord");
        // A broadcast without a stopRecord map is dropped instead of being sent to the Dart side
        // as null.
        if (map != null) {
            channel.invokeMethod("stopRecord", map);
        }
    }
}
