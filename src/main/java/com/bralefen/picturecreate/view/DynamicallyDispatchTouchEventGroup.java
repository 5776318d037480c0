/*
 * Wraps a LinearLayout whose touch handling can be switched off at run time. While disabled, touch
 * events are refused before they reach the children; while enabled, which is the default, they
 * dispatch as usual.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class DynamicallyDispatchTouchEventGroup extends LinearLayout {

    private boolean dispatchEnabled = true;

    public DynamicallyDispatchTouchEventGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicallyDispatchTouchEventGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispatchEnabled(boolean dispatchEnabled) {
        this.dispatchEnabled = dispatchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN tells the parent this view takes no part in the gesture,
        // so the rest of that gesture is not delivered here and the children get nothing.
        if (dispatchEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }
}
