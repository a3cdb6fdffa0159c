// Part of the stand-ins for FlycoTabLayout (com.flyco.tablayout), which no registry serves: what
// CommonTabLayout and SegmentTabLayout share, a row of equally wide tabs of which one is current.
// Tapping a tab makes it current and tells the OnTabSelectListener; setCurrentTab only changes what
// is shown and tells nobody.
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flyco.tablayout.listener.OnTabSelectListener;

abstract class TabRowLayout extends FrameLayout {
    final LinearLayout tabsContainer;
    private OnTabSelectListener listener;
    int currentTab;

    TabRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Adds tab at the end of the row, with an equal share of its width. */
    void addTab(View tab) {
        final int position = tabsContainer.getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Shows tab currentTab as the current one. */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabSelection();
    }

    private void onTabClicked(int position) {
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
        } else {
            setCurrentTab(position);
            if (listener != null) {
                listener.onTabSelect(position);
            }
        }
    }

    /** Shows which tab is current. */
    abstract void updateTabSelection();

    /** The theme's accent colour, or a green when the theme has none. */
    static int accentColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, 0xff1aad19);
        a.recycle();
        return color;
    }
}
