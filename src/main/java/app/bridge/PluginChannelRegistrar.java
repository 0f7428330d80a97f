/*
 * Registers a method channel whose three methods each start the overlay window service, with
 * extras telling it to show, update or close; any other method is answered as not implemented and
 * starts nothing.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import in.brivira.system_alert_window.services.WindowServiceNew3;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** The overlay plugin's channel: the Dart side shows, updates and closes the overlay recorder. */
public abstract class PluginChannelRegistrar {
    public static void register(Activity activity, Context context, BinaryMessenger messenger) {
        new MethodChannel(messenger, "in.brivira.system_alert_window").setMethodCallHandler((call, result) -> {
            Intent intent = new Intent(context, WindowServiceNew3.class);
            switch (call.method) {
                case "showSystemWindow":
                    intent.putExtra("INTENT_EXTRA_CATEGORY", (String) call.argument("category"));
                    break;
                // Update carries the category as show does, plus the update flag.
                case "updateSystemWindow":
                    intent.putExtra("INTENT_EXTRA_CATEGORY", (String) call.argument("category"));
                    intent.putExtra("IsUpdateWindow", true);
                    break;
                case "closeSystemWindow":
                    intent.putExtra("IsCloseWindow", true);
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            // API 26 and later need a foreground-service start; earlier versions take a plain one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            // Success is sent once the start is requested, not when the window has changed.
            result.success(true);
        });
    }
}
