/*
 * A relative layout that, on API 20 and up, records the left, top and right system window insets
 * in an array read through getInsets. The insets are still applied by the default fitSystemWindows
 * handling. Slot 3 of the array is never written and stays 0.
 */
package com.torrivel.plus.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QQRootView extends RelativeLayout {

    private int[] insets = new int[4];

    public QQRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QQRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public QQRootView(Context context) {
        super(context);
    }

    /**
     * Returns the array itself, so later inset passes update what callers hold.
     */
    public final int[] getInsets() {
        return insets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= 20) {
            this.insets[0] = insets.left;
            this.insets[1] = insets.top;
            this.insets[2] = insets.right;
            return super.fitSystemWindows(insets);
        } else
            return super.fitSystemWindows(insets);
    }
}
