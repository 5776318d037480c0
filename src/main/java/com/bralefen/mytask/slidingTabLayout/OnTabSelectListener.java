package com.bralefen.mytask.slidingTabLayout;

/**
 * Told when a tab of SlidingTabLayout is tapped: a new tab (onTabSelect) or the current one again
 * (onTabReselect).
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
