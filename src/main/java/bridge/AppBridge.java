package bridge;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's own channel to the Dart side: it reads the shared text and the launch data from here,
 * and reports whether its overlay shows.
 */
public abstract class AppBridge {
    public static String sharedText;
    public static HashMap<String, String> pendingData;
    public static boolean overlayVisible;
    private static MethodChannel channel;

    public static void register(Activity activity, Context context, BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "app_bridge");
        channel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "getSharedText":
                    result.success(sharedText);
                    break;
                case "getPendingData":
                    // Launch data is handed over once.
                    result.success(pendingData);
                    pendingData = null;
                    break;
                case "setOverlayVisible":
                    overlayVisible = Boolean.TRUE.equals(call.arguments);
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        });
    }

    public static void dismissOverlay() {
        channel.invokeMethod("dismissOverlay", null);
    }

    public static void dispatchIntentData(HashMap<String, String> data) {
        channel.invokeMethod("onIntentData", data);
    }
}
