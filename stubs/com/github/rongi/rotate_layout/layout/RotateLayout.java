// Replacement for the RotateLayout library (not served by a registry here): a layout that holds the
// overlay's children unrotated, so its angle is always 0.
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotateLayout extends FrameLayout {
    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAngle() {
        return 0;
    }
}
