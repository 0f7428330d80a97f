/*
 * String resource ids for the notification title, a not-installed message and a close hint.
 */
package app.res;

import com.fendalia.tik.R;

public abstract class StringIds {
    public static int notificationTitle = R.string.notification_title;
    public static int appNotInstalled = R.string.app_not_installed;
    public static int closeHint = R.string.close_hint;
}
