/*
 * Runs as a foreground service that places a recorder panel over other apps through WindowManager
 * and can shrink it into a small round bubble. onStartCommand reads the intent extras and then
 * shows the panel, resizes it in place, or closes it. showOverlay inflates the views and
 * setupOverlayWindow binds every handler; from then on the drag, resize and minimize listeners
 * change the windows' layout params directly. The record button drives one MediaRecorder, a
 * one-second timer thread and a 200 ms sound-level loop, all gated by the shared isRecording flag,
 * with view updates posted to the main-thread handler. Closing stops the recorder, broadcasts the
 * file path and category within the app, removes both windows and stops the service, whose
 * onDestroy releases anything still held.
 */
package in.brivira.system_alert_window.services;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;

import app.res.DrawableIds;
import app.res.ImageIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.fendalia.tik.MainActivity;

import util.BubbleHelper;
import util.LogHelper;
import util.OverlayMode;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.torvevia.audiowave.VoiceWave;

import java.io.IOException;
import java.util.HashMap;

/**
 * Foreground service that shows a draggable, resizable overlay window with an
 * audio recorder, a recording timer and shortcuts to other apps. The overlay can
 * be minimized into a small floating bubble.
 */
public class WindowServiceNew3 extends Service implements View.OnTouchListener{

    private static final String TAG = WindowServiceNew3.class.getSimpleName();
    private static boolean overlayShowing = false;
    /**
     * Null whenever no window is shown: removeOverlayWindow clears it, ensureWindowManager fetches
     * it again along with fresh display metrics, and both touch listeners do nothing while it is
     * null.
     */
    private WindowManager windowManager;
    /**
     * The main panel, a RotateLayout so the resize handler can read its angle. It is set to null
     * on removal, and while minimized it stays attached but GONE.
     */
    private RotateLayout overlayLayout;
    /**
     * Hidden after a successful app launch, by its own close button and when recording starts; the
     * toggle view flips it.
     */
    private View shortcutPanel;
    private View dragHandle;
    /**
     * Reassigned in onCreate and onStartCommand, always to the service itself.
     */
    private Context context = this;
    private boolean draggable = true;
    /**
     * Bubble drag state: the bubble's screen position at ACTION_DOWN and the offset from the
     * finger to that corner, so the window follows the finger without jumping. dragMoved records
     * whether any move was applied during the gesture.
     */
    private int touchDownX;
    private int touchDownY;
    private float downOffsetX;
    private float downOffsetY;
    private View bubbleView;
    private boolean dragMoved;
    /**
     * Created with the thread that builds the service, the main thread, so runnables posted here
     * may touch views.
     */
    private Handler handler = new Handler();
    private ImageView recordButton;

    /**
     * Panel drag state used by onTouch, the counterpart of the bubble fields above.
     */
    float touchOffsetX;
    float touchOffsetY;
    private int viewStartX;
    private int viewStartY;
    private boolean hasMoved;

    /**
     * Looked up again on every setupOverlayWindow call; the timer tick and the close path write
     * two-digit values into them.
     */
    TextView hoursText;
    TextView minutesText;
    TextView secondsText;
    VoiceWave voiceWave;
    DisplayMetrics displayMetrics;
     /**
      * Pausing does not reset this count, so the display resumes from where it stopped; only the
      * close path sets it back to zero.
      */
     private int elapsedSeconds;
     /**
      * volatile because the timer thread reads it in its loop while the main thread changes it.
      */
     private volatile boolean isRecording;
     private Thread timerThread;
    /**
     * Created in onCreate and used only as the monitor the timer thread waits on, so that the wait
     * can time out or be interrupted.
     */
    private Object lock;

