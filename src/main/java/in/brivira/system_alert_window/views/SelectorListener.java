package in.brivira.system_alert_window.views;

import android.view.View;

/** Told which option of a SelectorView was clicked: 1, 2 or 3. */
public interface SelectorListener {
    void onSelected(View view, int position);
}
