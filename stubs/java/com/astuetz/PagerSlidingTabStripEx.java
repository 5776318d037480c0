// Stand-in for the app's PagerSlidingTabStrip fork (com.astuetz.PagerSlidingTabStripEx): tabs for a ViewPager's pages.
package com.astuetz;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStripEx extends TabStripBase {
    /** Told which tab was tapped; the listener then moves the pager itself (or not). */
    public interface OnPagerTabClickListener {
        void onTabClick(int position);
    }

    private OnPagerTabClickListener tabClickListener;

    public PagerSlidingTabStripEx(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStripEx(Context context, AttributeSet attrs, int defStyle) {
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

    /** Binds the pager: one tab per page, titled by the adapter's getPageTitle. */
    public void setViewPager(ViewPager pager) {
        bindPager(pager, null);
    }

    public void setOnPagerTabClickListener(OnPagerTabClickListener listener) {
        tabClickListener = listener;
    }

    /** Also gets the pager's page changes. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /** Tabs share the whole width. */
    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
        refreshIfBound();
    }

    /** Background (drawable or colour) of each tab. */
    public void setTabBackground(int resId) {
        tabBackgroundResId = resId;
        refreshIfBound();
    }

    public void setTypeface(Typeface typeface, int style) {
        tabTypeface = typeface;
        tabTypefaceStyle = style;
        refreshIfBound();
    }

    /** Tab titles in capitals. */
    public void setAllCaps(boolean allCaps) {
        textAllCaps = allCaps;
        refreshIfBound();
    }

    /** Left and right padding of each tab, in pixels. */
    public void setTabPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
        refreshIfBound();
    }

    /** Rebuilds the tabs after the adapter's pages changed. */
    public void notifyDataSetChanged() {
        refreshIfBound();
    }
}
