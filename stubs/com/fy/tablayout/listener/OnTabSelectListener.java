// Stand-in for com.fy.tablayout.listener.OnTabSelectListener (FlycoTabLayout-style library, not
// served here): told by SlidingTabLayout when a tab is tapped, as a new selection or a repeat tap.
package com.fy.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
