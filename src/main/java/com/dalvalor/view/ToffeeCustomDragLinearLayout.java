/*
 * Moves the panel by the finger's raw screen motion. A down records the start point. Each move
 * shifts the view by the step since the last event and clamps it inside the parent, then reports
 * the new position. The last raw point is the only state kept between events, so moves make sense
 * only after a down on this view.
 */
package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A panel the user drags over the video: it follows the finger inside its parent and tells its
 * listener where it is (updateContainer: the drag has moved it).
 */
public class ToffeeCustomDragLinearLayout extends LinearLayout {

    public interface OnPositionChangeListener {
        void onPositionChanged(float x, float y, boolean updateContainer);
    }

    private OnPositionChangeListener listener;
    private float lastX;
    private float lastY;

    public ToffeeCustomDragLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so the step stays correct while the view moves
                // under the finger; view-relative coordinates would shift with every setX.
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Returning true claims the gesture, so the following move events reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                lastX = event.getRawX();
                lastY = event.getRawY();
                // The bound is the parent's size minus the panel's own size, which keeps the whole
                // panel inside: in a 1080 px parent, a 300 px panel ranges over x 0..780.
                setX(clamp(getX() + dx, getParentWidth() - getWidth()));
                setY(clamp(getY() + dy, getParentHeight() - getHeight()));
                if (listener != null) {
                    // The flag is true whenever the finger moved, even when clamping kept the
                    // panel still at an edge.
                    listener.onPositionChanged(getX(), getY(), dx != 0 || dy != 0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A negative max, from a panel larger than its parent, becomes 0, so the panel is pinned at
     * the origin.
     */
    private float clamp(float value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    /**
     * Without a view parent the panel's own size is used, so max is 0 and the panel stays at 0.
     */
    private int getParentWidth() {
        return getParent() instanceof android.view.View ? ((android.view.View) getParent()).getWidth() : getWidth();
    }

    private int getParentHeight() {
        return getParent() instanceof android.view.View ? ((android.view.View) getParent()).getHeight() : getHeight();
    }
}
