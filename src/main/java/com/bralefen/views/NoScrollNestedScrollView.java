/*
 * Wraps NestedScrollView with one flag that, when false, makes it refuse touch events, so the user
 * can't drag it; setScrollEnable can flip it at any time.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose scrolling by touch can be switched off.
 */
public class NoScrollNestedScrollView extends NestedScrollView {

    private boolean scrollEnable = true;

    public NoScrollNestedScrollView(Context context) {
        super(context);
    }

    public NoScrollNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off it never intercepts, so touches go on to the children instead of being
        // taken as a scroll.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also means this view doesn't consume the gesture, so it passes back
        // to the parent.
        return scrollEnable && super.onTouchEvent(ev);
    }
}
