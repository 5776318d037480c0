// Stand-in for PagerSlidingTabStrip (com.astuetz): the tab row both Ex strips share; one text tab per ViewPager (or ViewPager2) page, a line under the selected one.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

abstract class TabStripBase extends HorizontalScrollView {
    interface TitleSource {
        CharSequence title(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();

    ViewPager pager;
    ViewPager2 pager2;
    private TitleSource titleSource;
    ViewPager.OnPageChangeListener delegatePageListener;

    boolean shouldExpand;
    /**
     * This is false unless set, whereas PagerSlidingTabStrip upper-cases tab text by default.
     */
    boolean textAllCaps;
    int tabBackgroundResId;
    int textColorResId;
    int tabPadding;
    int indicatorHeight;
    int underlineHeight;
    Typeface tabTypeface;
    int tabTypefaceStyle = Typeface.NORMAL;

    private int currentPosition;
    private float currentPositionOffset;

    TabStripBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        float density = getResources().getDisplayMetrics().density;
        tabPadding = Math.round(24 * density);
        // PagerSlidingTabStrip defaults to an 8dp indicator and a 2dp underline, but this stub
        // uses 3dp and 1dp.
        indicatorHeight = Math.round(3 * density);
        underlineHeight = Math.round(density);
        indicatorPaint.setColor(Color.parseColor("#FF4081"));
    }

    /** Called with the tapped tab's position; true when a click listener took it. */
    abstract boolean onTabClick(int position);

    void bindPager(ViewPager pager, TitleSource titles) {
        this.pager = pager;
        this.titleSource = titles;
        pager.addOnPageChangeListener(pageListener);
        refreshTabs();
    }

    void bindPager(ViewPager2 pager, TitleSource titles) {
        this.pager2 = pager;
        this.titleSource = titles;
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                pageListener.onPageSelected(position);
            }
        });
        refreshTabs();
    }

    private int currentItem() {
        return pager2 != null ? pager2.getCurrentItem() : pager != null ? pager.getCurrentItem() : 0;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    void refreshTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        int count = pager2 != null && pager2.getAdapter() != null ? pager2.getAdapter().getItemCount() : adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            CharSequence title = titleSource != null ? titleSource.title(i) : adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setAllCaps(textAllCaps);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTypeface(tabTypeface, tabTypefaceStyle);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (textColorResId != 0) {
                tab.setTextColor(getResources().getColorStateList(textColorResId, getContext().getTheme()));
            }
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            tab.setOnClickListener(v -> {
                if (!onTabClick(position)) {
                    if (pager != null) {
                        pager.setCurrentItem(position);
                    } else if (pager2 != null) {
                        pager2.setCurrentItem(position);
                    }
                }
            });
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        currentPosition = currentItem();
        updateSelection();
        invalidate();
    }

    void refreshIfBound() {
        if (pager != null || pager2 != null) {
            refreshTabs();
        }
    }

    private void updateSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected((pager != null || pager2 != null) && i == currentItem());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || currentPosition >= count) {
            return;
        }
        int height = getHeight();
        // The underline is painted with the indicator's paint here. PagerSlidingTabStrip gives the
        // underline its own faint color and also draws dividers between tabs, which this stub
        // never draws.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, indicatorPaint);
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                View tab = tabsContainer.getChildAt(position);
                // This jumps to the tab's left edge minus its padding and ignores positionOffset.
                // PagerSlidingTabStrip instead follows the swipe offset and keeps a fixed scroll
                // offset.
                smoothScrollTo(tab.getLeft() - tabPadding, 0);
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
