package com.bralefen.views.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroller inside the profile page's sticky layout. It scrolls only while scrollEnabled, and
 * leaves the gesture to a child that is being touched (childTouching, e.g. a sideways tag row).
 * expanded tells whether the header above it is fully open.
 */
public class InnerScrollView extends ScrollView {

    public boolean scrollEnabled = true;
    public boolean childTouching;
    public boolean expanded = true;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled || childTouching) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
