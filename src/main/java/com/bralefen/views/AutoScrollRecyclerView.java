/*
 * A RecyclerView that scrolls itself with one Runnable, which reposts itself every 16 ms while the
 * running flag is set. Start, touch and detach all go through stopAutoScroll, so no more than one
 * step is ever queued. Reaching the bottom does not end the loop: it keeps polling and scrolls
 * again if the content grows.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of news lines that scrolls itself slowly down, a few pixels a frame, until the user
 * touches it or stopAutoScroll; resetAutoScroll starts it again from the top.
 */
public class AutoScrollRecyclerView extends RecyclerView {

    private static final int STEP_PX = 2;
    private static final long FRAME_MS = 16;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The flag is checked as well as the callbacks being removed, so a step already
            // dequeued when stopAutoScroll runs does nothing and does not repost.
            if (!running) {
                return;
            }
            if (canScrollVertically(1)) {
                scrollBy(0, STEP_PX);
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public AutoScrollRecyclerView(Context context) {
        super(context);
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Clearing first keeps a second start from queueing a second step, which would double the
        // speed.
        stopAutoScroll();
        running = true;
        postDelayed(step, FRAME_MS);
    }

    public void stopAutoScroll() {
        running = false;
        removeCallbacks(step);
    }

    public void resetAutoScroll() {
        scrollToPosition(0);
        startAutoScroll();
    }

    /** Jumps to the newest (last) line. */
    public void scrollToEnd() {
        Adapter<?> adapter = getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void scrollToEnd(RecyclerView list) {
        if (list == this || list == null) {
            scrollToEnd();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only the first touch of a gesture stops scrolling, and nothing here restarts it; a
        // caller must call startAutoScroll or resetAutoScroll.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopAutoScroll();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
