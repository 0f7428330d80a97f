/*
 * Launches MainActivity under Robolectric and plays the Dart side of the script and payment
 * channels with DartSide. Script requests go out as broadcasts on the RECEIVER_2 action carrying a
 * WHICH_METHOD extra. The app forwards them to the Dart side and answers with its own broadcast,
 * which ask picks out. The tests check which arguments reach the Dart side and what the app
 * answers when the Dart side errors, returns an odd type or is not implemented.
 */
package app.bridge;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.EnvUtils;
import com.fendalia.tik.DartSide;
import com.fendalia.tik.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentAndScriptBridgeTest {
    private MainActivity activity;
    private DartSide script;

    @Before
    public void launch() {
        // A fresh activity for each test; the script channel handler is attached to the peer of
        // its engine's messenger after setup.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        script = new DartSide(activity, "sus_plugin");
    }

    private Intent ask(Intent extras, String answerAction) {
        extras.setAction("com.fendalia.tik.COMMUNICATION.RECEIVER_2");
        RuntimeEnvironment.getApplication().sendBroadcast(extras);
        // Idling the main looper delivers the broadcast and runs the replies it triggers before
        // the answers are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = null;
        // The scan keeps the last broadcast with the wanted action and returns null when there is
        // none, as with the one-way commands' "none".
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (answerAction.equals(sent.getAction())) {
                answer = sent;
            }
        }
        return answer;
    }

    @Test
    public void alipayPaysOffTheMainThreadAndAnswersUnpaidOnIt() throws InterruptedException {
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        DartSide payment = new DartSide(activity, "payment_plugin");
        Map<String, Object> order = new HashMap<>();
        order.put("payInfo", "app_id=1&biz_content=x");

        // The reply is still empty when call returns, so the payment runs off the main thread;
        // await then pumps the looper until the answer arrives.
        DartSide.Reply reply = payment.call("alipay", order);
        assertFalse(reply.answered);
        DartSide.await(reply);
        // The answer must come back on the main thread.
        assertSame(Looper.getMainLooper().getThread(), reply.thread);
        Map<?, ?> result = (Map<?, ?>) reply.value;
        // The status is anything but "9000", and the memo names the environment set above.
        assertNotEquals("9000", result.get("resultStatus"));
        assertTrue(result.get("memo").toString().contains("ONLINE"));

        // With isSandbox set, the memo names SANDBOX instead.
        order.put("isSandbox", true);
        reply = payment.call("alipay", order);
        DartSide.await(reply);
        assertTrue(((Map<?, ?>) reply.value).get("memo").toString().contains("SANDBOX"));
    }

    @Test
    public void scriptDetailAnswerComesBackWithItsPosition() {
        HashMap<String, Object> detail = new HashMap<>();
        detail.put("title", "Opening");
        script.answer = (call, result) -> result.success(detail);

        // The long ID is forwarded as "id", and the answer echoes POSITION 3 and is addressed to
        // the app's own package.
        Intent answer = ask(new Intent().putExtra("WHICH_METHOD", "getScriptDetail").putExtra("ID", 42L)
                .putExtra("POSITION", 3), "com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_3");
        assertEquals("getScriptDetail", script.last().method);
        assertEquals(42L, ((Map<?, ?>) script.last().arguments).get("id"));
        assertEquals(detail, answer.getSerializableExtra("RESPONSE"));
        assertEquals(3, answer.getIntExtra("POSITION", -1));
        assertEquals(activity.getPackageName(), answer.getPackage());
    }

    @Test
    public void lineScriptErrorAnswersTheEmptyFallback() {
        script.answer = (call, result) -> result.error("500", "offline", null);

        Intent answer = ask(new Intent().putExtra("WHICH_METHOD", "getLineScript").putExtra("DIRECTION", "down")
                .putExtra("PATH", "/s/1"), "com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_2");
        Map<?, ?> asked = (Map<?, ?>) script.last().arguments;
        // No cursor extra was sent, so no cursor key is passed on; the error is replaced by a
        // fallback with status 2000 and a data size of 0, and DIRECTION is echoed.
        assertFalse(asked.containsKey("cursor"));
        assertEquals("/s/1", asked.get("path"));
        Map<?, ?> response = (Map<?, ?>) answer.getSerializableExtra("RESPONSE");
        assertEquals(2000, response.get("status"));
        assertEquals(0, ((Map<?, ?>) response.get("data")).get("size"));
        assertEquals("down", answer.getStringExtra("DIRECTION"));
    }

    @Test
    public void micSourceNamesMapToRecorderSources() {
        String[] names = {"VOICE_COMMUNICATION", "VOICE_RECOGNITION", "MIC", "UNKNOWN"};
        int[] sources = {7, 6, 1, 1};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // name is copied to a local so the lambda can capture it, and the assert message names
            // the failing case; UNKNOWN falls back to the same source as MIC.
            script.answer = (call, result) -> result.success(name);
            Intent answer = ask(new Intent().putExtra("WHICH_METHOD", "getMicSource"),
                    "com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY_9");
            assertEquals(name, sources[i], answer.getIntExtra("MIC_SOURCE", -1));
        }
    }

    @Test
    public void bluetoothStateFallsBackToZero() {
        List<Integer> states = new ArrayList<>();
        // Only the integer answer passes through; a string, an error and not-implemented each give
        // 0, while -1 would show a missing extra.
        List<BiConsumer<MethodCall, MethodChannel.Result>> answers = List.of(
                (call, result) -> result.success(2),
                (call, result) -> result.success("on"),
                (call, result) -> result.error("1", null, null),
                (call, result) -> result.notImplemented());
        for (BiConsumer<MethodCall, MethodChannel.Result> answer : answers) {
            script.answer = answer;
            states.add(ask(new Intent().putExtra("WHICH_METHOD", "getBluetoothConnectState"),
                    "com.fendalia.tik.COMMUNICATION.RECEIVER_FROM_ACTIVITY").getIntExtra("BLUETOOTH_STATE", -1));
            // Cleared so that a round which sent no answer cannot pick up the previous round's
            // broadcast.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        }
        assertEquals(List.of(2, 0, 0, 0), states);
    }

    @Test
    public void oneWayCommandsArriveWithTheirArguments() {
        // One-way commands send no answer, so ask is given an action that nothing matches.
        ask(new Intent().putExtra("WHICH_METHOD", "startAiPrompt").putExtra("requirement", 2).putExtra("range", 5), "none");
        Map<?, ?> prompt = (Map<?, ?>) script.last().arguments;
        assertEquals(2, prompt.get("requirement"));
        assertEquals(5, prompt.get("range"));

        ask(new Intent().putExtra("WHICH_METHOD", "updateAiContent").putExtra("content", "Hello"), "none");
        assertEquals("Hello", ((Map<?, ?>) script.last().arguments).get("content"));

        ask(new Intent().putExtra("WHICH_METHOD", "scriptUseDetail").putExtra("id", 9L).putExtra("mode", "ai"), "none");
        Map<?, ?> use = (Map<?, ?>) script.last().arguments;
        assertEquals(9L, use.get("id"));
        assertEquals("ai", use.get("mode"));
        // No length extra was sent, so the forwarded length defaults to 0.
        assertEquals(0, use.get("length"));

        ask(new Intent().putExtra("WHICH_METHOD", "showLoginPage"), "none");
        assertEquals("showLoginPage", script.last().method);
        assertNull(script.last().arguments);
        // Exactly four calls: each command reached the Dart side once and nothing else was sent.
        assertEquals(4, script.calls.size());
    }
}
