/*
 * Robolectric tests of the overlay recorder service WindowServiceNew3, driven the way the Dart
 * side drives it. showOverlay launches MainActivity, calls showSystemWindow over a DartSide, then
 * builds and starts the service from the start intent that call queued. Tests find the service's
 * windows through windows and overlayWindow and drive them with clicks and touch. They deliver
 * later Dart calls to the same service by passing each next queued intent to startCommand.
 */
package in.brivira.system_alert_window.services;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.res.ViewIds;

import com.fendalia.tik.DartSide;
import com.fendalia.tik.MainActivity;
import com.github.rongi.rotate_layout.layout.RotateLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayRecorderTest {
    private MainActivity activity;
    private DartSide overlay;
    /**
     * Kept so later Dart calls reach this same service instance through withIntent and
     * startCommand.
     */
    private ServiceController<WindowServiceNew3> controller;
    private WindowServiceNew3 service;
    private WindowManager windowManager;

    @Before
    public void showOverlay() {
        // The user has allowed the app to draw over other apps and to use the microphone.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // setup takes the activity through onCreate, where FlutterActivity makes its engine and
        // calls configureFlutterEngine before any DartSide is attached.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        overlay = new DartSide(activity, "in.brivira.system_alert_window");
        // The call answers true at once and leaves a start intent queued; Robolectric starts no
        // service by itself, so the next line builds one from that intent.
        assertEquals(true, overlay.call("showSystemWindow", Map.of("category", "speech")).value);
        // Start id 1; each later command in a test passes the next queued intent with the next id.
        controller = Robolectric.buildService(WindowServiceNew3.class, nextStartedService()).create().startCommand(0, 1);
        service = controller.get();
        windowManager = service.getSystemService(WindowManager.class);
    }

    /**
     * Each call consumes one queued start intent, so calls must match the Dart calls one for one
     * and in the same order.
     */
    private Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The windows that the service added: all but the activity's own. */
    private List<View> windows() {
        // Copies the shadow's list, so removing the decor view leaves the shadow's own record of
        // added views unchanged.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    /**
     * The first RotateLayout among the service's windows, or null when none is attached.
     */
    private RotateLayout overlayWindow() {
        for (View view : windows()) {
            if (view instanceof RotateLayout) {
                return (RotateLayout) view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // obtain gives down time and event time the same value and meta state 0, and sets raw
        // coordinates equal to x and y, so handlers reading getRawX see the values passed.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showAddsTheOverlayWindowAndPostsTheForegroundNotification() {
        // Reads the notification the service passed to startForeground while handling its first
        // start command.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recorder overlay is on", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ForegroundServiceChannel", notification.getChannelId());
        // special use with the microphone
        assertEquals(0x40000080, service.getForegroundServiceType());
        RotateLayout window = overlayWindow();
        assertTrue(window.isAttachedToWindow());
        assertEquals(View.GONE, window.findViewById(ViewIds.shortcutPanel).getVisibility());
    }

    @Test
    public void recordPausesResumesCountsAndStopHandsTheFileToTheDartSide() throws InterruptedException {
        // Listens on the record_plugin channel, where the service reports a finished recording, so
        // the stop call can be checked.
        DartSide record = new DartSide(activity, "record_plugin");
        View recordButton = overlayWindow().findViewById(ViewIds.recordButton);

        recordButton.performClick();
        // Kept to prove that pause and resume keep this recorder and that stop releases it.
        ShadowMediaRecorder recorder = shadowOf(service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String path = recorder.getOutputPath();
        assertTrue(path.endsWith(".m4a"));
        // Sleeps past one second of real time, then runs whatever the main looper has pending so
        // the timer's update reaches secondsText.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01", service.secondsText.getText().toString());

        recordButton.performClick();
        assertSame(recorder, shadowOf(service.recorder));
        recordButton.performClick();
        assertSame(recorder, shadowOf(service.recorder));
        // A quick pause and resume leaves one timer counting.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        // 02 shows the count carried on from 01 instead of restarting at 00.
        assertEquals("02", service.secondsText.getText().toString());

        overlayWindow().findViewById(ViewIds.stopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals("00", service.secondsText.getText().toString());
        assertEquals("stopRecord", record.last().method);
        // The category is the one showSystemWindow got in showOverlay, so the service carries it
        // from its start intent to the stop call.
        assertEquals(Map.of("path", path, "category", "speech"), record.last().arguments);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(activity.getPackageName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void closeWithoutRecordingSendsNothingAndOpensNothing() {
        DartSide record = new DartSide(activity, "record_plugin");
        // closeSystemWindow reaches the service as a queued start intent, delivered on the next
        // line with start id 2.
        overlay.call("closeSystemWindow", null);
        controller.withIntent(nextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(record.calls.isEmpty());
        assertTrue(windows().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A close that reaches a service whose overlay was never shown stops it too.
        WindowServiceNew3 fresh = Robolectric.buildService(WindowServiceNew3.class,
                new Intent().putExtra("IsCloseWindow", true)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(fresh).isStoppedBySelf());
    }

    @Test
    public void updateResizesTheAttachedWindowInPlace() {
        RotateLayout window = overlayWindow();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // Shrinks the window to 200 by 100 through the window manager first, so the update below
        // must undo it.
        params.width = 200;
        params.height = 100;
        windowManager.updateViewLayout(window, params);

        overlay.call("updateSystemWindow", Map.of("category", "speech"));
        controller.withIntent(nextStartedService()).startCommand(0, 2);
        // The update resizes the view that is already attached, back to full width and 280 dp
        // tall, instead of adding a new window.
        assertSame(window, overlayWindow());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.getLayoutParams().width);
        assertEquals(service.dpToPx(280), window.getLayoutParams().height);

        // An update while minimized keeps the bubble on screen, and a close removes it.
        window.findViewById(ViewIds.minimizeButton).performClick();
        overlay.call("updateSystemWindow", Map.of("category", "speech"));
        controller.withIntent(nextStartedService()).startCommand(0, 3);
        overlay.call("closeSystemWindow", null);
        controller.withIntent(nextStartedService()).startCommand(0, 4);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void dragMovesTheWindowAndResizeKeepsWithinAThirdAndAllOfTheScreen() {
        RotateLayout window = overlayWindow();
        View handle = window.findViewById(ViewIds.dragHandle);
        // A drag from (100, 100) to (130, 160) leaves the window's x and y at the pointer's
        // offset, 30 and 60.
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        touch(handle, MotionEvent.ACTION_MOVE, 130, 160);
        assertEquals(30, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        assertEquals(60, ((WindowManager.LayoutParams) window.getLayoutParams()).y);

        View resize = window.findViewById(ViewIds.resizeButton);
        int width = service.getResources().getDisplayMetrics().widthPixels;
        int height = service.getResources().getDisplayMetrics().heightPixels;

        // A move with no down before it is enough for the resize button; five times the screen is
        // clamped to the full display size.
        touch(resize, MotionEvent.ACTION_MOVE, 5 * width, 5 * height);
        assertEquals(width, window.getLayoutParams().width);
        assertEquals(height, window.getLayoutParams().height);

        // A move to (1, 1) is clamped up to a third of each side by integer division; a 320-pixel
        // width would give 106.
        touch(resize, MotionEvent.ACTION_MOVE, 1, 1);
        assertEquals(width / 3, window.getLayoutParams().width);
        assertEquals(height / 3, window.getLayoutParams().height);
    }

    @Test
    public void minimizedBubbleSnapsToTheNearerEdgeAndATapRestores() {
        RotateLayout window = overlayWindow();
        int width = service.getResources().getDisplayMetrics().widthPixels;
        // Minimizing hides the overlay with GONE but keeps it attached, so the service has two
        // windows and the bubble is the later one.
        window.findViewById(ViewIds.minimizeButton).performClick();
        assertEquals(View.GONE, window.getVisibility());
        assertEquals(2, windows().size());
        View bubble = windows().get(1);
        assertNotNull(bubble.findViewById(ViewIds.bubbleIcon));

        int[] at = new int[2];
        bubble.getLocationOnScreen(at);
        touch(bubble, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(bubble, MotionEvent.ACTION_MOVE, width * 0.6f, 40);
        // Released at 60% of the width, past the middle, the bubble snaps to x equal to the full
        // width; released at 40% it snaps to 0.
        touch(bubble, MotionEvent.ACTION_UP, width * 0.6f, 40);
        assertEquals(width, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        touch(bubble, MotionEvent.ACTION_DOWN, width * 0.6f, 40);
        touch(bubble, MotionEvent.ACTION_MOVE, width * 0.4f, 40);
        touch(bubble, MotionEvent.ACTION_UP, width * 0.4f, 40);
        assertEquals(0, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);

        bubble.performClick();
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals(List.of(window), windows());
    }

    @Test
    public void shortcutsLaunchAnInstalledAppOrSayItIsMissing() {
        RotateLayout window = overlayWindow();
        View panel = window.findViewById(ViewIds.shortcutPanel);
        window.findViewById(ViewIds.shortcutToggle).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // No launcher activity is registered for this shortcut's package, so the click shows the
        // toast and leaves the panel open.
        window.findViewById(ViewIds.wechatButton).performClick();
        assertEquals("This app is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Registers a launcher activity for the next shortcut's package with the package manager
        // shadow, so a launch lookup for that package now resolves.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "tv.danmaku.bili";
        launcher.activityInfo.name = "tv.danmaku.bili.MainActivity";
        shadowOf(service.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("tv.danmaku.bili"), launcher);
        window.findViewById(ViewIds.bilibiliButton).performClick();
        assertEquals("tv.danmaku.bili", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(View.GONE, panel.getVisibility());

        // The panel is shown again first, since the launch above hid it.
        window.findViewById(ViewIds.shortcutToggle).performClick();
        window.findViewById(ViewIds.shortcutCloseButton).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(service.getString(app.res.StringIds.closeHint), ShadowToast.getTextOfLatestToast());
    }
}
