// Replacement for androidx.core's ViewCompat (not served by a registry here): the one member that is called.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
