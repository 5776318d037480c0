package com.bralefen.main;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * The pull events of a list's refresh header (RecyclerListViewWrapper.setSwipeTrigger) for the
 * layout the list sits in: once the header reports the refresh complete or reset, a refresh that
 * the layout still runs is ended, so the content goes back up.
 */
public class RlwSwipeHandler implements SwipeTrigger {

    private final SwipeToLoadLayout swipeLayout;

    public RlwSwipeHandler(SwipeToLoadLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        endRefresh();
    }

    @Override
    public void onReset() {
        endRefresh();
    }

    private void endRefresh() {
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }
}
