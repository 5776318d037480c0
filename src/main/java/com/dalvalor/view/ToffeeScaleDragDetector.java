/*
 * Feeds every event to a ScaleGestureDetector first, whose callbacks report pinch steps to the
 * listener, then tracks single-finger motion itself. Between a down and an up or cancel it holds a
 * VelocityTracker, the last point used for drag steps, and a dragging flag. endGesture releases
 * the tracker and tells the listener the gesture has ended. The move handling doesn't check
 * isScaling, so one gesture can report both pinch and drag steps.
 */
package com.dalvalor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.dalvalor.listener.IToffeeOnScaleDragGestureListener;

/**
 * Turns a view's touches into drags, pinches and flings for its listener: the gesture starts on
 * the first finger down; each move past the touch slop is a drag (the step since the last move);
 * a pinch scales; lifting the finger fast flings (from the last position, at the velocity that
 * scrolls the content with the finger); the gesture ends when the finger is up.
 */
public class ToffeeScaleDragDetector implements ScaleGestureDetector.OnScaleGestureListener {

    private final IToffeeOnScaleDragGestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minimumVelocity;
    /**
     * Obtained on each down and recycled in endGesture; it is null between gestures, hence the
     * null checks.
     */
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public ToffeeScaleDragDetector(Context context, IToffeeOnScaleDragGestureListener listener) {
        this.listener = listener;
        scaleDetector = new ScaleGestureDetector(context, this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                listener.onGestureStart();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - lastX;
                float dy = ev.getY() - lastY;
                if (!dragging) {
                    // Until the slop is first passed, the distance is measured from the down
                    // point; after that lastX and lastY follow each move, so small steps count.
                    // With an 8 px slop, moves of 3 and then 6 px right give distances 3 and 9, so
                    // dragging starts on the second move with dx 9.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                // Every move feeds the tracker, dragging or not, so the fling velocity covers the
                // whole motion.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second, the same unit as the scaled minimum
                    // fling velocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    // A fling is reported only when either axis reaches the system minimum, and
                    // the velocities are negated before they are passed on.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                        listener.onScaleAndDrag(lastX, lastY, -vx, -vy);
                    }
                }
                // A tap or a slow lift still ends the gesture, just without a fling.
                endGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
            default:
                break;
        }
        return true;
    }

    private void endGesture() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
        listener.onGestureEnd();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The scale factor is the ratio since the previous scale event, not since the pinch began:
        // fingers spreading from 100 to 110 px apart give 1.1.
        listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts every pinch, so onScale events follow.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
