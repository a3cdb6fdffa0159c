/*
 * A radio group that lays out its buttons in rows, wrapping to a new row when the next child, with
 * its margins, would not fit in the width left after padding. onMeasure and onLayout make the same
 * wrapping walk: measuring sums row widths and heights to size the group, and layout repeats the
 * walk to place each child. Each row is as tall as its tallest child, including vertical margins.
 */
package com.torrivel.plus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {
    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children are measured first because the walk below reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int childrenCount = getChildCount();
        int autoMeasureWidth = 0, autoMaxWidth = 0, occupyWidth = 0, occupyHeight = 0, mayOccupyHeight = 0;

        for (int i = 0; i < childrenCount; i ++) {
            View view = getChildAt(i);
            ViewGroup.MarginLayoutParams margin = (MarginLayoutParams) view.getLayoutParams();
            int currentAutoMeasureWidth = view.getMeasuredWidth() + margin.leftMargin + margin.rightMargin;
            autoMeasureWidth = occupyWidth + currentAutoMeasureWidth;
            int canUseWidth = getPaddingLeft() + autoMeasureWidth + getPaddingRight();
            // Example: width 300, 10 px padding on each side, 100 px children without margins. The
            // first two give 120 and 220; the third gives 320 and wraps, so the rows are 200 and
            // 100 wide. A width of 0, as an UNSPECIFIED spec may carry, puts each child of nonzero
            // width on its own row.
            if (canUseWidth > selfWidth) {
                // 即将折行
                // 取占用的最大宽度
                autoMaxWidth = Math.max(occupyWidth, autoMaxWidth);
                // 计算出截止到上一个元素时用到的高度
                occupyHeight += mayOccupyHeight;
                // mayOccupyHeight重新计算用于本子元素，确定最大高度
                mayOccupyHeight = view.getMeasuredHeight() + margin.topMargin + margin.bottomMargin;
                // 重新计算已经使用的宽度，使用重新折行子元素的宽度
                occupyWidth = currentAutoMeasureWidth;
                Log.v("RadioGroup", "maxHeight:" + occupyHeight + "---maxWidth:" + autoMaxWidth);
            } else {
                occupyWidth = autoMeasureWidth;
                mayOccupyHeight = Math.max(mayOccupyHeight, view.getMeasuredHeight() + margin.topMargin + margin.bottomMargin);
            }
            // The last row is never closed by a wrap, so its height and width are added here; with
            // no children the loop is skipped and the size is the padding alone.
            if (i == childrenCount - 1) {
                // 如果到最后了，则加上最后一行的高度，使用occupy维度更新maxWidth
                occupyHeight += mayOccupyHeight;
                autoMaxWidth = Math.max(occupyWidth, autoMaxWidth);
            }
        }
        int finalWidth = autoMaxWidth + getPaddingLeft() + getPaddingRight();
        int finalHeight = occupyHeight + getPaddingTop() + getPaddingBottom();
        // Only EXACTLY forces the given size; AT_MOST and UNSPECIFIED take the content size, so in
        // the example above the width under AT_MOST is 220, not 300.
        int realWidth = MeasureSpec.EXACTLY != selfWidthMode ? finalWidth : selfWidth;
        int realHeight = MeasureSpec.EXACTLY != selfHeightMode ? finalHeight : selfHeight;
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childrenCount = getChildCount();
        // Here occupyWidth starts at the left padding, unlike in onMeasure, so the width test
        // below adds only the right padding.
        int occupyWidth = getPaddingLeft(), occupyHeight = getPaddingTop(), mayOccupyHeight = 0;
        int offsetX = 0, offsetY = 0;
        for (int i = 0; i < childrenCount; i ++) {
            View view = getChildAt(i);
            ViewGroup.MarginLayoutParams margin = (MarginLayoutParams) view.getLayoutParams();
            int canUseWidth = occupyWidth + margin.leftMargin + view.getMeasuredWidth() + margin.rightMargin + getPaddingRight();
            // When r - l is the measured width, rows break where onMeasure broke them, since both
            // tests compare the same sums.
            if (canUseWidth > r - l) {
                occupyWidth = getPaddingLeft();
                occupyHeight += mayOccupyHeight;
                mayOccupyHeight = getChildAt(i).getMeasuredHeight() + margin.topMargin + margin.bottomMargin;
            } else {
                mayOccupyHeight = Math.max(mayOccupyHeight, view.getMeasuredHeight() + margin.topMargin + margin.bottomMargin);
            }
            offsetX = margin.leftMargin + occupyWidth;
            offsetY = margin.topMargin + occupyHeight;
            view.layout(offsetX, offsetY, offsetX + view.getMeasuredWidth(), offsetY + view.getMeasuredHeight());
            // Advances past this child and both its horizontal margins, so the next child starts
            // after the right margin.
            occupyWidth += margin.leftMargin + view.getMeasuredWidth() + margin.rightMargin;
        }
    }
}