    /**
     * One recorder per recording: created on the first start, paused and resumed by the record
     * button, and released and set to null by stopRecording.
     */
    MediaRecorder recorder;
    /**
     * Null means there is no file to hand over. It is set when the recorder is created and cleared
     * when preparing or stopping fails.
     */
    String recordPath;
    /**
     * Taken from the start intent, with null replaced by an empty string, and sent together with
     * the path when recording ends.
     */
    String category;
    /**
     * Reused for every stop broadcast; the extra is replaced each time, and setPackage limits
     * delivery to receivers in this app.
     */
    Intent broadcastIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER");
    /**
     * Wires the shortcut panel: five buttons that launch other apps, a close button and a toggle
     * that shows or hides the panel. Called at the end of every setupOverlayWindow, so the
     * handlers are rebound on each show and each resize.
     */
    private void bindShortcutButtons() {
        // the panel that toggles on/off
        shortcutPanel = overlayLayout.findViewById(ViewIds.shortcutPanel);

        // post defers the size change until after layout, when getWidth returns the measured
        // width; before layout it is still zero. All six buttons get the same treatment, so each
        // ends up as tall as it is wide.
        final View douyinBtn = overlayLayout.findViewById(ViewIds.douyinButton);
        douyinBtn.post(() -> {
            ViewGroup.LayoutParams lp = douyinBtn.getLayoutParams();
            lp.height = douyinBtn.getWidth();   // force square
            douyinBtn.setLayoutParams(lp);
        });
        final View kuaishouBtn = overlayLayout.findViewById(ViewIds.kuaishouButton);
        kuaishouBtn.post(() -> {
            ViewGroup.LayoutParams lp = kuaishouBtn.getLayoutParams();
            lp.height = kuaishouBtn.getWidth();   // force square
            kuaishouBtn.setLayoutParams(lp);
        });
        final View wechatBtn = overlayLayout.findViewById(ViewIds.wechatButton);
        wechatBtn.post(() -> {
            ViewGroup.LayoutParams lp = wechatBtn.getLayoutParams();
            lp.height = wechatBtn.getWidth();   // force square
            wechatBtn.setLayoutParams(lp);
        });
        final View xhsBtn = overlayLayout.findViewById(ViewIds.xhsButton);
        xhsBtn.post(() -> {
            ViewGroup.LayoutParams lp = xhsBtn.getLayoutParams();
            lp.height = xhsBtn.getWidth();   // force square
            xhsBtn.setLayoutParams(lp);
        });
        final View bilibiliBtn = overlayLayout.findViewById(ViewIds.bilibiliButton);
        bilibiliBtn.post(() -> {
            ViewGroup.LayoutParams lp = bilibiliBtn.getLayoutParams();
            lp.height = bilibiliBtn.getWidth();   // force square
            bilibiliBtn.setLayoutParams(lp);
        });
        final View closeBtn = overlayLayout.findViewById(ViewIds.shortcutCloseButton);
        closeBtn.post(() -> {
            ViewGroup.LayoutParams lp = closeBtn.getLayoutParams();
            lp.height = closeBtn.getWidth();   // force square
            closeBtn.setLayoutParams(lp);
        });

        final PackageManager pm = context.getPackageManager();

        /* ---------- click handlers ---------- */
        wechatBtn.setOnClickListener(v -> {
            // Each app button asks for the launcher intent of a fixed package. The intent is null
            // when that package is not installed or has no launcher activity, and then only a
            // toast is shown.
            Intent wxIntent = pm.getLaunchIntentForPackage("com.tencent.mm");
            if (wxIntent != null) {
                startActivity(wxIntent);
                shortcutPanel.setVisibility(View.GONE);
            } else {
                // WeChat not installed
                Toast.makeText(context, getResources().getString(StringIds.appNotInstalled), Toast.LENGTH_LONG).show();
            }
        });

        // Same pattern for a different package: the panel closes only when the launch succeeds.
        douyinBtn.setOnClickListener(v -> {
            Intent launchIntent = pm.getLaunchIntentForPackage("com.ss.android.ugc.aweme");
            if (launchIntent != null) {
                startActivity(launchIntent);
                shortcutPanel.setVisibility(View.GONE);
            } else {
                Toast.makeText(context, getResources().getString(StringIds.appNotInstalled), Toast.LENGTH_LONG).show();
            }
        });

        kuaishouBtn.setOnClickListener(v -> {
            Intent launchIntent = pm.getLaunchIntentForPackage("com.smile.gifmaker");
            if (launchIntent != null) {
                startActivity(launchIntent);
                shortcutPanel.setVisibility(View.GONE);
            } else {
                Toast.makeText(context, getResources().getString(StringIds.appNotInstalled), Toast.LENGTH_LONG).show();
            }
        });

        xhsBtn.setOnClickListener(v -> {
            Intent launchIntent = pm.getLaunchIntentForPackage("com.xingin.xhs");
            if (launchIntent != null) {
                startActivity(launchIntent);
                shortcutPanel.setVisibility(View.GONE);
            } else {
                Toast.makeText(context, getResources().getString(StringIds.appNotInstalled), Toast.LENGTH_LONG).show();
            }
        });

        bilibiliBtn.setOnClickListener(v -> {
            Intent launchIntent = pm.getLaunchIntentForPackage("tv.danmaku.bili");
            if (launchIntent != null) {
                startActivity(launchIntent);
                shortcutPanel.setVisibility(View.GONE);
            } else {
                Toast.makeText(context, getResources().getString(StringIds.appNotInstalled), Toast.LENGTH_LONG).show();
            }
        });

        // Hides only the shortcut panel and shows a hint; the overlay itself stays open.
        closeBtn.setOnClickListener(v -> {
            shortcutPanel.setVisibility(View.GONE);
            Toast.makeText(context, getResources().getString(StringIds.closeHint), Toast.LENGTH_LONG).show();
        });

        /* ---------- toggle shortcuts visibility ---------- */
        final View openToggle = overlayLayout.findViewById(ViewIds.shortcutToggle);
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is made visible.
        openToggle.setOnClickListener(v -> {
            if (shortcutPanel.getVisibility() == View.VISIBLE) {
                shortcutPanel.setVisibility(View.GONE);
            } else {
                shortcutPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns true without asking the system when isHighVersionCheck is false and either bubble
     * mode is forced or the SDK is above Q; otherwise the result is Settings.canDrawOverlays.
     * wrapCloseAction passes the negation of canUseMode("overlay"). So when bubble mode is forced
     * the result is true, and when it is not, the result is just canDrawOverlays.
     */
    private boolean hasOverlayPermission(final boolean isHighVersionCheck) {
        return (
                !isHighVersionCheck
                        && (
                        OverlayMode.isBubbleForced(context)
                                || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                ))
                || Settings.canDrawOverlays(context);
    }

    /**
     * Removes the panel and, if it is attached, the bubble, then drops the window manager so the
     * next show fetches it anew. With wrappedInvoke true it also stops the service, which runs
     * onDestroy and releases the timer and recorder. removeView throws IllegalArgumentException
     * for a view the manager does not hold; that is logged instead of propagating, and
     * windowManager then keeps its value.
     */
    private void removeOverlayWindow(boolean wrappedInvoke) {
        LogHelper.getInstance().info(TAG, "Closing the overlay window");

        try {
            if (windowManager != null && overlayLayout != null) {
                windowManager.removeView(overlayLayout);
                overlayLayout = null;
                // The bubble is attached only while minimized, and removing a detached view would
                // throw.
                if(bubbleView.getParent()!=null){
                    windowManager.removeView(bubbleView);
                    bubbleView = null;
                }
                overlayShowing = false;
            }
            windowManager = null;
        } catch (IllegalArgumentException e) {
            LogHelper.getInstance().error(TAG, "view not found");
        }

        if (wrappedInvoke) {
            stopSelf();
        }
    }
    /**
     * Starts a background loop that ticks about once a second while isRecording is true. Callers
     * interrupt any earlier thread first.
     */
    private void startTimerThread() {
        timerThread = new Thread(new Runnable() {
            public void run() {
                // The flag is checked before each wait. After it turns false the thread ends after
                // at most one more wait, and the tick it posts does nothing because the flag is
                // checked again on the main thread.
                while (isRecording) {

                    synchronized (lock) {
                        try {
                            // The tick is posted to the main handler so the TextViews are only
                            // touched on the UI thread. The wait returns early when
                            // stopTimerThread interrupts it, and the thread then ends, so a
                            // replaced thread never ticks beside the new one.
                            lock.wait(1000);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isRecording) {
                                        elapsedSeconds++;


                                        // Splits the count into clock parts. For 3725 seconds:
                                        // 3725 % 60 = 5, 3725 / 60 = 62, 62 % 60 = 2 and 62 / 60 =
                                        // 1, shown as 01:02:05. Hours are not wrapped, so 100
                                        // hours or more show three digits.
                                        int seconds = elapsedSeconds % 60;
                                        int minute = (elapsedSeconds / 60) % 60;
                                        int hour = (elapsedSeconds / 60) / 60;
                                        hoursText.setText((hour<10? "0":"")+hour);
                                        minutesText.setText((minute<10? "0":"")+minute);
                                        secondsText.setText((seconds<10? "0":"")+seconds);

                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }
        });
        timerThread.start();
    }
    /**
     * The interrupt wakes the thread from its wait and ends it. Dropping the reference lets
     * startTimerThread create a fresh one.
     */
    private void stopTimerThread() {
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
    }
    /**
     * Channels exist only from Android O. The channel id here must match the one given to the
     * notification builder in onCreate.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
    /**
     * Always starts from nothing. It removes any current windows, which also clears the window
     * manager, fetches the manager and display metrics again, inflates new views and adds the
     * panel at the top-left. If addView throws, recreateOverlay runs the same steps once more and
     * only logs a second failure.
     */
    private void showOverlay(){
        removeOverlayWindow(false);
        ensureWindowManager();
        setupOverlayWindow(true);
        try {
            final WindowManager.LayoutParams params = createOverlayLayoutParams();
            windowManager.addView(overlayLayout, params);
        } catch (Exception e) {
            LogHelper.getInstance().error(TAG, e.toString());

            recreateOverlay();
        }
    }
    /**
     * Scales by display density and adds 0.5 before truncating, which rounds to the nearest pixel.
     * At density 2.75, 280 dp gives 770 + 0.5, truncated to 770, and 56 dp gives 154.
     */
    public int dpToPx(float dp) {
        return (int) ((dp * this.getResources().getDisplayMetrics().density) + 0.5f);
    }
    /**
     * Full width and 280 dp tall, anchored at the top-left so that params.x and params.y act as
     * screen offsets for dragging.
     */
    private  WindowManager.LayoutParams createOverlayLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height =dpToPx(280);
        params.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the apps behind it.
            // Without FLAG_NOT_FOCUSABLE the panel can take focus, which setupOverlayWindow
            // requests.
            params.flags =
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            // Below O the system alert type is used, because TYPE_APPLICATION_OVERLAY exists only
            // from O.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags =
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        params.gravity=Gravity.TOP|Gravity.LEFT;
        return params;
    }
    /**
     * Starts at the right edge and 280 dp down, 56 dp square. Each call builds a fresh object, so
     * the drag code keeps only the x and y it sets on it.
     */
    private   WindowManager.LayoutParams createBubbleLayoutParams() {
        final  WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.x = displayMetrics.widthPixels;
        params.y =dpToPx(280);
        params.width =dpToPx(56);
        params.height = dpToPx(56);
        params.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            // FLAG_NOT_FOCUSABLE keeps the bubble from taking key focus away from whatever is
            // behind it.
            params.flags =
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags =
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        params.gravity=Gravity.START|Gravity.TOP;
        return params;
    }
    /**
     * True when bubble mode is forced. Otherwise it is true for any mode other than "overlay" when
     * that mode is "bubble" or the SDK is R or later. For "overlay" the second branch can never
     * match, so canUseMode("overlay") equals OverlayMode.isBubbleForced(context). Mode names match
     * case-insensitively.
     */
    private boolean canUseMode(String mode) {
        final boolean versionCheck;

        final boolean isOverlay = "overlay".equalsIgnoreCase(mode);

        if (OverlayMode.isBubbleForced(context)) {
            versionCheck = true;
        } else  if ((!isOverlay) && (("bubble".equalsIgnoreCase(mode)) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R))) {
            versionCheck = true;
        }else {
            versionCheck = false;
        }

        return   versionCheck;
    }
    /**
     * Decodes the bubble image and wraps it in a rounded drawable; this runs on every show and
     * every resize.
     */
    private void setupBubbleImage(final ImageView icon) {
        Bitmap src = BitmapFactory.decodeResource(getResources(),ImageIds.bubbleIcon);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), src);
        dr.setCircular(true);
        dr.setCornerRadius(30);
        icon.setImageDrawable(dr);
    }
    /**
     * Fallback used by showOverlay. It runs the full remove, fetch, inflate and add cycle, and any
     * exception here is only logged.
     */
    private void recreateOverlay() {
        try {
            removeOverlayWindow(false);

            ensureWindowManager();

            setupOverlayWindow(true);
            final WindowManager.LayoutParams params = createOverlayLayoutParams();

            windowManager.addView(overlayLayout, params);
        } catch (Exception e) {
            LogHelper.getInstance().error(TAG, e.toString());
        }
    }
    /**
     * Drags the bubble window and, on release, snaps it to the nearer side edge.
     */
    private void makeDraggable(final View dragView) {
        dragView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        if (windowManager != null) {
                            // Stores the bubble's screen position and the offset from the finger
                            // to its corner; adding the offset to later raw positions gives the
                            // new corner. Example: bubble at (1000, 770) and finger at (1030, 800)
                            // give an offset of (-30, -30), so a move to (700, 900) places the
                            // bubble at (670, 870).
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                final float x = event.getRawX();
                                final float y = event.getRawY();

                                dragMoved = false;

                                final int[] coordinates = new int[2];

                                dragView.getLocationOnScreen(coordinates);

                                touchDownX = coordinates[0];
                                touchDownY = coordinates[1];

                                downOffsetX = touchDownX - x;
                                downOffsetY = touchDownY - y;
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                final float x = event.getRawX();
                                final float y = event.getRawY();

                                int toMoveX = (int) (downOffsetX + x);
                                int toMoveY = (int) (downOffsetY + y);

                                // Before any real drag, a move that shifts neither coordinate by a
                                // whole pixel is ignored and returns false, so a tap can still
                                // reach the click listener.
                                if (Math.abs(toMoveX - touchDownX) < 1
                                        && Math.abs(toMoveY - touchDownY) < 1
                                        && !dragMoved) {
                                    return false;
                                }

                                // Fresh bubble params keep the size and flags; only x and y come
                                // from the drag.
                                final WindowManager.LayoutParams params = createBubbleLayoutParams();

                                params.x = toMoveX;
                                params.y = toMoveY;

                                windowManager.updateViewLayout(dragView, params);

                                dragMoved = true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                final float x = event.getRawX();
                                final float y = event.getRawY();

                                int toMoveX = (int) (downOffsetX + x);
                                int toMoveY = (int) (downOffsetY + y);
                                final WindowManager.LayoutParams params = createBubbleLayoutParams();


                                // Snaps by comparing the corner's release position with half the
                                // screen width. On a 1080-pixel screen, 600 is more than 540 and
                                // goes to x = 1080, while 400 goes to 0; y stays where it was
                                // dropped.
                                if (toMoveX > displayMetrics.widthPixels / 2) {
                                    params.x = displayMetrics.widthPixels;

                                } else {
                                    params.x = 0;
                                }
                                params.y = toMoveY;
                                windowManager.updateViewLayout(dragView, params);
                                // Returns true after a drag so the release is consumed and is not
                                // treated as a click that would reopen the panel.
                                return dragMoved;
                            }
                        }

                        return false;
                    }
                });
    }
    /**
     * Display metrics are read only when the manager is fetched, so they reflect the display as it
     * was at the last show.
     */
    private void ensureWindowManager() {
        if (windowManager == null) {
            windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            displayMetrics = new DisplayMetrics();

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
    }
    /**
     * With isNewWindow true it inflates the panel and the bubble; with false it reuses both and
     * only rebinds listeners and view fields. Every touch, click and button handler is bound here,
     * ending with the shortcut buttons.
     */
    private void setupOverlayWindow(final boolean isNewWindow) {

        Log.e("tuolituoli","setwindow view");
        if (isNewWindow) {
            // inflating it
            overlayLayout =(RotateLayout) LayoutInflater.from(this).inflate(LayoutIds.overlayWindow,null);

            overlayLayout.setId(1947);
        }
        // Clears any listeners left on the root and asks for focus so the panel can receive input.
        overlayLayout.setOnClickListener(null);
        overlayLayout.setOnTouchListener(null);
        overlayLayout.setFocusableInTouchMode(true);
        overlayLayout.requestFocus();
        dragHandle = overlayLayout.findViewById(ViewIds.dragHandle);

        // A view whose touch listener returns false on ACTION_DOWN gets the rest of the gesture
        // only if its own touch handling consumes the down. The empty click listener makes the
        // handle clickable so it does, and the MOVE events then reach onTouch.
        if (draggable) {
            dragHandle.setOnTouchListener(this);
            dragHandle.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                        }
                    });
        }
        View minimizeBtn =  overlayLayout.findViewById(ViewIds.minimizeButton);
        View resizeBtn =  overlayLayout.findViewById(ViewIds.resizeButton);
        // Each event recomputes the window size from the finger's raw position, the panel's screen
        // corner and the resize button's size, using a separate formula for each RotateLayout
        // angle.
        resizeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int[] coordinates = new int[2];
                overlayLayout.getLocationOnScreen(coordinates);

                WindowManager.LayoutParams params = (WindowManager.LayoutParams)overlayLayout.getLayoutParams();

                if(overlayLayout.getAngle()==90){
                    params.width = (int)event.getRawX()+resizeBtn.getWidth()-coordinates[0];
                    params.height = overlayLayout.getMeasuredHeight()+ coordinates[1]+resizeBtn.getHeight()- (int)event.getRawY();
                }else if(overlayLayout.getAngle()== 180){
                    params.width = displayMetrics.widthPixels-(int)event.getRawX()+resizeBtn.getWidth();
                    params.height = overlayLayout.getMeasuredHeight()+ coordinates[1]+resizeBtn.getHeight()- (int)event.getRawY();
                }else if(overlayLayout.getAngle()== 270){
                    params.width = displayMetrics.widthPixels-(int)event.getRawX();
                    params.height = (int)event.getRawY()+resizeBtn.getHeight()-coordinates[1];
                }else{
                    // Unrotated case: a panel corner at (0, 200), a 60-pixel button and the finger
                    // at (700, 900) give a width of 700 + 60 - 0 = 760 and a height of 900 + 60 -
                    // 200 = 760.
                    params.width = (int)event.getRawX()+resizeBtn.getWidth()-coordinates[0];
                    params.height = (int)event.getRawY()+resizeBtn.getHeight()-coordinates[1];
                }

                // Caps are applied before floors, so the one-third minimum wins. On a 1080 by 2340
                // screen the height of 760 above is raised to 780, and widths stay between 360 and
                // 1080.
                if(params.width >= displayMetrics.widthPixels){
                    params.width = displayMetrics.widthPixels;
                }

                if(params.height >= displayMetrics.heightPixels){
                    params.height = displayMetrics.heightPixels;
                }
                //min width and height
                if(params.width < displayMetrics.widthPixels/3){
                    params.width = displayMetrics.widthPixels/3;
                }
                if(params.height < displayMetrics.heightPixels/3){
                    params.height = displayMetrics.heightPixels/3;
                }
                windowManager.updateViewLayout(overlayLayout,params);
                // Returning true consumes every event, so the resize button never receives a
                // click.
                return true;

            }
        });

       // The bubble view is inflated with a new window only. resizeOverlay keeps the one that may be
       // on screen, so it can still be removed.
       if (isNewWindow) {
           bubbleView = LayoutInflater.from(this).inflate(LayoutIds.bubbleWindow,null);
       }
        ImageView icon = bubbleView.findViewById(ViewIds.bubbleIcon);

        setupBubbleImage(icon);
        makeDraggable(bubbleView);




        // Removes the bubble first if it is still attached, because adding an attached view again
        // throws. It then hides the panel without removing it and adds the bubble at its start
        // position.
        minimizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bubbleView.getParent()!=null) {
                    windowManager.removeView(bubbleView);
                }
                overlayLayout.setVisibility(View.GONE);
                final WindowManager.LayoutParams params = createBubbleLayoutParams();

                windowManager.addView(bubbleView, params);
            }
        });

        // Removes the bubble and shows the panel again with the position and size it had, since
        // its params were never changed while hidden.
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(bubbleView);
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });
        // The timer and wave views are looked up again so the fields always point at the current
        // panel.
        hoursText = overlayLayout.findViewById(ViewIds.hoursText);
        minutesText = overlayLayout.findViewById(ViewIds.minutesText);
        secondsText = overlayLayout.findViewById(ViewIds.secondsText);
        voiceWave = overlayLayout.findViewById(ViewIds.voiceWave);
        // 20 is the idle level, also shown when recording pauses and when the measured level is
        // zero.
        voiceWave.setDecibel(20);
        recordButton  = overlayLayout.findViewById(ViewIds.recordButton);
        // The button toggles between pause and record. A pause pauses the recorder and clears
        // isRecording, which ends the timer thread and the wave loop. A press while idle restarts
        // the timer thread, then starts or resumes the recorder and the wave loop.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRecording){
                    isRecording = false;
                    recordButton.setBackground(getDrawable(DrawableIds.drawableIdle));
                    if(recorder!=null) {
                        recorder.pause();
                    }
                    voiceWave.setDecibel(20);
                } else {
                    isRecording =true;
                    recordButton.setBackground(getDrawable(DrawableIds.drawableRecording));
                    shortcutPanel.setVisibility(View.GONE);
                    stopTimerThread();
                    startTimerThread();
                    // startRecording must run before updateWave, because the wave loop returns at
                    // once while the recorder is still null. If preparing fails, isRecording is
                    // already false again and the loop does not start.
                    startRecording();
                    updateWave();
                }
            }
        });

        // The stop and close buttons here and the close button on the bubble all run the same
        // close path with reopen true, so the app's launcher activity opens afterwards.
        overlayLayout.findViewById(ViewIds.stopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrapCloseAction(recordButton,true);
            }
        });
        overlayLayout.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrapCloseAction(recordButton,true);
            }
        });
        bubbleView.findViewById(ViewIds.bubbleCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrapCloseAction(recordButton,true);


            }
        });
        Log.e("tuolituoli","setwindow view end");
        bindShortcutButtons();
    }
    /**
     * Creates the recorder only on the first start of a session, writing to a file named by the
     * current time in milliseconds in the app's external files directory. Later starts after a
     * pause resume the same recorder and file.
     */
    private void startRecording() {

        if(recorder==null){
            recordPath = getExternalFilesDir(null).getAbsolutePath() + "/" + System.currentTimeMillis() + ".m4a";
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//声音输入源
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//输出格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);//编码格式
            recorder.setOutputFile(recordPath);

            try {
                Log.e("tuolituoli","startRecord");
                recorder.prepare();
                recorder.start();
                recorder.resume();
            } catch (IOException e) {
                Log.e("tuolituoli",e.getMessage());
                e.printStackTrace();
                // the recorder never started, so only reset and release it
                recorder.reset();
                recorder.release();
                recorder = null;
                // Nothing is recorded, so the button goes back to idle and no path is handed over.
                recordPath = null;
                isRecording = false;
                recordButton.setBackground(getDrawable(DrawableIds.drawableIdle));
            }
        } else {
            recorder.resume();
        }
    }
    /**
     * Reads the recorder's peak amplitude since the previous read and turns it into a level of 20
     * * log10(amplitude). It reschedules itself every 200 ms until recording stops or the recorder
     * is gone. Example: an amplitude of 1000 gives 60, while 0 or 1 gives 0, which is shown as the
     * idle 20.
     */
    private void updateWave() {
        if (recorder == null || !isRecording) {
            return;
        } else {
            int amplitude = recorder.getMaxAmplitude();
            int vol = 0;
            if(amplitude > 1) {
                vol =  (int) (20 * Math.log10(amplitude));
            }
            final int decibel = vol;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(decibel != 0) {
                        voiceWave.setDecibel(decibel);
                    } else {
                        voiceWave.setDecibel(20);
                    }
                }
            });

            // Each run schedules the next; the chain ends at the check at the top.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWave();
                }
            }, 200);
        }
    }
    /**
     * Restores the panel to its default full width and 280 dp height without removing it from the
     * window.
     */
    private void resizeOverlay() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams)overlayLayout.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Listeners are rebound before the size update is applied. This also rebinds the bubble
        // and the shortcut buttons.
        params.height = dpToPx(280);

        setupOverlayWindow(false);
        windowManager.updateViewLayout(overlayLayout,params);
    }
    /**
     * Stops, resets and releases the recorder and sets it to null, so a later start creates a new
     * file. It does nothing when there is no recorder, which lets it run twice: from the close
     * path and again from onDestroy.
     */
    private void stopRecording() {

            if(recorder!=null) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // stop throws when no audio has arrived yet; that file holds nothing to hand
                    // over.
                    recordPath = null;
                }
                recorder.reset();
                recorder.release();
                recorder = null;
            }

    }
    /**
     * With bubble mode forced the permission check passes, and on Q or later only BubbleHelper is
     * closed. Without forcing, the overlay permission is required. The other branch resets the
     * record button and timer, stops the recorder, broadcasts the path and category if a file
     * exists, removes the windows and stops the service.
     */
    private void wrapCloseAction(View view, boolean reopen) {
        Log.e("tuolituoli","wrapCloseAction");

        if (hasOverlayPermission(!canUseMode("overlay"))) {
            Log.e("tuolituoli","wrapCloseAction 2");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && canUseMode("overlay")){

                BubbleHelper.getInstance(context).close();
            } else {
                // Clearing the flag ends the timer thread and the wave loop at their next checks.
                isRecording = false;
                // The overlay's views exist only once it has been shown.
                if (view != null) {
                    view.setBackground(getDrawable(DrawableIds.drawableIdle));
                    elapsedSeconds =0;
                    hoursText.setText("00");
                    minutesText.setText("00");
                    secondsText.setText("00");
                }
                stopRecording();
                if(recordPath!=null){
                    // The map holds the file path and the category from the start intent; putExtra
                    // replaces any earlier map on the reused intent.
                    HashMap<String,String> map = new HashMap<>();
                    map.put("path",recordPath);
                    map.put("category",category);
                    broadcastIntent.putExtra("stopRecord",map);
                    sendBroadcast(broadcastIntent.setPackage(getPackageName()));
                }
                removeOverlayWindow(true);
                // reopen is false when the close comes from an intent and true when it comes from
                // the on-screen buttons.
                if(reopen) {

                    startActivity(context.getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));
                }
            }

        }
    }
    /**
     * Promotes the service to the foreground at once under notification id 1, which onDestroy
     * cancels. Tapping the notification opens MainActivity.
     */
    @Override
    public void onCreate() {
        Log.e("tuolituoli","onCreate");
        context =  this;
        lock = new Object();
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        // From S on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used there;
        // earlier versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        final Notification notification =
                new NotificationCompat.Builder(this, "ForegroundServiceChannel")
                        .setContentTitle(this.getResources().getString(StringIds.notificationTitle))
                        .setSmallIcon(DrawableIds.notificationIcon)
                        .setContentIntent(pendingIntent)
                        .build();


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, notification);
        } else {

            // The system allows the microphone type only once RECORD_AUDIO is granted.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                    | (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0));
        }


    }

    /**
     * Clears the flag, interrupts the timer, releases the recorder and removes the windows without
     * a second stopSelf. It then drops pending handler posts so no tick or wave update runs
     * against removed views, and finally cancels the notification.
     */
    @Override
    public void onDestroy() {
        LogHelper.getInstance().debug(
                TAG,
                "Destroying the overlay window service"
        );
        // A stop from outside releases what a close would have.
        isRecording = false;
        stopTimerThread();
        stopRecording();
        removeOverlayWindow(false);
        handler.removeCallbacksAndMessages(null);
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * Does nothing unless the intent carries extras. IsCloseWindow true closes without reopening
     * the app. Otherwise the category is stored, and the panel is resized in place when
     * IsUpdateWindow is set and a panel exists, or rebuilt if not. START_STICKY lets the system
     * recreate a killed service, and such a restart brings a null intent, so nothing is shown.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Update the window if it's already shown
        if (intent != null  && intent.getExtras() != null) {
            context =  this;

            LogHelper.getInstance().setContext(context);


            if(!intent.getBooleanExtra("IsCloseWindow",false)) {

                final boolean isUpdateWindow = intent.getBooleanExtra("IsUpdateWindow",false);
                category = intent.getStringExtra("INTENT_EXTRA_CATEGORY");
                if(category == null){
                    category = "";
                }
                if (isUpdateWindow
                        && windowManager != null
                        && overlayLayout != null) {
                    // If the layout is attached to the window, it is resized in place; otherwise
                    // it is rebuilt from scratch.
                    if(ViewCompat.isAttachedToWindow(overlayLayout)){
                        resizeOverlay();
                    } else {
                        showOverlay();
                    }
                    return START_STICKY;
                }
                showOverlay();
            }else {
                // recordButton is still null if no panel has been shown yet, which is why the
                // close path checks the view before touching the timer fields.
                wrapCloseAction(recordButton,false);

            }
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
    /**
     * Drags the main panel by its handle with the same offset method as the bubble, but it edits
     * the panel's own layout params, so the size is kept and there is no edge snap. Returning
     * hasMoved on release keeps a drag from also counting as a click.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (windowManager != null) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final float x = event.getRawX();
                final float y = event.getRawY();

                hasMoved = false;

                final int[] coordinates = new int[2];

                overlayLayout.getLocationOnScreen(coordinates);

                viewStartX = coordinates[0];
                viewStartY = coordinates[1];

                touchOffsetX = viewStartX - x;
                touchOffsetY = viewStartY - y;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                final float x = event.getRawX();
                final float y = event.getRawY();

                int toMoveX = (int) (touchOffsetX + x);
                int toMoveY = (int) (touchOffsetY + y);

                // Same one-pixel guard as the bubble: before a real move it returns false and
                // leaves the window where it is.
                if (Math.abs(toMoveX - viewStartX) < 1
                        && Math.abs(toMoveY - viewStartY) < 1
                        && !hasMoved) {
                    return false;
                }

                final WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayLayout.getLayoutParams();

                params.x = toMoveX;
                params.y = toMoveY;

                windowManager.updateViewLayout(overlayLayout, params);

                hasMoved = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                return hasMoved;
            }
        }

        return false;
    }
}
