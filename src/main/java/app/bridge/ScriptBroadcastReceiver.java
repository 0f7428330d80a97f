/*
 * Relays broadcast intents to Flutter and sends Flutter's answers back as broadcasts. onReceive
 * reads the "WHICH_METHOD" extra and maps each known name to a channel call of the same name,
 * copying chosen extras into the argument map. Cases that need no answer pass a null Result. Query
 * cases supply a Result whose success fills a reply Intent with its own action and sends it
 * through sendReply, which limits delivery to this app's package. The channel and activity given
 * to the constructor are shared by every case.
 */
package app.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public class ScriptBroadcastReceiver extends BroadcastReceiver {
  public MethodChannel channel;
  /**
   * Used only by sendReply, to send replies and to supply the package name that limits their
   * delivery.
   */
  public Activity activity;

  public ScriptBroadcastReceiver(MethodChannel channel, Activity activity) {
    this.channel = channel;
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The method name picks the branch; a name that is not listed reaches default and does
    // nothing.
    String whichMethod = intent.getStringExtra("WHICH_METHOD");
    switch (whichMethod) {
      case "getScriptDetail":
        // The reply Intent is built before the call so the callback can capture it. Each query
        // uses its own action string so listeners can tell the replies apart.
        final Intent scriptIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_3");
        Map<String, Object> map = new HashMap<>();
        // An absent ID is sent to Flutter as -1, not left out of the map.
        long id = intent.getLongExtra("ID", -1L);
        map.put("id", id);
        // invokeMethod returns at once, and Flutter's answer reaches this Result later, after
        // onReceive has returned, through the captured intent.
        channel.invokeMethod("getScriptDetail", map, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            // Flutter is expected to answer with a map, which is attached as the Serializable
            // RESPONSE extra.
            HashMap<String, Object> result = (HashMap<String, Object>) value;
            scriptIntent.putExtra("RESPONSE", result);
            // POSITION is copied from the incoming intent into the reply, so the sender can match
            // the answer to the item that asked for it.
            scriptIntent.putExtra("POSITION", intent.getIntExtra("POSITION", -1));
            sendReply(scriptIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            // On error no broadcast is sent, so the sender gets no reply for this request.
            Log.e("tuolituoli", errorDetails == null ? "==" : errorDetails.toString());
          }

          @Override
          public void notImplemented() {
            Log.e("tuolituoli", "getScriptDetail notImplemented");
          }
        });
        break;
      case "changeScriptDetail":
        final Intent changeScriptIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_4");
        Map<String, Object> changeMap = new HashMap<>();
        long changeId = intent.getLongExtra("ID", -1L);
        changeMap.put("id", changeId);
        // Absent TYPE or PATH extras are put into the map as null values rather than left out.
        changeMap.put("type", intent.getStringExtra("TYPE"));
        changeMap.put("path", intent.getStringExtra("PATH"));
        channel.invokeMethod("changeScriptDetail", changeMap, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            HashMap<String, Object> result = (HashMap<String, Object>) value;
            changeScriptIntent.putExtra("RESPONSE", result);
            sendReply(changeScriptIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            Log.e("tuolituoli", errorDetails == null ? "==" : errorDetails.toString());
          }

          @Override
          public void notImplemented() {
            Log.e("tuolituoli", "changeScriptDetail notImplemented");
          }
        });
        break;
      case "getLineScript":
        final Intent lineScriptIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_2");
        HashMap<String, Object> params = new HashMap<>();
        // cursor is added only when present, so Flutter can tell a missing cursor (no key) from
        // one that was sent.
        String cursorValue = intent.getStringExtra("CURSOR");
        if (cursorValue != null) {
          params.put("cursor", cursorValue);
        }
        params.put("direction", intent.getStringExtra("DIRECTION"));
        params.put("path", intent.getStringExtra("PATH"));
        channel.invokeMethod("getLineScript", params, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            HashMap<String, Object> result = (HashMap<String, Object>) value;
            lineScriptIntent.putExtra("RESPONSE", result);
            // DIRECTION is copied back so the sender knows which direction this reply answers.
            lineScriptIntent.putExtra("DIRECTION", intent.getStringExtra("DIRECTION"));
            sendReply(lineScriptIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            // On error an empty response shaped like a normal one is sent: status 2000, empty msg
            // and remark, and data with size 0 and an empty List. The sender therefore always gets
            // a reply it can parse as holding no lines.
            HashMap<String, Object> result = new HashMap<>();
            result.put("msg", "");
            result.put("remark", "");
            result.put("status", 2000);
            HashMap<String, Object> data = new HashMap<>();
            data.put("size", 0);
            data.put("List", new ArrayList<>());
            result.put("data", data);
            lineScriptIntent.putExtra("RESPONSE", result);
            lineScriptIntent.putExtra("DIRECTION", intent.getStringExtra("DIRECTION"));
            sendReply(lineScriptIntent);
            Log.e("tuolituoli", errorDetails == null ? "==" : errorDetails.toString());
          }

          @Override
          public void notImplemented() {
            Log.e("tuolituoli", "getLineScript notImplemented");
          }
        });
        break;
      case "getMicSource":
        final Intent micSourceIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_9");
        channel.invokeMethod("getMicSource", null, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            // The numbers match android.media.MediaRecorder.AudioSource: MIC is 1,
            // VOICE_RECOGNITION is 6 and VOICE_COMMUNICATION is 7. Any other answer, including
            // null, falls back to 1; for example, "CAMCORDER" yields 1.
            int source = 1;
            if ("MIC".equals(value)) {
              source = 1;
            } else if ("VOICE_COMMUNICATION".equals(value)) {
              source = 7;
            } else if ("VOICE_RECOGNITION".equals(value)) {
              source = 6;
            }
            micSourceIntent.putExtra("MIC_SOURCE", source);
            sendReply(micSourceIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            // On error no reply is broadcast, so the sender keeps whatever source it already had.
            Log.e("tuolituoli", errorDetails == null ? "==" : errorDetails.toString());
          }

          @Override
          public void notImplemented() {
            Log.e("tuolituoli", "getMicSource notImplemented");
          }
        });
        break;
      case "hasConnected":
        final Intent connectStateIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_5");
        channel.invokeMethod("hasConnected", null, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            // Flutter must answer with a Boolean here, because it is unboxed straight into a
            // primitive.
            boolean connected = (Boolean) value;
            connectStateIntent.putExtra("CONNECT_STATE", connected);
            sendReply(connectStateIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            Log.e("tuolituoli", errorDetails == null ? "==" : errorDetails.toString());
          }

          @Override
          public void notImplemented() {
            Log.e("tuolituoli", "hasConnected notImplemented");
          }
        });
        break;
      case "aiConsume":
        Map<String, Object> aiConsumeParams = new HashMap<>();
        aiConsumeParams.put("duration", intent.getIntExtra("duration", 0));
        // With a null Result, Flutter's answer or failure is not observed and no reply broadcast
        // follows. The same holds for each case below that passes null.
        channel.invokeMethod("aiConsume", aiConsumeParams, null);
        break;
      case "startAiPrompt":
        Map<String, Object> startAiPromptParams = new HashMap<>();
        // Absent requirement or range extras are sent as 0.
        startAiPromptParams.put("requirement", intent.getIntExtra("requirement", 0));
        startAiPromptParams.put("range", intent.getIntExtra("range", 0));
        channel.invokeMethod("startAiPrompt", startAiPromptParams, null);
        break;
      case "stopAiPrompt":
        channel.invokeMethod("stopAiPrompt", null, null);
        break;
      case "promptDuration":
        Map<String, Object> promptDurationParams = new HashMap<>();
        // In this case absent extras are sent as -1, so Flutter can tell them apart from a real
        // zero.
        promptDurationParams.put("id", intent.getLongExtra("id", -1L));
        promptDurationParams.put("duration", intent.getIntExtra("duration", -1));
        promptDurationParams.put("seconds", intent.getIntExtra("seconds", -1));
        channel.invokeMethod("promptDuration", promptDurationParams, null);
        break;
      case "showVipBuyPage":
        Map<String, Object> vipBuyParams = new HashMap<>();
        vipBuyParams.put("source", intent.getStringExtra("source"));
        channel.invokeMethod("showVipBuyPage", vipBuyParams, null);
        break;
      case "showPromptDurationBuyPage":
        channel.invokeMethod("showPromptDurationBuyPage", null, null);
        break;
      case "openRadioIntro":
        channel.invokeMethod("openRadioIntro", null, null);
        break;
      case "switchScript":
        channel.invokeMethod("switchScript", null, null);
        break;
      case "createNewScript":
        channel.invokeMethod("createNewScript", null, null);
        break;
      case "bluetoothConnectAction":
        channel.invokeMethod("bluetoothConnectAction", null, null);
        break;
      case "speedConsume":
        Map<String, Object> speedConsumeParams = new HashMap<>();
        speedConsumeParams.put("duration", intent.getIntExtra("duration", 0));
        channel.invokeMethod("speedConsume", speedConsumeParams, null);
        break;
      case "updateAiIndex":
        Map<String, Object> aiIndexParams = new HashMap<>();
        aiIndexParams.put("index", intent.getIntExtra("index", 0));
        channel.invokeMethod("updateAiIndex", aiIndexParams, null);
        break;
      case "updateAiContent":
        Map<String, Object> aiContentParams = new HashMap<>();
        aiContentParams.put("content", intent.getStringExtra("content"));
        channel.invokeMethod("updateAiContent", aiContentParams, null);
        break;
      case "startAiPausePrompt":
        channel.invokeMethod("startAiPausePrompt", null, null);
        break;
      case "stopAiPausePrompt":
        channel.invokeMethod("stopAiPausePrompt", null, null);
        break;
      case "getExpert":
        final Intent expertIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_11");
        channel.invokeMethod("getExpert", null, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            // The Boolean is attached as IS_EXPERT; a null answer is stored as a null extra.
            Boolean isExpert = (Boolean) value;
            expertIntent.putExtra("IS_EXPERT", isExpert);
            sendReply(expertIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            Log.e("tuolituoli", errorDetails == null ? "==" : errorDetails.toString());
          }

          @Override
          public void notImplemented() {
            Log.e("tuolituoli", "getExpert notImplemented");
          }
        });
        break;
      case "promptStartEvent":
        Map<String, Object> startEventParams = new HashMap<>();
        startEventParams.put("event", intent.getStringExtra("event"));
        channel.invokeMethod("promptStartEvent", startEventParams, null);
        break;
      case "getBluetoothConnectState":
        final Intent connectIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY");
        channel.invokeMethod("getBluetoothConnectState", null, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            // Any answer that is not an Integer, including null, reports state 0. error and
            // notImplemented also send 0, so this query is always answered.
            if (value instanceof Integer) {
              int state = (int) value;
              connectIntent.putExtra("BLUETOOTH_STATE", state);
            } else {
              connectIntent.putExtra("BLUETOOTH_STATE", 0);
            }
            sendReply(connectIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            connectIntent.putExtra("BLUETOOTH_STATE", 0);
            sendReply(connectIntent);
            Log.e("tuolituoli", errorDetails == null ? "==" : errorDetails.toString());
          }

          @Override
          public void notImplemented() {
            connectIntent.putExtra("BLUETOOTH_STATE", 0);
            sendReply(connectIntent);
            Log.e("tuolituoli", "getBluetoothConnectState notImplemented");
          }
        });
        break;
      case "scriptUseDetail":
        Map<String, Object> useDetailParams = new HashMap<>();
        // The default 0 widens to 0L. Absent id, length and number arrive in Flutter as 0 here,
        // unlike promptDuration, which uses -1.
        useDetailParams.put("id", intent.getLongExtra("id", 0));
        useDetailParams.put("mode", intent.getStringExtra("mode"));
        useDetailParams.put("length", intent.getIntExtra("length", 0));
        useDetailParams.put("number", intent.getIntExtra("number", 0));
        channel.invokeMethod("scriptUseDetail", useDetailParams, null);
        break;
      case "startBroadcastListen":
        channel.invokeMethod("startBroadcastListen", null, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            // The reply carries no extras; its arrival alone tells the sender that Flutter
            // answered successfully.
            final Intent startIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_6");
            sendReply(startIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            Log.e("tuolituoli", errorDetails == null ? "==" : errorDetails.toString());
          }

          @Override
          public void notImplemented() {
            Log.e("tuolituoli", "startBroadcastListen notImplemented");
          }
        });
        break;
      case "stopBroadcastListen":
        channel.invokeMethod("stopBroadcastListen", null, null);
        break;
      case "videoPicker":
        channel.invokeMethod("videoPicker", null, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            final Intent videoIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_10");
            // The answer is stored under "result" as a boolean extra.
            videoIntent.putExtra("result", (Boolean) value);
            sendReply(videoIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            // An error is reported by calling success with false, so the sender still gets the
            // same reply action, with result false.
            success(false);
          }

          @Override
          public void notImplemented() {
          }
        });
        break;
      case "getPromptDuration":
        channel.invokeMethod("getPromptDuration", null, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            final Intent promptIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_7");
            // The map answer is attached as a Serializable extra named "params".
            promptIntent.putExtra("params", (HashMap<String, Object>) value);
            sendReply(promptIntent);
          }

          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            // On error a reply is still sent, with a null params extra, by reusing success.
            success(null);
          }

          @Override
          public void notImplemented() {
          }
        });
        break;
      case "refreshPromptDuration":
        Map<String, Object> durationMap = new HashMap<>();
        // An absent duration extra is sent as 0.
        durationMap.put("duration", intent.getIntExtra("duration", 0));
        channel.invokeMethod("refreshPromptDuration", durationMap, new MethodChannel.Result() {
          @Override
          public void success(@Nullable Object value) {
            final Intent promptIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_8");
            promptIntent.putExtra("params", (HashMap<String, Object>) value);
            sendReply(promptIntent);
          }

          // Unlike getPromptDuration, an error here sends no reply broadcast.
          @Override
          public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
          }

          @Override
          public void notImplemented() {
          }
        });
        break;
      case "showLoginPage":
        channel.invokeMethod("showLoginPage", null, null);
        break;
      default:
        break;
    }

  }

  // Replies are addressed to this app's own package, so no other app receives them.
  private void sendReply(Intent reply) {
    activity.sendBroadcast(reply.setPackage(activity.getPackageName()));
  }
}
