/*
 * A frame layout that reports each size change to a ResizeListener and keeps the system window
 * insets instead of passing all of them down. On API 20 and up, onApplyWindowInsets records the
 * left, top and right insets in an array read through getInsets. It forwards only the bottom inset
 * to the default handling, so children see a bottom inset but not the top or side ones.
 */
package com.torrivel.plus.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class CheckSoftInputLayout  extends FrameLayout {

    /**
     * Slots 0 to 2 hold left, top and right; slot 3 is never written and stays 0. getInsets
     * returns this array itself, so callers see later updates.
     */
    private int[] insets = new int[4];
    private ResizeListener resizeListener;

    public CheckSoftInputLayout(final Context context) {
        super(context);
    }

    public CheckSoftInputLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckSoftInputLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public CheckSoftInputLayout(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also fires on the first layout, when oldw and oldh are 0.
        if (resizeListener != null) resizeListener.onResize(w, h, oldw, oldh);
    }

    public void setOnResizeListener(final ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public interface ResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public final int[] getInsets() {
        return insets;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(final WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 20) {
            this.insets[0] = insets.getSystemWindowInsetLeft();
            this.insets[1] = insets.getSystemWindowInsetTop();
            this.insets[2] = insets.getSystemWindowInsetRight();
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        } else
            return insets;
    }
}
