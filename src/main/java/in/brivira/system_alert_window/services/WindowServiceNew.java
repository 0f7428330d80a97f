/*
 * Keeps a foreground notification alive and draws a floating panel over other apps. The panel
 * records microphone audio to an m4a file and shows a running timer and a voice-level wave. It
 * also has a menu of buttons that launch external apps, and it can shrink to a draggable bubble.
 * onStartCommand either shows the panel, resizes it, or stops recording and closes. showOverlay
 * closes any old panel, fetches the WindowManager, builds the views in setupLayout and adds them.
 * The record button drives startTimer, startRecording and updateVoiceLevel, which all stop once
 * the shared recording flag is false. stopRecordingAndClose stops the recorder, broadcasts the
 * file path with the category, removes both windows and stops the service.
 */
package in.brivira.system_alert_window.services;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.torvevia.audiowave.VoiceWave;

import ed.DrawableRes;
import ed.IdRes;
import ed.LayoutRes;
import ed.ImageRes;
import ed.StringRes;
import ed.OverlayActivity;

import gd.OverlayWindowController;

import java.io.IOException;
import java.util.HashMap;

import gd.PermissionUtils;
import gd.AppLogger;

public class WindowServiceNew extends Service implements View.OnTouchListener {

    /**
     * Found again on each setupLayout call; while draggable is true, its touches go to this
     * service's onTouch, which moves the whole panel.
     */
    private View dragHandle;

    private static final String TAG = WindowServiceNew.class.getSimpleName();

    /**
     * The expanded panel. It is null until setupLayout(true) inflates it and becomes null again
     * after closeOverlay removes it, so methods reached from onStartCommand check it before use.
     */
    private RotateLayout rootLayout;
    private Context context = this;

    /**
     * Set on the first real move of a bubble drag. The ACTION_UP branch returns it, so a drag is
     * consumed and is not also taken as a click that restores the panel.
     */
    private boolean bubbleMoved;

    /**
     * Filled once in initWindowManager. It gives the screen size used for snapping the bubble,
     * placing it at the right edge, and the resize limits.
     */
    private DisplayMetrics displayMetrics;
    private WindowManager windowManager;

    /**
     * Read only in setupLayout. When false, the drag handle gets no listeners and the panel cannot
     * be moved.
     */
    boolean draggable = true;
    private View bubbleView;

    /**
     * Bubble screen position at ACTION_DOWN. Moves are compared against it to ignore sub-pixel
     * jitter before the first real move.
     */
    private int bubbleStartY;
    private int bubbleStartX;
    /**
     * Bubble corner minus finger position at ACTION_DOWN. Adding it to later raw finger positions
     * keeps the same point of the bubble under the finger.
     */
    private float bubbleOffsetX;
    private float bubbleOffsetY;
    /**
     * Panel counterparts of the bubble fields above, used by onTouch for the drag handle.
     */
    private int downScreenX;
    private int downScreenY;
    private float touchOffsetX;
    private float touchOffsetY;
    private boolean rootMoved;


    /**
     * Created with the thread that builds the service, the main thread. Posts from the timer
     * thread therefore run where the views may be touched.
     */
    private Handler handler = new Handler();
    private MediaRecorder recorder;
    private VoiceWave voiceWave;

    /**
     * Volatile because the timer thread reads it while the main thread writes it. It gates the
     * timer loop, each posted tick, and the voice-level polling.
     */
    private volatile boolean recording;

    /**
     * One intent reused for every stop broadcast. Each send overwrites its stopRecord extra.
     */
    private Intent broadcastIntent = new Intent("com.fendalia.tik.COMMUNICATION.RECEIVER");
    private String category;
    private String recordPath;
    /**
     * Static, so it can be read without an instance. In this class it is only cleared, in
     * closeOverlay.
     */
    public static boolean overlayShowing = false;


    // Timer variables
    private int elapsedSeconds;
    /**
     * The thread that ticks the timer. stopTimer interrupts it and clears this reference.
     */
    private Thread timerThread;
    /**
     * Monitor the timer thread waits on. It is created in onCreate, before any recording can
     * start.
     */
    private Object timerLock;

