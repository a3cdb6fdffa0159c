// Stand-in for FlycoTabLayout's listener.OnTabSelectListener (com.flyco.tablayout), which no
// registry serves: told when the user taps a tab.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** The user tapped a tab that was not the current one; it is now current. */
    void onTabSelect(int position);

    /** The user tapped the tab that was already current. */
    void onTabReselect(int position);
}
