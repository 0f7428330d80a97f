/*
 * Holds the view ids that the overlay and bubble code look up, as non-final static ints set from
 * the generated R class.
 */
package app.res;

import com.fendalia.tik.R;

public abstract class ViewIds {
    /**
     * The views of the overlay window, then of the bubble.
     */
    public static int dragHandle = R.id.drag_handle;
    public static int minimizeButton = R.id.minimize_button;
    public static int resizeButton = R.id.resize_button;
    public static int hoursText = R.id.hours_text;
    public static int minutesText = R.id.minutes_text;
    public static int secondsText = R.id.seconds_text;
    public static int voiceWave = R.id.voice_wave;
    public static int recordButton = R.id.record_button;
    public static int stopButton = R.id.stop_button;
    public static int closeButton = R.id.close_button;
    public static int shortcutToggle = R.id.shortcut_toggle;
    public static int shortcutPanel = R.id.shortcut_panel;
    public static int douyinButton = R.id.douyin_button;
    public static int kuaishouButton = R.id.kuaishou_button;
    public static int wechatButton = R.id.wechat_button;
    public static int xhsButton = R.id.xhs_button;
    public static int bilibiliButton = R.id.bilibili_button;
    public static int shortcutCloseButton = R.id.shortcut_close_button;
    /**
     * A view id, unlike ImageIds.bubbleIcon, which is a drawable resource of the same name.
     */
    public static int bubbleIcon = R.id.bubble_icon;
    public static int bubbleCloseButton = R.id.bubble_close_button;
}
