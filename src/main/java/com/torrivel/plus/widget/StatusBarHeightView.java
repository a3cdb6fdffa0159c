/*
 * A linear layout sized by the system status bar height, read from the platform's
 * status_bar_height dimension on KitKat and later and taken as 0 before that. With fitStatusBar 0,
 * the default, the view measures to exactly that height, as a spacer. With 1, the height becomes
 * top padding and the children are measured normally.
 */
package com.torrivel.plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torrivel.plus.R;

public class StatusBarHeightView extends LinearLayout{

    private int statusBarHeight;
    private int fitStatusBar;

    public StatusBarHeightView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        int resId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // An identifier of 0 means the dimension was not found, which leaves the height at 0.
            if (resId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resId);
            }
        } else {
            statusBarHeight = 0;
        }
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            fitStatusBar = typedArray.getInt(R.styleable.StatusBarHeightView_fitStatusBar, 0);
            typedArray.recycle();
        }
        if (fitStatusBar == 1) {
            // Replaces any top padding from the layout with the status bar height.
            this.setPadding(this.getPaddingLeft(), statusBarHeight, this.getPaddingRight(), this.getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed whatever the children or the height spec, and the width follows the
        // spec through getDefaultSize; any value other than 0 measures normally, with the padding
        // added only for 1.
        if (fitStatusBar == 0) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
