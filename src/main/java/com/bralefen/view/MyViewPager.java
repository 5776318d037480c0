/*
 * Subclasses the AndroidX ViewPager without changing its behaviour. Both constructors pass
 * straight through, and the attribute one lets it be inflated from a layout.
 */
package com.bralefen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's ViewPager; its page listeners are ViewPager.OnPageChangeListener.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