    private View menuView;
    private ImageView recordButton;

    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it works only through start intents.
        return null;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public void onCreate() {
        context = this;

        timerLock = new Object();
        // The channel must exist before the notification below uses its id, or the notification
        // cannot be posted from API 26 on.
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, OverlayActivity.class);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is passed there.
        // Older versions take no flag.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        // The channel id must match the one created in createNotificationChannel.
        Notification notification = new NotificationCompat.Builder(this, "ForegroundServiceChannel")
                .setContentTitle(getResources().getString(StringRes.notification_title))
                .setSmallIcon(DrawableRes.ic_notification)
                .setContentIntent(pendingIntent)
                .build();

        // From API 34 startForeground needs a service type, and the type must match the one
        // declared for this service in the manifest. The microphone type lets the recorder hear
        // from the background, and the system allows it only once RECORD_AUDIO is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Id 1 is the same id that onDestroy cancels.
            startForeground(1, notification);
        } else {
            // Without RECORD_AUDIO the type is only special use. With it, the microphone type is
            // added through the bitwise OR.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                    | (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0));
        }

    }

    @Override
    public void onDestroy() {
        AppLogger.getInstance().debug(TAG, "Destroying the overlay window service");
        // A stop from outside releases what a close would have.
        recording = false;
        // Clearing recording first lets the timer loop and the voice-level poll end on their own
        // next check.
        stopTimer();
        stopMediaRecorder();
        // False, because the service is already being destroyed and needs no stopSelf.
        closeOverlay(false);
        // Drops queued timer ticks and the pending voice-level poll, so none touches views after
        // the panel is gone.
        handler.removeCallbacksAndMessages(null);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart by the system passes a null intent, and an intent with no extras is
        // ignored too. In both cases nothing is shown.
        if (intent != null && intent.getExtras() != null) {
            context = this;
            AppLogger.getInstance().setContext(context);
            final boolean closeWindow = intent.getBooleanExtra("IsCloseWindow", false);
            if (!closeWindow) {
                final boolean updateWindow = intent.getBooleanExtra("IsUpdateWindow", false);
                category = intent.getStringExtra("INTENT_EXTRA_CATEGORY");
                // An absent category becomes an empty string, so the stop broadcast never carries
                // a null category.
                category = category == null ? "" : category;
                // An update request only resizes when a panel already exists and is attached.
                // Recording, timer and bubble state then stay as they are; otherwise the panel is
                // rebuilt from scratch.
                if (updateWindow && windowManager != null && rootLayout != null) {
                    final boolean isAttachedToWindow = ViewCompat.isAttachedToWindow(rootLayout);
                    if (isAttachedToWindow) {
                        resizeExpanded();
                        return START_STICKY;
                    }
                    showOverlay();
                    return START_STICKY;
                }
                // showOverlay closes any existing panel first, so repeated start intents do not
                // stack windows.
                showOverlay();
            } else {
                // recordButton is still null if the panel was never shown, and
                // stopRecordingAndClose then skips all view updates.
                stopRecordingAndClose(recordButton, false);
            }
        }
        return START_STICKY;
    }


    /**
     * Resets the panel to full width and 280 dp tall. At density 2.0 the height is 560 px.
     */
    private void resizeExpanded() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootLayout.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = dpToPx(280);
        // Reuses the inflated root and bubble view but rebinds their listeners.
        setupLayout(false);
        windowManager.updateViewLayout(rootLayout, params);
    }

    /**
     * Stops recording, hands the file over by broadcast, removes the windows and stops the
     * service. openApp also brings this app's launcher activity forward.
     */
    private void stopRecordingAndClose(View view, boolean openApp) {
        // isFeatureEnabled("overlay") is true only when PermissionUtils reports the permission.
        // When it does, this check passes; otherwise the result falls back to
        // Settings.canDrawOverlays.
        if (!checkOverlayPermission(!isFeatureEnabled("overlay"))) {
            return;
        }

        // From API 29, without the PermissionUtils report the controller is asked to request
        // permission and nothing is stopped or closed.
        if (Build.VERSION.SDK_INT >= 29 && !isFeatureEnabled("overlay")) {
            OverlayWindowController.create(context).requestPermission();
            return;
        }

        // Cleared before anything else so the timer thread and voice-level loop stop updating the
        // views being reset.
        recording = false;
        // The overlay's views exist only once it has been shown.
        if (view != null) {
            view.setBackground(getDrawable(DrawableRes.bg_record_idle));

            // Resets the count along with the display, so the next recording starts from zero.
            elapsedSeconds = 0;
            hoursText.setText("00");
            minutesText.setText("00");
            secondsText.setText("00");
        }


        // Stopped before the broadcast because a failed stop clears recordPath, which then skips
        // the broadcast for an empty file.
        stopMediaRecorder();
        // Broadcast the stopRecord event with the recording path
        if (recordPath != null) {
            HashMap<String, String> result = new HashMap<>();
            result.put("path", recordPath);
            result.put("category", category);
            // The HashMap goes in as a Serializable extra under the stopRecord key.
            broadcastIntent.putExtra("stopRecord", result);
            // setPackage limits delivery to receivers in this app's own package.
            sendBroadcast(broadcastIntent.setPackage(getPackageName()));
        }


        // True, so the service stops itself once both windows are removed.
        closeOverlay(true);
        if (openApp) {
            // Bring the app to the foreground
            final PackageManager pm = context.getPackageManager();
            // The launch intent of this app itself, used to bring it to the front after closing.
            final Intent appIntent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
            startActivity(appIntent);
        }


    }


    /**
     * Runs at the end of every setupLayout call, so menu references and listeners always point at
     * the current rootLayout.
     */
    private void bindClickListeners() {
        // Bind menu actions
        menuView = rootLayout.findViewById(IdRes.menu_container);

        View btnDouyin = rootLayout.findViewById(IdRes.btn_douyin);
        // post runs after layout, when getWidth holds the measured width. Each button's height is
        // then set equal to it, for example 120 px wide becomes 120 px tall.
        btnDouyin.post(() -> squareViewOne(btnDouyin));

        View btnKuaishou = rootLayout.findViewById(IdRes.btn_kuaishou);
        btnKuaishou.post(() -> squareViewTwo(btnKuaishou));

        View btnWechat = rootLayout.findViewById(IdRes.btn_wechat);
        btnWechat.post(() -> squareViewThree(btnWechat));

        View btnXiaohongshu = rootLayout.findViewById(IdRes.btn_xiaohongshu);
        btnXiaohongshu.post(() -> squareViewFour(btnXiaohongshu));

        View btnBilibili = rootLayout.findViewById(IdRes.btn_bilibili);
        btnBilibili.post(() -> squareViewFive(btnBilibili));

        View btnClose = rootLayout.findViewById(IdRes.btn_close_menu);
        btnClose.post(() -> squareViewSix(btnClose));

        // One PackageManager shared by all the launch lambdas below.
        final PackageManager pm = context.getPackageManager();

        // Set on click listeners for each button
        btnWechat.setOnClickListener(v -> launchWeChat(pm, v));
        btnDouyin.setOnClickListener(v -> launchDouyin(pm, v));
        btnKuaishou.setOnClickListener(v -> launchKuaishou(pm, v));
        btnXiaohongshu.setOnClickListener(v -> launchXiaohongshu(pm, v));
        btnBilibili.setOnClickListener(v -> launchBilibili(pm, v));
        btnClose.setOnClickListener(this::closeMenu);
        // The main button toggles the menu
        View mainBtn1 = rootLayout.findViewById(IdRes.btn_menu);
        mainBtn1.setOnClickListener(this::toggleMenu);
    }

    /**
     * Sets the height to the current width, making the view square. The five methods below do the
     * same.
     */
    private static void squareViewOne(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getWidth();
        view.setLayoutParams(params);
    }

    private static void squareViewTwo(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getWidth();
        view.setLayoutParams(params);
    }

    private static void squareViewThree(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getWidth();
        view.setLayoutParams(params);
    }

    private static void squareViewFour(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getWidth();
        view.setLayoutParams(params);
    }

    private static void squareViewFive(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getWidth();
        view.setLayoutParams(params);
    }

    private static void squareViewSix(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getWidth();
        view.setLayoutParams(params);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity; a toast is shown then. The menu is hidden only after a successful launch. The four
     * methods below follow the same pattern for other packages.
     */
    private void launchDouyin(PackageManager pm, View v) {
        Intent intent = pm.getLaunchIntentForPackage("com.ss.android.ugc.aweme");  // Douyin package
        if (intent != null) {
            startActivity(intent);  // Start the app
            menuView.setVisibility(View.GONE);  // Hide menu
        } else {
            Toast.makeText(context, getResources().getString(StringRes.app_not_installed), Toast.LENGTH_LONG).show();
        }
    }


    private void launchKuaishou(PackageManager pm, View v) {
        Intent intent = pm.getLaunchIntentForPackage("com.smile.gifmaker");  // Kuaishou package
        if (intent != null) {
            startActivity(intent);  // Start the app
            menuView.setVisibility(View.GONE);  // Hide menu
        } else {
            Toast.makeText(context, getResources().getString(StringRes.app_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    private void launchWeChat(PackageManager pm, View v) {
        Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");  // WeChat package
        if (intent != null) {
            startActivity(intent);  // Start the app
            menuView.setVisibility(View.GONE);  // Hide menu
        } else {
            Toast.makeText(context, getResources().getString(StringRes.app_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    private void launchXiaohongshu(PackageManager pm, View v) {
        Intent intent = pm.getLaunchIntentForPackage("com.xingin.xhs");  // Xiaohongshu package
        if (intent != null) {
            startActivity(intent);  // Start the app
            menuView.setVisibility(View.GONE);  // Hide menu
        } else {
            Toast.makeText(context, getResources().getString(StringRes.app_not_installed), Toast.LENGTH_LONG).show();
        }
    }


    private void launchBilibili(PackageManager pm, View v) {
        Intent intent = pm.getLaunchIntentForPackage("tv.danmaku.bili");  // Bilibili package
        if (intent != null) {
            startActivity(intent);  // Start the app
            menuView.setVisibility(View.GONE);  // Hide menu
        } else {
            Toast.makeText(context, getResources().getString(StringRes.app_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the menu and confirms with a long toast.
     */
    private void closeMenu(View v) {
        menuView.setVisibility(View.GONE);
        Toast.makeText(context, getResources().getString(StringRes.menu_closed), Toast.LENGTH_LONG).show();
    }

    /**
     * Any state other than VISIBLE, such as GONE or INVISIBLE, opens the menu.
     */
    private void toggleMenu(View v) {
        if (menuView.getVisibility() == View.VISIBLE) {
            menuView.setVisibility(View.GONE);
        } else {
            menuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes the bubble bitmap again on each setupLayout call, then wraps it in a rounded
     * drawable for the bubble icon.
     */
    private void setCircularIcon(ImageView iconImageView) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ImageRes.bubble_image);
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedBitmapDrawable.setCircular(true);
        roundedBitmapDrawable.setCornerRadius(30);
        iconImageView.setImageDrawable(roundedBitmapDrawable);
    }


    /**
     * Returns true at once when the caller passes false and either PermissionUtils reports the
     * permission or the API is above 29. Every other case asks Settings.canDrawOverlays.
     */
    private boolean checkOverlayPermission(boolean isCloseWindow) {
        if (!isCloseWindow && (PermissionUtils.hasOverlayPermission(context) || Build.VERSION.SDK_INT > 29)) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Channels exist only from API 26. Creating a channel that already exists with this id does
     * not add a second one.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Full width and 280 dp tall. Top-left gravity makes x and y count from the screen's top-left
     * corner, which is what onTouch writes into them.
     */
    private WindowManager.LayoutParams createExpandedLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = dpToPx(280);
        params.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From API 26, apps may only use TYPE_APPLICATION_OVERLAY for such windows; older
            // versions use TYPE_SYSTEM_ALERT.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            // touches outside the window go to the windows behind it
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;

        return params;
    }

    /**
     * A fresh 56 dp square placed at the right edge and 280 dp down. Callers overwrite x and y as
     * needed.
     */
    private WindowManager.LayoutParams createBubbleLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Set the initial size of the bubble
        final int width = dpToPx(56);
        final int height = dpToPx(56);
        // Set the initial position at the right edge
        params.x = displayMetrics.widthPixels;
        params.y = dpToPx(280);
        params.width = width;
        params.height = height;
        params.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        params.gravity = Gravity.TOP | Gravity.START;

        return params;
    }

    /**
     * "overlay" is enabled only with the PermissionUtils permission. Otherwise "bubble" is always
     * enabled, and any other name only from API 30.
     */
    private boolean isFeatureEnabled(String featureName) {
        final boolean isOverlay = "overlay".equalsIgnoreCase(featureName);
        final boolean hasOverlayPermission = PermissionUtils.hasOverlayPermission(context);
        if (hasOverlayPermission) return true;
        return !isOverlay && ("bubble".equalsIgnoreCase(featureName) || Build.VERSION.SDK_INT >= 30);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (windowManager == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            rootMoved = false;
            int[] loc = new int[2];
            rootLayout.getLocationOnScreen(loc);
            downScreenX = loc[0];
            downScreenY = loc[1];
            touchOffsetX = downScreenX - x;
            touchOffsetY = downScreenY - y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getRawX();
            float y = event.getRawY();
            int newX = (int) (touchOffsetX + x);
            int newY = (int) (touchOffsetY + y);

            // Until the first real move, a change under one pixel is ignored and the event is not
            // consumed.
            if (Math.abs(newX - downScreenX) < 1 && Math.abs(newY - downScreenY) < 1 && !rootMoved) {
                return false;
            }

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootLayout.getLayoutParams();
            params.x = newX;
            params.y = newY;

            windowManager.updateViewLayout(rootLayout, params);
            rootMoved = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Returning true after a drag consumes ACTION_UP, so the handle's click listener does
            // not also fire.
            return rootMoved;
        }
        return false;
    }

    /**
     * The same offset drag as onTouch, for the bubble. Each move builds fresh bubble params and
     * writes the new position into them.
     */
    private void makeDraggable(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (windowManager == null) return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    bubbleMoved = false;
                    int[] loc = new int[2];
                    view.getLocationOnScreen(loc);
                    bubbleStartX = loc[0];
                    bubbleStartY = loc[1];
                    bubbleOffsetX = bubbleStartX - x;
                    bubbleOffsetY = bubbleStartY - y;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    int newX = (int) (bubbleOffsetX + x);
                    int newY = (int) (bubbleOffsetY + y);

                    if (Math.abs(newX - bubbleStartX) < 1 && Math.abs(newY - bubbleStartY) < 1 && !bubbleMoved) {
                        return false;
                    }

                    WindowManager.LayoutParams params = createBubbleLayoutParams();
                    params.x = newX;
                    params.y = newY;

                    windowManager.updateViewLayout(view, params);
                    bubbleMoved = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    int newX = (int) (bubbleOffsetX + x);
                    int newY = (int) (bubbleOffsetY + y);
                    WindowManager.LayoutParams params = createBubbleLayoutParams();
                    // Snap the bubble to the right or left edge
                    if (newX > displayMetrics.widthPixels / 2) {
                        params.x = displayMetrics.widthPixels;
                    } else {
                        params.x = 0;

                    }

                    params.y = newY; // Keep the current Y position

                    windowManager.updateViewLayout(view, params);
                    // A plain tap returns false here, so the bubble's click listener restores the
                    // panel.
                    return bubbleMoved;

                }
                return false;
            }
        });
    }

    /**
     * Runs only when windowManager is null. closeOverlay clears it, so each new showing re-reads
     * the display metrics.
     */
    private void initWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

    /**
     * The fallback from showOverlay, repeating the same steps. Its own catch only logs, so there
     * is no further retry.
     */
    private void recreateOverlay() {
        try {
            closeOverlay(false);
            // retrieve the window manager
            initWindowManager();
            // Set up layout
            setupLayout(true);

            // Create the overlay window layout params
            WindowManager.LayoutParams params = createExpandedLayoutParams();

            // add the view to the window
            windowManager.addView(rootLayout, params);

        } catch (Exception e) {
            AppLogger.getInstance().error(TAG, e.toString());
        }
    }


    /**
     * Removes the panel, then the bubble if it is attached. windowManager is cleared even when
     * nothing was shown. removeView throws IllegalArgumentException for a view the manager does
     * not hold, and that is only logged.
     */
    private void closeOverlay(final boolean needToStopService) {
        AppLogger.getInstance().info(TAG, "Closing the overlay window");
        try {
            if (windowManager != null && rootLayout != null) {
                windowManager.removeView(rootLayout);
                rootLayout = null;
                // bubbleView is non-null here whenever rootLayout is, because setupLayout(true)
                // inflates both.
                if (bubbleView.getParent() != null) {
                    windowManager.removeView(bubbleView);
                    bubbleView = null;
                }
                overlayShowing = false;
            }
            windowManager = null;
        } catch (IllegalArgumentException e) {
            AppLogger.getInstance().error(TAG, "view not found");
        }
        if (needToStopService) {
            stopSelf();
        }
    }

    /**
     * If adding the view throws, recreateOverlay runs the whole sequence once more.
     */
    private void showOverlay() {
        closeOverlay(false);
        // retrieve the window manager
        initWindowManager();
        // Set up layout
        setupLayout(true);

        // Create the overlay window layout params
        try {
            WindowManager.LayoutParams params = createExpandedLayoutParams();
            windowManager.addView(rootLayout, params);
        } catch (Exception e) {
            AppLogger.getInstance().error(TAG, e.toString());
            recreateOverlay();
        }
    }

    /**
     * The interrupt wakes the thread out of timerLock.wait, and its catch returns, ending the
     * thread.
     */
    private void stopTimer() {
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
    }

    /**
     * The thread must start after recording is set true, or the loop exits at once. Each tick
     * posts an increment that rechecks recording. Example: 3725 seconds is shown as 01, 02, 05.
     */
    private void startTimer() {
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    synchronized (timerLock) {
                        try {
                            // The timed wait acts as a one-second pause. The loop stops once
                            // recording is false, and an interrupt from stopTimer ends it at once.
                            timerLock.wait(1000);        // Wait for 1 second
                            handler.post(new Runnable() {  // Post the UI updates to the handler
                                @Override
                                public void run() {
                                    if (recording) {
                                        elapsedSeconds++;  // Increment seconds
                                        int seconds = elapsedSeconds % 60;
                                        int minutes = (elapsedSeconds / 60) % 60;
                                        int hours = (elapsedSeconds / 60) / 60;
                                        // Update TextViews with the current timer values
                                        hoursText.setText((hours < 10 ? "0" : "") + hours);
                                        minutesText.setText((minutes < 10 ? "0" : "") + minutes);
                                        secondsText.setText((seconds < 10 ? "0" : "") + seconds);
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

    @SuppressLint("ClickableViewAccessibility")
    private void setupLayout(final boolean first) {


        if (first) {
            // Inflate the root layout for the overlay
            rootLayout = (RotateLayout) LayoutInflater.from(this).inflate(LayoutRes.overlay_window, null);
            rootLayout.setId(1947); // Set an ID for the root layout
        }


        // clear existing listeners on the root
        rootLayout.setOnClickListener(null);
        // Clears any earlier listeners on the root before the new ones are set.
        rootLayout.setOnTouchListener(null);

        rootLayout.setFocusableInTouchMode(true);
        rootLayout.requestFocus();

        // Find the drag handle
        dragHandle = rootLayout.findViewById(IdRes.drag_handle);
        if (draggable) {
            dragHandle.setOnTouchListener(this);
            // The empty click listener makes the handle clickable. Its onTouchEvent then consumes
            // ACTION_DOWN after onTouch returns false, so the later MOVE events still arrive.
            dragHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Minimize button
        View minimizeBtn = rootLayout.findViewById(IdRes.btn_minimize);
        // Resize the expanded window
        View resizeHandle = rootLayout.findViewById(IdRes.resize_handle);
        // Sizes the panel from the raw finger position, with a formula chosen by the RotateLayout
        // angle. Example at angle 0: panel at (0,200), finger at (700,900), handle 40x40 gives
        // 740x740.
        resizeHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Get the current position of the root layout on the screen
                int[] location = new int[2];
                rootLayout.getLocationOnScreen(location);


                WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootLayout.getLayoutParams();
                if (rootLayout.getAngle() == 90) {
                    params.width = (int) event.getRawX() + resizeHandle.getWidth() - location[0];
                    params.height = rootLayout.getMeasuredHeight() + location[1] + resizeHandle.getHeight() - (int) event.getRawY();
                } else if (rootLayout.getAngle() == 180) {
                    params.width = displayMetrics.widthPixels - (int) event.getRawX() + resizeHandle.getWidth();
                    params.height = rootLayout.getMeasuredHeight() + location[1] + resizeHandle.getHeight() - (int) event.getRawY();
                } else if (rootLayout.getAngle() == 270) {
                    params.width = displayMetrics.widthPixels - (int) event.getRawX();
                    params.height = (int) event.getRawY() + resizeHandle.getHeight() - location[1];
                } else {
                    // Default case for no rotation
                    params.width = (int) event.getRawX() + resizeHandle.getWidth() - location[0];
                    params.height = (int) event.getRawY() + resizeHandle.getHeight() - location[1];
                }

                // The upper limits come first, then the lower ones, which win when both apply. On
                // a 1080x2340 screen, the example above becomes 740x780.
                if (params.width >= displayMetrics.widthPixels) {
                    params.width = displayMetrics.widthPixels;
                }

                if (params.height >= displayMetrics.heightPixels) {
                    params.height = displayMetrics.heightPixels;
                }
                // Set a minimum size to prevent the window from getting too small
                if (params.width < displayMetrics.widthPixels / 3) {
                    params.width = displayMetrics.widthPixels / 3;
                }
                if (params.height < displayMetrics.heightPixels / 3) {
                    params.height = displayMetrics.heightPixels / 3;
                }
                // Update the overlay window layout
                windowManager.updateViewLayout(rootLayout, params);
                // Consumes every event, so the handle never passes a touch on.
                return true;
            }
        });

        // Setup the bubble view when minimized. A resize keeps the one that may be on screen.
        if (first) {
            // Inflated only on the first call, so a resize keeps any bubble already on screen.
            bubbleView = LayoutInflater.from(this).inflate(LayoutRes.bubble_layout, null);
        }
        ImageView bubbleIcon = bubbleView.findViewById(IdRes.bubble_icon);  // Find the ImageView in the bubble layout

        // Set the circular icon
        setCircularIcon(bubbleIcon);

        // Make the bubble draggable
        makeDraggable(bubbleView);

        // Minimize button click listener
        minimizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remove the bubble if it is already attached
                if (bubbleView.getParent() != null) {
                    // Adding a view that already has a parent throws, so an attached bubble is
                    // removed first.
                    windowManager.removeView(bubbleView);
                }

                rootLayout.setVisibility(View.GONE);
                // Show the bubble when the window is minimized
                WindowManager.LayoutParams params = createBubbleLayoutParams();
                windowManager.addView(bubbleView, params);
            }
        });
        // Handle the bubble click to restore the window
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(bubbleView);
                // Show the main layout
                rootLayout.setVisibility(View.VISIBLE);
            }
        });

        // These references must be refreshed after each new inflate, because the timer and record
        // handlers write to them.
        hoursText = rootLayout.findViewById(IdRes.text_hours);
        minutesText = rootLayout.findViewById(IdRes.text_minutes);
        secondsText = rootLayout.findViewById(IdRes.text_seconds);
        recordButton = rootLayout.findViewById(IdRes.btn_record);
        voiceWave = rootLayout.findViewById(IdRes.voice_wave);
        // 20 is the resting level, also shown on pause and when no sound is measured.
        voiceWave.setDecibel(20);


        // Toggle recording status
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (recording) {
                    recording = false;
                    recordButton.setBackground(getDrawable(DrawableRes.bg_record_idle));
                    if (recorder != null)
                        recorder.pause();
                    voiceWave.setDecibel(20);
                } else {
                    // Set before starting the timer and level polling, since both loop only while
                    // it is true.
                    recording = true;
                    recordButton.setBackground(getDrawable(DrawableRes.bg_record_active));
                    menuView.setVisibility(View.GONE);
                    // The old thread is ended and dropped before a new timer thread is created.
                    stopTimer();
                    startTimer();
                    startRecording();
                    updateVoiceLevel();
                }

            }
        });

        // Stop button: stop recording, close the window and open the app
        rootLayout.findViewById(IdRes.btn_stop).setOnClickListener(view -> {
            stopRecordingAndClose(recordButton, true);
        });

        // Exit button: stop recording, close the window and open the app
        rootLayout.findViewById(IdRes.btn_exit).setOnClickListener(view -> {
            stopRecordingAndClose(recordButton, true);
        });

        // Bubble stop button: stop recording, close the window and open the app
        bubbleView.findViewById(IdRes.bubble_stop).setOnClickListener(view -> {
            stopRecordingAndClose(recordButton, true);
        });

        // Called last, because it looks up views inside the rootLayout set above.
        bindClickListeners();
    }


    /**
     * The first call creates a new file named by the current milliseconds in the app's external
     * files directory. Later calls resume the paused recorder. MediaRecorder requires source, then
     * format, then encoder, then output file, before prepare.
     */
    private void startRecording() {
        if (recorder == null) {
            // Initialize the MediaRecorder
            recordPath = getExternalFilesDir(null).getAbsolutePath() + "/" + System.currentTimeMillis() + ".m4a";
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            recorder.setOutputFile(recordPath);

            try {
                recorder.prepare();
                recorder.start();
                recorder.resume();
            } catch (IOException e) {
                e.printStackTrace();
                // The recorder never started, so it is only reset and released.
                recorder.reset();
                recorder.release();
                recorder = null;
                // Nothing is recorded, so the button goes back to idle and no path is handed over.
                recordPath = null;
                recording = false;
                recordButton.setBackground(getDrawable(DrawableRes.bg_record_idle));
            }
        }else{
            recorder.resume();
        }
    }

    /**
     * Stop, reset and release follow the MediaRecorder state order. Clearing the field makes the
     * next start create a new recorder and file.
     */
    private void stopMediaRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no audio has arrived yet; that file holds nothing to hand over.
                recordPath = null;
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * getMaxAmplitude returns the peak since its last call, polled every 200 ms. 20·log10 turns it
     * into decibels: 1000 gives 60 and 32767 gives 90. A value of 1 or less shows as 20. Polling
     * stops once recording is false or the recorder is gone.
     */
    private void updateVoiceLevel() {
        if (recorder != null && recording) {
            int maxAmplitude = recorder.getMaxAmplitude();
            int decibel = 0;

            if (maxAmplitude > 1) { // Avoid calculating log on too small values
                decibel = (int) (20 * Math.log10(maxAmplitude));
            }

            int finalDecibel = decibel;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalDecibel != 0) {
                        voiceWave.setDecibel(finalDecibel);  // Set voice level on UI thread
                    } else {
                        voiceWave.setDecibel(20);
                    }
                }
            });

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateVoiceLevel();  // Continue updating the voice level dynamically
                }
            }, 200);
        }
    }

    // Converts a dp value to pixels
    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 2.5 is 7.5, which becomes 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
