/*
 * Connects the Flutter engine to native code and hands intent data to AppBridge, the shared bridge
 * class that the Dart side talks to. configureFlutterEngine registers the bridge registrars on the
 * engine's messenger and opens two method channels. It also registers two permission-guarded
 * broadcast receivers, each forwarding to its own channel; onDestroy unregisters them. onCreate
 * stores a shared stream URI and launch extras as static AppBridge state, and onNewIntent sends
 * later extras through AppBridge at once. onKeyDown lets the keyboard close AppBridge's overlay.
 */
package com.fendalia.tik;

import app.bridge.AlipayPaymentHandler;
import bridge.AppBridge;
import app.bridge.ContextChannelRegistrar;
import app.bridge.PluginChannelRegistrar;
import app.bridge.RecordBroadcastReceiver;
import app.bridge.ScriptBroadcastReceiver;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.igexin.sdk.PushManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;

import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {
    // Declared with signature protection in the manifest; both receivers require it of senders.
    private static final String COMMUNICATION_PERMISSION = "com.fendalia.tik.permission.COMMUNICATION";

    /**
     * Channel that recordReceiver is built with; its name "record_plugin" must match the channel
     * name on the Dart side.
     */
    public MethodChannel recordChannel;
    /**
     * Built with both susChannel and this activity, unlike recordReceiver, which gets only its
     * channel.
     */
    public ScriptBroadcastReceiver susReceiver;
    public RecordBroadcastReceiver recordReceiver;
    public MethodChannel susChannel;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The four registrars share the one engine messenger, so every channel they open lives on
        // the same engine as the two channels below.
        AppBridge.register(this, this.getContext(), flutterEngine.getDartExecutor().getBinaryMessenger());
        AlipayPaymentHandler.register(this, flutterEngine.getDartExecutor().getBinaryMessenger());
        PluginChannelRegistrar.register(this, this.getContext(), flutterEngine.getDartExecutor().getBinaryMessenger());
        ContextChannelRegistrar.register(this, this.getContext(), flutterEngine.getDartExecutor().getBinaryMessenger());
        this.recordChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "record_plugin");
        this.susChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "sus_plugin");

        // Receivers are created here rather than in onCreate because each needs a channel, and the
        // channels only exist once the engine is configured.
        this.recordReceiver = new RecordBroadcastReceiver(this.recordChannel);
        IntentFilter recordIntentFilter = new IntentFilter();
        recordIntentFilter.addAction("com.fendalia.tik.COMMUNICATION.RECEIVER");

        // Android 13 and later honour RECEIVER_NOT_EXPORTED; the signature permission keeps other
        // apps out before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The permission argument limits delivery to senders that hold
            // COMMUNICATION_PERMISSION; the null scheduler runs onReceive on the main thread.
            this.registerReceiver(this.recordReceiver, recordIntentFilter, COMMUNICATION_PERMISSION, null, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.recordReceiver, recordIntentFilter, COMMUNICATION_PERMISSION, null);
        }

        // Second receiver, same pattern as the first: only broadcasts with action RECEIVER_2 reach
        // it, and it forwards them on susChannel.
        this.susReceiver = new ScriptBroadcastReceiver(this.susChannel, this);
        IntentFilter susIntentFilter = new IntentFilter();
        susIntentFilter.addAction("com.fendalia.tik.COMMUNICATION.RECEIVER_2");

        // Android 13 and later honour RECEIVER_NOT_EXPORTED; the signature permission keeps other
        // apps out before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(this.susReceiver, susIntentFilter, COMMUNICATION_PERMISSION, null, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.susReceiver, susIntentFilter, COMMUNICATION_PERMISSION, null);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a SEND intent that declares a MIME type is taken as a share; its content is
        // expected as a Uri in EXTRA_STREAM.
        if ("android.intent.action.SEND".equals(this.getIntent().getAction()) && this.getIntent().getType() != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The typed getParcelableExtra overload exists from API 33; older releases fall
                // back to the untyped call below.
                uri = this.getIntent().getParcelableExtra("android.intent.extra.STREAM", Uri.class);
            } else {
                uri = this.getIntent().getParcelableExtra("android.intent.extra.STREAM");
            }
            // A share without a stream Uri still sets sharedText, to an empty string, so readers
            // see a non-null value.
            AppBridge.sharedText = uri != null ? uri.toString() : "";
        }

        // Routes the push SDK's debug output through UserLogger, which writes it to logcat.
        PushManager.getInstance().setDebugLogger(this, new UserLogger());

        // 读取启动 Intent 中的 action 数据
        String action = this.getIntent().getStringExtra("action");
        String path = this.getIntent().getStringExtra("path");
        String params = this.getIntent().getStringExtra("params");
        String interstitialType = this.getIntent().getStringExtra("interstitialType");
        String interstitialImageUrl = this.getIntent().getStringExtra("interstitialImageUrl");
        String interstitialTitle = this.getIntent().getStringExtra("interstitialTitle");
        String interstitialContent = this.getIntent().getStringExtra("interstitialContent");
        String interstitialBtnTitle = this.getIntent().getStringExtra("interstitialBtnTitle");
        String interstitialAction = this.getIntent().getStringExtra("interstitialAction");
        String interstitialLink = this.getIntent().getStringExtra("interstitialLink");
        String dataAction = this.getIntent().getStringExtra("dataAction");
        String dataJson = this.getIntent().getStringExtra("dataJson");
        // Extras are only collected when "action" is present; each missing field gets a default.
        // For example, an intent carrying just action="open" yields 12 entries, with params "{}",
        // interstitialType "0", dataJson "{}" and the rest "".
        if (action != null) {
            HashMap<String, String> actionData = new HashMap<>();
            actionData.put("action", action);
            actionData.put("path", path != null ? path : "");
            actionData.put("params", params != null ? params : "{}");
            actionData.put("interstitialType", interstitialType != null ? interstitialType : "0");
            actionData.put("interstitialImageUrl", interstitialImageUrl != null ? interstitialImageUrl : "");
            actionData.put("interstitialTitle", interstitialTitle != null ? interstitialTitle : "");
            actionData.put("interstitialContent", interstitialContent != null ? interstitialContent : "");
            actionData.put("interstitialBtnTitle", interstitialBtnTitle != null ? interstitialBtnTitle : "");
            actionData.put("interstitialAction", interstitialAction != null ? interstitialAction : "");
            actionData.put("interstitialLink", interstitialLink != null ? interstitialLink : "");
            actionData.put("dataAction", dataAction != null ? dataAction : "");
            actionData.put("dataJson", dataJson != null ? dataJson : "{}");
            // On launch the map is parked on AppBridge for later pickup; onNewIntent instead
            // passes its map straight to dispatchIntentData.
            AppBridge.pendingData = actionData;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in configureFlutterEngine, and here they are released
        // together with the activity.
        this.unregisterReceiver(this.recordReceiver);
        this.unregisterReceiver(this.susReceiver);
    }

    // 浮层显示时，空格键或回车键将其关闭
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, or either key while no overlay is shown, fall through to the default
        // handling.
        if (AppBridge.overlayVisible && (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER)) {
            AppBridge.dismissOverlay();
            // Returning true consumes the key, so the default key handling never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 接收新 Intent 中的 action 数据
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras come from the new intent parameter; getIntent() is not updated here and still
        // returns the launch intent.
        String action = intent.getStringExtra("action");
        String path = intent.getStringExtra("path");
        String params = intent.getStringExtra("params");
        String interstitialType = intent.getStringExtra("interstitialType");
        String interstitialImageUrl = intent.getStringExtra("interstitialImageUrl");
        String interstitialTitle = intent.getStringExtra("interstitialTitle");
        String interstitialContent = intent.getStringExtra("interstitialContent");
        String interstitialBtnTitle = intent.getStringExtra("interstitialBtnTitle");
        String interstitialAction = intent.getStringExtra("interstitialAction");
        String interstitialLink = intent.getStringExtra("interstitialLink");
        String dataAction = intent.getStringExtra("dataAction");
        String dataJson = intent.getStringExtra("dataJson");
        // The keys and defaults must stay identical to those built in onCreate so both paths
        // produce the same map shape.
        if (action != null) {
            HashMap<String, String> data = new HashMap<>();
            data.put("action", action);
            data.put("path", path != null ? path : "");
            data.put("params", params != null ? params : "{}");
            data.put("interstitialType", interstitialType != null ? interstitialType : "0");
            data.put("interstitialImageUrl", interstitialImageUrl != null ? interstitialImageUrl : "");
            data.put("interstitialTitle", interstitialTitle != null ? interstitialTitle : "");
            data.put("interstitialContent", interstitialContent != null ? interstitialContent : "");
            data.put("interstitialBtnTitle", interstitialBtnTitle != null ? interstitialBtnTitle : "");
            data.put("interstitialAction", interstitialAction != null ? interstitialAction : "");
            data.put("interstitialLink", interstitialLink != null ? interstitialLink : "");
            data.put("dataAction", dataAction != null ? dataAction : "");
            data.put("dataJson", dataJson != null ? dataJson : "{}");
            AppBridge.dispatchIntentData(data);
        }
    }
}
