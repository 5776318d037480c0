// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout): the refresh callback, under its plain name onRefresh and its short name d.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    default void onRefresh() {
    }

    /** What the layout calls; by default the same as onRefresh. */
    default void d() {
        onRefresh();
    }
}
