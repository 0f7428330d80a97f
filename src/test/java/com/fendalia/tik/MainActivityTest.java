/*
 * Launches MainActivity under Robolectric and checks, from the Dart side's view through DartSide,
 * how it starts and handles intents. It covers the broadcast receivers it registers and removes,
 * the launch data and shared text AppBridge holds for the Dart side, data from new intents, and
 * the keys that dismiss a visible overlay. Replies from bridge.call arrive synchronously here, so
 * their value is read without waiting.
 */
package com.fendalia.tik;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import bridge.AppBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void clearBridge() {
        AppBridge.pendingData = null;
        AppBridge.sharedText = null;
        AppBridge.overlayVisible = false;
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void startRegistersReceiversAndPushLoggerAndDestroyUnregistersThem() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        DartSide record = new DartSide(controller.get(), "record_plugin");
        DartSide script = new DartSide(controller.get(), "sus_plugin");
        // Startup writes at least one line under the PUSH_LOG tag.
        assertFalse(ShadowLog.getLogsForTag("PUSH_LOG").isEmpty());
        // Every receiver the app registered is not exported and requires the app's communication
        // permission.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags);
            assertEquals("com.fendalia.tik.permission.COMMUNICATION", registered.broadcastPermission);
        }

        HashMap<String, String> stopRecord = new HashMap<>();
        stopRecord.put("path", "/data/1.amr");
        stopRecord.put("category", "speech");
        Intent recorded = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER").putExtra("stopRecord", stopRecord);
        Intent scripted = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER_2").putExtra("WHICH_METHOD", "switchScript");
        // A RECEIVER broadcast reaches the record channel as stopRecord with the map unchanged,
        // and a RECEIVER_2 one reaches the script channel under its WHICH_METHOD name.
        RuntimeEnvironment.getApplication().sendBroadcast(recorded);
        RuntimeEnvironment.getApplication().sendBroadcast(scripted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stopRecord", record.last().method);
        assertEquals(stopRecord, record.last().arguments);
        assertEquals("switchScript", script.last().method);

        // After destroy the receivers are gone, so the same broadcasts leave both call counts at
        // one.
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(recorded);
        RuntimeEnvironment.getApplication().sendBroadcast(scripted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, record.calls.size());
        assertEquals(1, script.calls.size());
    }

    @Test
    public void launchDataWaitsForTheDartSideOnceWithDefaults() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("action", "openScript").putExtra("path", "/script/7");
        DartSide bridge = new DartSide(launch(intent).get(), "app_bridge");

        Map<?, ?> data = (Map<?, ?>) bridge.call("getPendingData", null).value;
        // Two extras came in, yet the data has twelve entries: the missing ones get defaults such
        // as "{}", "0" and an empty string.
        assertEquals(12, data.size());
        assertEquals("openScript", data.get("action"));
        assertEquals("/script/7", data.get("path"));
        assertEquals("{}", data.get("params"));
        assertEquals("0", data.get("interstitialType"));
        assertEquals("", data.get("interstitialLink"));
        assertEquals("{}", data.get("dataJson"));
        // The first read cleared the field, so asking again gives null.
        assertNull(bridge.call("getPendingData", null).value);

        // Without an "action" extra nothing waits.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("path", "/script/8"));
        // pendingData is static, so the first activity's channel sees that this launch left
        // nothing.
        assertNull(bridge.call("getPendingData", null).value);
    }

    @Test
    public void sharedStreamBecomesTheSharedText() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/audio/3"));
        DartSide bridge = new DartSide(launch(send).get(), "app_bridge");
        // A shared stream's URI is given in its string form.
        assertEquals("content://media/audio/3", bridge.call("getSharedText", null).value);

        launch(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        // A send with neither stream nor text leaves the shared text empty, not null.
        assertEquals("", bridge.call("getSharedText", null).value);
    }

    @Test
    public void newIntentDataGoesToTheDartSideAtOnce() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        DartSide bridge = new DartSide(controller.get(), "app_bridge");

        // With an action extra, the new intent's data is pushed at once as onIntentData, with the
        // same defaults, and nothing is left pending.
        controller.newIntent(new Intent().putExtra("action", "vip").putExtra("dataAction", "buy"));
        assertEquals("onIntentData", bridge.last().method);
        Map<?, ?> data = (Map<?, ?>) bridge.last().arguments;
        assertEquals("vip", data.get("action"));
        assertEquals("buy", data.get("dataAction"));
        assertEquals("", data.get("path"));
        assertNull(AppBridge.pendingData);

        controller.newIntent(new Intent().putExtra("path", "/x"));
        // Without an action the new intent sends nothing.
        assertEquals(1, bridge.calls.size());
    }

    @Test
    public void spaceOrEnterClosesTheVisibleOverlayOnly() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        DartSide bridge = new DartSide(activity, "app_bridge");
        KeyEvent space = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

        // While the overlay is not visible the key makes no call.
        activity.onKeyDown(KeyEvent.KEYCODE_SPACE, space);
        assertTrue(bridge.calls.isEmpty());

        bridge.call("setOverlayVisible", true);
        // onKeyDown reports space and enter as handled; calls made by bridge.call are not recorded
        // in calls, so the two entries are the dismissals, and the A key added none.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SPACE, space));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ENTER, enter));
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(2, bridge.calls.size());
        assertEquals("dismissOverlay", bridge.last().method);
    }
}
