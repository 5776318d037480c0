/*
 * Sits at the top of a swipe-to-load layout as both its swipe trigger and its refresh trigger. It
 * toggles its own centred progress bar and forwards each callback to an optional delegate. Refresh
 * goes to the refresh delegate and every pull-stage event goes to the swipe delegate, so a host
 * sets whichever it needs; an unset delegate is skipped.
 */
package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * The pull-to-refresh header of RecyclerListViewWrapper: shows a progress circle while pulled or
 * refreshing, and passes every pull event on to the triggers its host set (e.g. the home tab).
 */
public class RecyclerViewHeader extends FrameLayout implements SwipeTrigger, SwipeRefreshTrigger {

    private final ProgressBar progressBar;
    private SwipeTrigger swipeTrigger;
    private SwipeRefreshTrigger refreshTrigger;

    public RecyclerViewHeader(Context context) {
        this(context, null);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // INVISIBLE rather than GONE keeps the bar's space in the layout until a pull shows it.
        progressBar.setVisibility(INVISIBLE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setSwipeTrigger(SwipeTrigger swipeTrigger) {
        this.swipeTrigger = swipeTrigger;
    }

    public void setRefreshTrigger(SwipeRefreshTrigger refreshTrigger) {
        this.refreshTrigger = refreshTrigger;
    }

    @Override
    public void onRefresh() {
        progressBar.setVisibility(VISIBLE);
        if (refreshTrigger != null) {
            refreshTrigger.onRefresh();
        }
    }

    @Override
    public void onPrepare() {
        // The circle appears as soon as a pull begins, before any refresh starts.
        progressBar.setVisibility(VISIBLE);
        if (swipeTrigger != null) {
            swipeTrigger.onPrepare();
        }
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        // onMove and onRelease only forward, so the bar keeps whatever state onPrepare or
        // onRefresh set.
        if (swipeTrigger != null) {
            swipeTrigger.onMove(yScrolled, isComplete, automatic);
        }
    }

    @Override
    public void onRelease() {
        if (swipeTrigger != null) {
            swipeTrigger.onRelease();
        }
    }

    @Override
    public void onComplete() {
        // Both completion and reset hide the circle, so it disappears whichever of them ends the
        // pull.
        progressBar.setVisibility(INVISIBLE);
        if (swipeTrigger != null) {
            swipeTrigger.onComplete();
        }
    }

    @Override
    public void onReset() {
        progressBar.setVisibility(INVISIBLE);
        if (swipeTrigger != null) {
            swipeTrigger.onReset();
        }
    }
}
