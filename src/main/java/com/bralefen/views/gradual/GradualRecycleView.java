package com.bralefen.views.gradual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The chat list of a live room: its top edge fades out, it follows new messages (auto scroll)
 * unless the user has scrolled up to read or is touching it, and it can be locked so it doesn't
 * scroll at all.
 */
public class GradualRecycleView extends RecyclerView {

    private boolean touching;
    private boolean scrollLocked;

    public GradualRecycleView(Context context) {
        this(context, null);
    }

    public GradualRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setTopFading(boolean fading) {
        setVerticalFadingEdgeEnabled(fading);
        if (fading) {
            setFadingEdgeLength((int) (24 * getResources().getDisplayMetrics().density));
        }
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }

    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    public boolean isTouching() {
        return touching;
    }

    /** True while the list shows its last message, so new ones should scroll into view. */
    public boolean isAutoScroll() {
        return !canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !scrollLocked && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return !scrollLocked && super.onTouchEvent(e);
    }
}
