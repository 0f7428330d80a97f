/*
 * Serves the Dart remote-config API: calls arriving on one method channel are mapped by name to
 * the RemoteConfigManager singleton. initRemoteConfig must run with a plugin binding before any
 * call can arrive, because it creates the channel and installs this handler. Setters and fast
 * fetches reply directly through the call's result. Async fetches acknowledge at once with null
 * and later send their value back on the same channel as a separate callback. Those callbacks are
 * posted to the main looper before invokeMethod runs.
 */
package com.reyun.solar.enigne.se_flutter_sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.solar.engine.remoteconfig.OnRemoteConfigReceivedData;
import com.reyun.solar.engine.remoteconfig.OnRemoteConfigReceivedGenericsData;
import com.reyun.solar.engine.remoteconfig.RemoteConfigManager;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SeRemoteConfigFlutterPlugin implements MethodChannel.MethodCallHandler{
    private static final String TAG = "SELog_Flutter.SeRemoteConfigFlutterPlugin";
    private MethodChannel channel;
    private Context applicationContext;

    /**
     * Method names invoked back on Dart, so the Dart side must register handlers under these exact
     * strings.
     */
    private final static String ON_REMOTE_CONFIG_RECEIVED_DATANAME = "se-on-remote-config-received-data";//获取单个远程配置回调
    private final static String ON_REMOTE_CONFIG_RECEIVED_ALL_DATANAME = "se-on-remote-config-received-all-data";//获取所有远程配置回调
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;


    public void initRemoteConfig(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // A null binding leaves channel null, in which case no calls are received and async
        // callbacks skip sending.
        if (null != flutterPluginBinding) {
            channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.solar.engine.remote.config.sdk/api");
            applicationContext = flutterPluginBinding.getApplicationContext();
            if (null != channel) {
                channel.setMethodCallHandler(this);
            }
        }

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Names not listed here are logged and answered with notImplemented.
        switch (call.method) {
            case "setRemoteDefaultConfig":
                setRemoteDefaultConfig(call, result);
                break;
            case "setRemoteConfigEventProperties":
                setRemoteConfigEventProperties(call, result);
                break;
            case "setRemoteConfigUserProperties":
                setRemoteConfigUserProperties(call, result);
                break;
            case "asyncFetchRemoteConfig":
                asyncFetchRemoteConfig(call, result);
                break;
            case "asyncFetchRemoteConfigAll":
                asyncFetchRemoteConfigAll(call, result);
                break;
            case "fastFetchRemoteConfig":
                fastFetchRemoteConfig(call, result);
                break;
            case "fastFetchRemoteConfigAll":
                fastFetchRemoteConfigAll(call, result);
                break;
            default:
                Log.e(TAG, "Not implemented method: " + call.method);
                result.notImplemented();
                break;
        }
    }

    private void setRemoteDefaultConfig(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }
        // The argument is expected to be a JSON array in string form; for example "{}" fails to
        // parse as an array.
        String dataJson = (String) call.arguments;
        try {
            JSONArray jsonArray = new JSONArray(dataJson);
            RemoteConfigManager.getInstance().setRemoteDefaultConfig(jsonArray);
        } catch (Exception e) {
            if (null != result) {
                result.error("setRemoteDefaultConfig", e.getMessage(), null);
            }
            return;
        }
        if (null != result) {
            result.success(null);
        }
    }

    private void setRemoteConfigEventProperties(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }
        Map<String, Object> map = call.arguments();
        // A null argument map skips the manager call and sends no reply.
        if (null != map) {
            JSONObject jsonObject = new JSONObject(map);
            RemoteConfigManager.getInstance().setRemoteConfigEventProperties(jsonObject);
            if (null != result) {
                result.success(null);
            }
        }
    }

    private void setRemoteConfigUserProperties(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }
        Map<String, Object> map = call.arguments();
        if (null != map) {
            JSONObject jsonObject = new JSONObject(map);
            RemoteConfigManager.getInstance().setRemoteConfigUserProperties(jsonObject);
            if (null != result) {
                result.success(null);
            }
        }
    }

    private void asyncFetchRemoteConfig(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }

        String key = (String) call.arguments;
        // A null or empty key skips the fetch, but the call is still acknowledged with null below.
        if (!TextUtils.isEmpty(key)) {
            RemoteConfigManager.getInstance().asyncFetchRemoteConfig(key, new OnRemoteConfigReceivedData() {
                @Override
                public void onResult(Object object) {
                    String str_result = null;
                    try {
                        // String.valueOf turns any value into text, for example 42 into "42" and
                        // null into "null".
                        str_result = String.valueOf(object);
                        final String value = str_result;
                        // The manager's callback thread is not known here, so delivery is moved to
                        // the main thread, where Flutter requires invokeMethod to run.
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != channel) {
                                            Map<String, Object> javaMap = new HashMap<>();
                                            javaMap.put("result", value);
                                            channel.invokeMethod(ON_REMOTE_CONFIG_RECEIVED_DATANAME, javaMap);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        Log.e(TAG, "ignored Exception:" + e.getMessage());
                    }
                }
            });
        }
        // This reply only acknowledges the request; the fetched value reaches Dart later through
        // the ON_REMOTE_CONFIG_RECEIVED_DATANAME callback.
        if (null != result) {
            result.success(null);
        }
    }

    private void asyncFetchRemoteConfigAll(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }
        RemoteConfigManager.getInstance().asyncFetchRemoteConfig(new OnRemoteConfigReceivedGenericsData<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != channel) {
                                    Map<String, Object> javaMap = new HashMap<>();
                                    // A null result is sent as "{}", so Dart always receives
                                    // parseable JSON text.
                                    JSONObject data = jsonObject == null ? new JSONObject() : jsonObject;
                                    javaMap.put("result", data.toString());
                                    channel.invokeMethod(ON_REMOTE_CONFIG_RECEIVED_ALL_DATANAME, javaMap);
                                }
                            }
                        });
            }
        });
        if (null != result) {
            result.success(null);
        }
    }

    private void fastFetchRemoteConfig(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }

        String key = (String) call.arguments;
        // With a usable key the value is fetched synchronously and returned as text; a null value
        // becomes the string "null".
        if (!TextUtils.isEmpty(key) && null != result) {
            Object object = RemoteConfigManager.getInstance().fastFetchRemoteConfig(key);
            String str_result;
            try {
                str_result = String.valueOf(object);
                result.success(str_result);
            } catch (Exception e) {
                // If converting the value to text throws, Dart gets null instead of an error.
                result.success(null);
            }
        } else if (null != result) {
            // A missing key answers null without querying the manager.
            result.success(null);
        }
    }

    private void fastFetchRemoteConfigAll(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }

        JSONObject jsonObject = RemoteConfigManager.getInstance().fastFetchRemoteConfig();
        if (null != result) {
            // An absent config is returned as "{}", matching the async path's fallback.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            result.success(jsonObject.toString());
        }
    }
}
