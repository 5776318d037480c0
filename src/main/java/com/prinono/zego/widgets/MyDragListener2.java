package com.prinono.zego.widgets;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a small window be dragged with a finger: a touch that moves past the touch slop drags the
 * view (kept inside the bounds when bounded), a touch that does not is a click.
 */
public class MyDragListener2 implements View.OnTouchListener {

    /** Told while the view is dragged and when the finger is lifted. */
    public interface OnDragTouchCallback {
        void onDragging();

        void onDragFinished();
    }

    private final View target;
    private OnDragTouchCallback callback;
    private boolean dragEnabled = true;
    private boolean bounded = true;
    private int boundWidth;
    private int boundHeight;
    private boolean dragging;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;

    public MyDragListener2(View target) {
        this.target = target;
    }

    public void setDragTouchCallback(OnDragTouchCallback callback) {
        this.callback = callback;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setBounded(boolean bounded) {
        this.bounded = bounded;
    }

    /** The area (from 0, 0) the view must stay in while bounded. */
    public void setBounds(int width, int height) {
        boundWidth = width;
        boundHeight = height;
    }

    /** True from the first move past the slop until the finger is lifted. */
    public boolean isDragging() {
        return dragging;
    }

    private static float clamp(float value, float min, float max) {
        return max < min ? min : Math.max(min, Math.min(max, value));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = target.getX();
                downY = target.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (!dragEnabled || dx * dx + dy * dy < slop * slop) {
                        return true;
                    }
                    dragging = true;
                }
                float x = downX + dx;
                float y = downY + dy;
                if (bounded && boundWidth > 0 && boundHeight > 0) {
                    x = clamp(x, 0, boundWidth - target.getWidth());
                    y = clamp(y, 0, boundHeight - target.getHeight());
                }
                target.setX(x);
                target.setY(y);
                if (callback != null) {
                    callback.onDragging();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                if (callback != null) {
                    callback.onDragFinished();
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }
}
