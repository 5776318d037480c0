/*
 * Mirrors a ViewPager in a row of equal-width tabs. setViewPager registers this view as the
 * pager's page listener and builds the tabs from its adapter. Page scrolls then update currentTab
 * and currentOffset, which onDraw uses to slide the indicator, and page selection restyles the
 * titles. Tab taps travel the other way, through setCurrentTab into the pager. The listener hears
 * only about taps.
 */
package com.bralefen.mytask.slidingTabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager: one tab per page, titled with the adapter's page titles, the
 * current one bold with a line under it. Tapping a tab shows its page; a tab can carry a count
 * badge (showMsg / hideMsg).
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    static final int SELECTED_COLOR = Color.parseColor("#FF222222");
    static final int NORMAL_COLOR = Color.parseColor("#FF999999");
    static final int INDICATOR_COLOR = Color.parseColor("#FFFF4A6A");

    /**
     * Each child is a FrameLayout with the title at index 0 and the badge at index 1. badge() and
     * title() rely on that order.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int currentTab;
    /**
     * This is the fraction, from 0 to 1, of the way from currentTab toward the next page while a
     * swipe is in progress.
     */
    private float currentOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the container across the whole width, so the weighted tabs share
        // it. setWillNotDraw(false) is needed because a ViewGroup skips onDraw otherwise, and the
        // indicator would never be painted.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The old pager is unhooked first so that two pagers never drive the same tabs.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentTab = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the adapter (after its pages changed). */
    public void notifyDataSetChanged() {
        // The rebuild starts from scratch, so any badges shown earlier are lost.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // With no pager or no adapter, count is 0 and the row stays empty.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(getContext());
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setTextColor(Color.WHITE);
            badge.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(INDICATOR_COLOR);
            bg.setCornerRadius(dp(8));
            badge.setBackground(bg);
            badge.setMinWidth(dp(16));
            badge.setVisibility(View.GONE);
            // The badge is 16dp tall and pinned to the top centre of the tab. showMsg shifts it
            // with margins.
            tab.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            // Zero width with weight 1 gives each tab an equal share. For example, 4 tabs across
            // 1080 px are 270 px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    private void onTabClick(int position) {
        // Tapping the current tab only reports a reselect. The page and the styles stay as they
        // are.
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
            return;
        }
        setCurrentTab(position);
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        // The pager is moved only when it is on another page. Its onPageSelected callback then
        // sets currentTab and restyles again.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        updateTabStyles();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows num on the tab's badge (a dot when num is 0 or less), moved by the given dp from the
     * title's centre to the right and from the top down.
     */
    public void showMsg(int position, int num, int leftDp, int topDp) {
        TextView badge = badge(position);
        if (badge == null) {
            return;
        }
        // For example, 5 shows "5" and 150 shows "99+".
        badge.setText(num > 0 ? (num > 99 ? "99+" : String.valueOf(num)) : "");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) badge.getLayoutParams();
        // The margins are replaced, not added to, so repeated calls always place the badge from
        // the same origin.
        lp.leftMargin = dp(leftDp);
        lp.topMargin = dp(topDp);
        badge.setLayoutParams(lp);
        badge.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        TextView badge = badge(position);
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }
    }

    /** The badge of a tab, null when there is no such tab. */
    TextView badge(int position) {
        // Out-of-range positions give null, so showMsg and hideMsg do nothing for them. title()
        // has no such check, and its callers loop only within the child count.
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return null;
        }
        return (TextView) ((FrameLayout) tabsContainer.getChildAt(position)).getChildAt(1);
    }

    TextView title(int position) {
        return (TextView) ((FrameLayout) tabsContainer.getChildAt(position)).getChildAt(0);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView title = title(i);
            boolean selected = i == currentTab;
            title.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        // Invalidating redraws the indicator under the newly current tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs, or a stale index, no indicator is drawn.
        if (currentTab < 0 || currentTab >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentTab);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The indicator moves toward the next tab in proportion to the offset. For example, with
        // tabs at 0–270 and 270–540 and an offset of 0.5, it spans 135–405, centred at 270.
        if (currentOffset > 0 && currentTab + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(currentTab + 1);
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        float center = (left + right) / 2;
        // The indicator is a bar 20dp wide and 3dp high, sitting on the view's bottom edge.
        float half = dp(10);
        canvas.drawRect(center - half, getHeight() - dp(3), center + half, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The position is the page at the left of the swipe, so the indicator follows the drag.
        // Only invalidate() is called here, and titles are restyled once onPageSelected fires.
        currentTab = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        currentOffset = 0;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int dp(float value) {
        // The cast truncates. For example, 16dp at density 2.75 gives 44 px, and 10.5 would fall
        // to 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
