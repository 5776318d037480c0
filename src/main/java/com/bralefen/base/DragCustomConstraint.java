/*
 * Lets the user drag this view inside its parent. A down event records the raw pointer position
 * and the view's x and y. Once the pointer passes the system touch slop the gesture becomes a
 * drag, and each later move puts the view at its start position plus the pointer's travel, clamped
 * to the parent and kept below topBorder. Children still get taps, because the gesture is
 * intercepted only after the slop is passed. A touch released without a drag counts as a click,
 * and DragListener hears the start, each move and the end of a drag.
 */
package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;

/**
 * A CustomConstraint the user can drag around inside its parent. It never goes above the top
 * border (the status bar and what the page puts under it) nor out of the parent.
 */
public class DragCustomConstraint extends CustomConstraint {
    /**
     * Pixels the pointer must travel on either axis before a touch becomes a drag, taken from
     * ViewConfiguration so it scales with screen density.
     */
    private final int touchSlop;
    private DragListener dragListener;
    private int topBorder;
    /**
     * The pointer is tracked in raw screen coordinates because the view itself moves during a
     * drag, which would shift coordinates measured relative to it.
     */
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;

    public DragCustomConstraint(Context context) {
        this(context, null);
    }

    public DragCustomConstraint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragCustomConstraint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setTopBorder(int topBorder) {
        this.topBorder = topBorder;
        // Moves the view down at once if it already sits above the new border; for example, border
        // 80 with y 40 puts it at 80.
        if (getY() < topBorder) {
            setY(topBorder);
        }
    }

    /** The insets listener that keeps the top border; insets are asked for again at once. */
    public void setDragInsets(androidx.core.view.OnApplyWindowInsetsListener insets) {
        ViewCompat.setOnApplyWindowInsetsListener(this, insets);
        ViewCompat.requestApplyInsets(this);
    }

    /** The y a view starts at before any drag: right under the top border. */
    public float initialY() {
        return topBorder;
    }

    /** Puts the view back where its layout placed it, undoing any drag. */
    public void resetPosition() {
        setTranslationX(0);
        setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start is recorded here too, because when a child takes the down event
                // onTouchEvent never sees it, and the drag must still measure from this point.
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, so the following
                // moves reach onTouchEvent, where the slop check starts the drag.
                return beyondSlop(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                // Returning true keeps the rest of the gesture coming here even when no child took
                // the down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag starts once, on the first move past the slop; until then the view does
                // not move.
                if (!dragging && beyondSlop(ev)) {
                    dragging = true;
                    if (dragListener != null) {
                        dragListener.onDragStart();
                    }
                }
                if (dragging) {
                    // Example: down at raw (100, 500) with the view at (20, 300), then a move to
                    // raw (130, 450), targets (50, 250) before clamping.
                    moveTo(startX + ev.getRawX() - downRawX, startY + ev.getRawY() - downRawY);
                    if (dragListener != null) {
                        dragListener.onDragging();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (dragListener != null) {
                        dragListener.onDragEnd();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only an UP with no drag counts as a click; a CANCEL is neither a click nor a
                    // drag end unless a drag was running.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startDrag(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        startX = getX();
        startY = getY();
    }

    private boolean beyondSlop(MotionEvent ev) {
        return Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop;
    }

    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        // Bounds are the parent's size minus the view's, floored at 0 (or topBorder), so a view
        // larger than its parent is pinned to the edge. Example: parent 1080 wide and view 200
        // gives maxX 880, so x 950 becomes 880. Without a parent the upper bounds are the target
        // itself.
        float maxX = parent == null ? x : Math.max(0, parent.getWidth() - getWidth());
        float maxY = parent == null ? y : Math.max(topBorder, parent.getHeight() - getHeight());
        setX(Math.max(0, Math.min(x, maxX)));
        setY(Math.max(topBorder, Math.min(y, maxY)));
    }
}
