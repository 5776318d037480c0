/*
 * Turns raw touches into three gestures and reports them through `TouchCallback`. A quick
 * one-finger tap is reported with its position and its fraction of the view size. A one-finger
 * horizontal drag accumulates a rotation angle, and a two-finger pinch accumulates a scale kept
 * between 1 and 2.3. The `gestureMode` field carries which gesture is active from one touch event
 * to the next.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VirtualTouchView extends FrameLayout {

    /**
     * -1 means no gesture, 0 means one finger is down (tap or drag), and 1 means two fingers are
     * down (pinch).
     */
    private int gestureMode = -1;
    private float touchX,touchY;
    private float downX,downY;

    private long downTime = 0;

    /**
     * Starts at 0, but the first pinch move clamps it up to at least 1. `resetScale` sets it
     * straight to 1.
     */
    private double scale = 0D;
    private double rotation = 0D;
    /**
     * Replaced in the constructor by the real display width, which serves as the unit for both
     * scale and rotation steps.
     */
    private int screenWidth = 1080;

    private boolean touchEnabled = true;
    private boolean rotateEnabled = true;
    private boolean scaleEnabled = true;
    private boolean clickEnabled = true;

    private float deltaX;
    private float deltaY;

    public void resetScale() {
        scale = 1;
        rotation = 0;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public static interface TouchCallback {
        void onScale(double scale);
        void onTap(float x,float y,float xratio,float yratio);
        void onRotate(double rotation);
    }

    private TouchCallback touchCallback;


    public VirtualTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    private double spanDistance;
    private double lastSpanDistance;

    private double lastDragX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, returning false leaves the event for the parent views.
        if (!touchEnabled) return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_POINTER_UP:
            {
                // Lifting either finger ends the gesture. The finger still down then neither
                // rotates on move nor taps on release.
                gestureMode = -1;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                gestureMode = 1;
                // Span between pointers 0 and 1 when the second finger lands. This is the base for
                // the first pinch step.
                lastSpanDistance = (Math.sqrt(
                        Math.pow(event.getX(0) - event.getX(1) , 2) +
                                Math.pow(event.getY(0) - event.getY(1) , 2)));
            }
            break;
            case MotionEvent.ACTION_DOWN:
            {
                gestureMode = 0;

                downTime = System.currentTimeMillis();
                lastDragX = event.getX();
                downX = event.getX();
                downY = event.getY();
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                touchX = event.getX();
                touchY = event.getY();

                if (gestureMode == 0)
                {
                    deltaX = touchX-downX;
                    deltaY = touchY-downY;

                    // A tap needs at most 20px of movement on each axis and under 200ms held. For
                    // example, down at (100,100) and up at (115,90) after 150ms counts as a tap,
                    // while a 25px slide does not.
                    if ((Math.abs(deltaX)>20||Math.abs(deltaY)>20)==false
                            && (System.currentTimeMillis()-downTime)<200
                            && touchCallback!=null && clickEnabled) {

                        int width = getWidth();
                        int height = getHeight();

                        //点击事件
                        touchCallback.onTap(touchX,touchY, touchX/width,touchY/height);
                    }
                }

                gestureMode = -1;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (gestureMode == 1) {
                    spanDistance = (Math.sqrt(
                            Math.pow(event.getX(0) - event.getX(1) , 2) +
                                    Math.pow(event.getY(0) - event.getY(1) , 2)));
                    // Span growth divided by screen width becomes the scale change. With a width
                    // of 1080, spreading from 300px to 408px adds 0.1. The result is then clamped
                    // to the range [1, 2.3].
                    scale = scale - (lastSpanDistance - spanDistance)/screenWidth;
                    if (scale<1) scale = 1;
                    if (scale>2.3) scale = 2.3;

                    if (touchCallback!=null && scaleEnabled) {
                        touchCallback.onScale(scale);
                    }

                    lastSpanDistance = spanDistance;

                }
                else if  (gestureMode == 0) {
                    double x = event.getX();
                    // `screenWidth/(360)` is integer division, giving pixels per degree. At a
                    // width of 1080 that is 3, so dragging right by 30px adds 10 degrees and
                    // dragging left subtracts.
                    rotation -= (lastDragX-x)/(screenWidth/(360));

                    if (touchCallback!=null && rotateEnabled) {
                        touchCallback.onRotate(rotation);
                    }
                    lastDragX = x;

                }
            }
            break;
        }
        // Consuming every event keeps the MOVE and UP events for this gesture coming to this view.
        return true;
    }

    public VirtualTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
