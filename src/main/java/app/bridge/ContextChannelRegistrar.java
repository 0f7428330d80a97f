/*
 * Creates the remote config plugin and initialises it with a binding built from the application
 * context and the given messenger, so its channel lives on that messenger.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;

import com.reyun.solar.enigne.se_flutter_sdk.SeRemoteConfigFlutterPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

/** Joins the remote config plugin to the app's messenger. */
public abstract class ContextChannelRegistrar {
    public static void register(Activity activity, Context context, BinaryMessenger messenger) {
        new SeRemoteConfigFlutterPlugin().initRemoteConfig(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
    }
}
