/*
 * A RelativeLayout that reports each touch event reaching dispatchTouchEvent to a listener, before
 * normal dispatch and whether or not a child later consumes it. It leaves the event and the
 * dispatch result unchanged.
 */
package com.bralefen.live.guesslike;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchAwareRelativeLayout extends RelativeLayout {

    private OnDispatchTouchEvent touchListener;

    public TouchAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchEvent(OnDispatchTouchEvent listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onDispatch(ev);
        }
        // Every event, moves included, is written to the debug log.
        Log.d("TouchAwareRelativeLayou", "dispatchTouchEvent() called with: ev = [" + ev + "]");
        return super.dispatchTouchEvent(ev);
    }

    public interface OnDispatchTouchEvent {
        void onDispatch(MotionEvent ev);
    }

    public TouchAwareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
