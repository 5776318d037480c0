// Stand-in for the app's PagerSlidingTabStrip fork (com.astuetz.PagerSlidingTabStripEx2): tabs for a ViewPager's (or ViewPager2's) pages, titled by the caller.
package com.astuetz;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

public class PagerSlidingTabStripEx2 extends TabStripBase {
    /** Told which tab was tapped; the listener then moves the pager itself (or not). */
    public interface OnPagerTabClickListener {
        void onTabClick(int position);
    }

    /** The title of the tab for a page. */
    public interface TabTitleProvider {
        CharSequence getTitle(int position);
    }

    private OnPagerTabClickListener tabClickListener;

    public PagerSlidingTabStripEx2(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripEx2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStripEx2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    boolean onTabClick(int position) {
        if (tabClickListener == null) {
            return false;
        }
        tabClickListener.onTabClick(position);
        return true;
    }

    /** Binds the pager: one tab per page, titled by titles. */
    public void setViewPager(ViewPager pager, TabTitleProvider titles) {
        bindPager(pager, titles::getTitle);
    }

    /** Binds a ViewPager2: one tab per page of its adapter, titled by titles. */
    public void setViewPager(ViewPager2 pager, TabTitleProvider titles) {
        bindPager(pager, titles::getTitle);
    }

    public void setOnPagerTabClickListener(OnPagerTabClickListener listener) {
        tabClickListener = listener;
    }

    /** Colour (state list) resource of the tab titles. */
    public void setTextColorResource(int colorResId) {
        textColorResId = colorResId;
        refreshIfBound();
    }

    /** Height of the line under the selected tab, in pixels. */
    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    /** Height of the line under all tabs, in pixels. */
    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    /** Tabs share the whole width. */
    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
        refreshIfBound();
    }

    /** Rebuilds the tabs after the pages changed. */
    public void notifyDataSetChanged() {
        refreshIfBound();
    }
}
