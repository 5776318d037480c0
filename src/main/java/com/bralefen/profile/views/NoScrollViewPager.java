/*
 * A ViewPager whose swipe paging can be switched off with setScrollEnabled. Paging is on by
 * default.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * When paging is disabled, this returns false so touch events pass to the children instead of
     * being taken by the pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = true;
        if (scrollEnabled) {
            result = super.onInterceptTouchEvent(event);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * When paging is disabled, this returns true without calling super, so the event is consumed
     * and no page swipe occurs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (scrollEnabled) {
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
