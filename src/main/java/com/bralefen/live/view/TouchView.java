/*
 * Turns touches on a transparent view into tap callbacks. onTouchEvent remembers where the finger
 * went down. On release within the system touch slop of that point on both axes, it passes the up
 * event to the TouchCallback and runs performClick.
 */
package com.bralefen.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A clear layer over the camera preview that reports taps (a touch let go near where it went
 * down), e.g. to focus the camera there. Drags and other gestures pass through to views below.
 */
public class TouchView extends View {

    public interface TouchCallback {
        void onTouch(MotionEvent event);
    }

    private TouchCallback touchCallback;
    private float downX;
    private float downY;
    private final int touchSlop;

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchCallback == null) {
            // With no callback set, the view declines the gesture, so touches reach the views
            // beneath it.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Claiming the down is what makes the up and later events of the gesture come to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
                // Both axes must stay within the slop. For example, with a slop of 16px, a release
                // 10px right and 20px down of the press is not a tap.
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    touchCallback.onTouch(event);
                    performClick();
                }
                return true;
            default:
                // Moves and other events are claimed too, so while a callback is set the views
                // beneath never see this gesture.
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
