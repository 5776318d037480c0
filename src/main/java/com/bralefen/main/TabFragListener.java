package com.bralefen.main;

import android.view.View;

/**
 * A page of the home tab pager (hot, classified feeds, explore tabs). The container tells the
 * current page about selection, visibility and reloads; a page overrides what it needs.
 */
public interface TabFragListener {

    /** Number of items the page shows; 0 makes the container load it. */
    int getCount();

    default void loadData(boolean isTop) {
    }

    /** Reloads the page (abstract, so a base fragment's own refresh() serves it). */
    void refresh();

    default void onTabSelected() {
    }

    default void onTabUnselected() {
    }

    default void onTabSelectedChanged(boolean selected) {
    }

    default void onTabChanged(boolean visible) {
    }

    default void onTabVisible(boolean visible) {
    }

    default void onTabVisibilityChanged(boolean visible) {
    }

    default void setViewManagerVisible(boolean visible) {
    }

    default void onParentHiddenChanged(boolean hidden) {
    }

    /** The page's header, if it has one the container must know about. */
    default View getHeaderView() {
        return null;
    }
}
