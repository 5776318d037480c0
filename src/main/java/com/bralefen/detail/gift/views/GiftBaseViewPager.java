package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The horizontal pager under the gift and backpack panels' tab strips: a ViewPager whose page
 * listeners are of its own OnPageChangeListener type.
 */
public class GiftBaseViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public GiftBaseViewPager(Context context) {
        super(context);
    }

    public GiftBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
