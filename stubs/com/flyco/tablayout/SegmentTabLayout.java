// Stand-in for FlycoTabLayout's SegmentTabLayout (com.flyco.tablayout), which no registry serves:
// a segmented control, titles side by side in one rounded frame; the current segment is filled
// with the theme's accent colour. Tapping a segment makes it current and tells the
// OnTabSelectListener; setCurrentTab only changes what is shown and tells nobody.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentTabLayout extends TabRowLayout {
    private final int accent;
    private final float radius;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        accent = accentColor(context);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(radius);
        frame.setStroke((int) (density + 0.5f), accent);
        frame.setColor(0x00000000);
        tabsContainer.setBackground(frame);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = (int) (6 * density + 0.5f);
        lp.setMargins(margin, margin, margin, margin);
        addView(tabsContainer, lp);
    }

    /** Replaces the segments by one per title; the first one becomes current. */
    public void setTabData(String[] titles) {
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addTab(tab);
        }
        setCurrentTab(0);
    }

    @Override
    void updateTabSelection() {
        int count = tabsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? 0xffffffff : accent);
            if (selected) {
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(accent);
                float left = i == 0 ? radius : 0;
                float right = i == count - 1 ? radius : 0;
                fill.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
                tab.setBackground(fill);
            } else {
                tab.setBackground(null);
            }
        }
    }
}
