/*
 * Shows a horizontally scrolling strip of tabs, one per Category, and keeps it in step with a
 * GiftBaseViewPager. setViewPager attaches the inner PageListener to the pager and then calls
 * populateTabs. populateTabs reuses or creates TitleView children and records each tab's normal,
 * selected and tips views in mTabViews. It selects and scrolls to the current tab, then repeats
 * that once after the next global layout. A tab is shown as selected by swapping the alpha of its
 * two stacked titles between 0 and 1. In direct mode the tab index equals the page index;
 * otherwise each category covers pages startIndex..endIndex, and getTabForPage maps a page back to
 * its tab.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.R;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.Category;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackpackSlidingTabStrip extends HorizontalScrollView {
    private static final int[] TEXT_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.textColor
    };
    /**
     * Categories behind the tabs, where a list index is a tab position; it is replaced only when
     * populateTabs receives a non-null list.
     */
    private List<Category> mCategories;
    /**
     * When true, tab index and pager page are the same number; when false, tabs map to page ranges
     * through Category startIndex and endIndex.
     */
    private boolean mDirectIndex;
    /**
     * One map per tab, keyed "normal", "selected" and "tips", indexed by tab position;
     * populateTabs clears and rebuilds it.
     */
    private List<Map<String, View>> mTabViews;

    /**
     * Type passed to the last populateTabs call; a different type removes every tab view so all
     * tabs are built fresh.
     */
    private int mCurrentMode;
    private int mTabResId;
    private int mSelectedPosition = 0;
    private LinearLayout mTabsContainer;
    private GiftBaseViewPager mViewPager;
    private int mTabCount;
    private OnPagerTitleItemClickListener mTitleClickListener;

    private float mFadeRatio = 0.3f;

    private final PageListener mPageListener = new PageListener();
    public GiftBaseViewPager.OnPageChangeListener mPageChangeListener;

    private LinearLayout.LayoutParams mDefaultTabParams;
    private LinearLayout.LayoutParams mExpandedTabParams;

    private int mTabTextColor = 0xff666666;
    private int mIndicatorColor = 0x1a000000;
    private int mUnderlineColor = 0x1a000000;

    private boolean mExpandTabs = false;

    //分割线
    private boolean mShowDivider = true;

    /**
     * Extra horizontal shift added to the centred scroll target in scrollToChild; selectTab
     * overwrites it with 52 pixels.
     */
    private int mScrollOffset = 0;

    private int mDividerPadding = 8;
    private int mIndicatorHeight = 2;

    private int mTabPadding = 12;
    private int mTabPaddingSide = 20;
    private int mStrokeWidth = 1;
    private int mTabTextSize = 14;
    private int mTabNormalColor = 0xff999999;
    private int mTabSelectedColor = 0xffff7eab;
    private Paint mRectPaint;
    private Paint mLinePaint;
    /**
     * Key of the last scroll request (tab left plus offset), used to skip repeated scrolls to the
     * same spot; selectTab resets it to 0.
     */
    private int mLastScrollX = 0;
    private Locale mCurrentLocale;
    //切换动画
    private boolean mSmoothSwitch = true;

    /**
     * Cleared when a tab is tapped and set again when the pager returns to idle.
     */
    private boolean mAutoScroll;

    private Paint mTextPaint;
    /**
     * Sum of measured title widths, filled in only when mMeasureTextWidths is true.
     */
    private int mTotalTextWidth;
    private boolean mMeasureTextWidths = false;
    /**
     * Fixed tab width in pixels for non-expanded tabs; this default is not converted from dp.
     */
    private int mTabMinWidth = 150;

    public interface OnPagerTitleItemClickListener {
        void onTitleClick(int index);
    }

    public BackpackSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackpackSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTabViews = new ArrayList<>();
        mTextPaint = new Paint();
        // Fill-viewport stretches the tab container to at least the strip's width when the tabs
        // are narrower than the strip.
        setFillViewport(true);
        // Clears the skip-drawing flag so this view draws itself when invalidate is called from
        // the page listener.
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setGravity(Gravity.CENTER_VERTICAL);
        mTabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(mTabsContainer);

        // The defaults above are in dp (sp for text) and are converted to pixels before attributes
        // can override them; for example, a 2dp indicator at density 3 becomes 6px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mScrollOffset, dm);
        mDividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDividerPadding, dm);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mIndicatorHeight, dm);
        mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTabPadding, dm);
        mTabPaddingSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTabPaddingSide, dm);
        mStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mStrokeWidth, dm);
        mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTabTextSize, dm);

        // get system attrs (android:textSize and android:textColor)

        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);

        // Indices follow TEXT_ATTRS order, so 0 is textSize and 1 is textColor; the text colour
        // becomes the unselected title colour.
        mTabTextSize = a.getDimensionPixelSize(0, mTabTextSize);
        mTabNormalColor = a.getColor(1, mTabNormalColor);

        a.recycle();

        // get custom attrs

        a = context.obtainStyledAttributes(attrs, R.styleable.h);

        // Each custom attribute falls back to the pixel value computed above when it is absent
        // from the layout.
        mTabTextColor = a.getColor(2, mTabTextColor);
        mIndicatorColor = a.getColor(13, mIndicatorColor);
        mUnderlineColor = a.getColor(0, mUnderlineColor);
        mDividerPadding = a.getDimensionPixelSize(3, mDividerPadding);
        mIndicatorHeight = a.getDimensionPixelSize(14, mIndicatorHeight);
        mTabPadding = a.getDimensionPixelSize(1, mTabPadding);
        mTabPaddingSide = a.getDimensionPixelSize(10, mTabPaddingSide);
        mTabResId = a.getResourceId(9, mTabResId);
        mExpandTabs = a.getBoolean(7, mExpandTabs);
        //偏移
        mScrollOffset = a.getDimensionPixelSize(6, mScrollOffset);
        mShowDivider = a.getBoolean(11, mShowDivider);
        mTabSelectedColor = a.getColor(12, mTabSelectedColor);
        mFadeRatio = a.getFloat(5, mFadeRatio);
        //切换动画设置
        mSmoothSwitch = a.getBoolean(8, mSmoothSwitch);

        mTabMinWidth = a.getDimensionPixelSize(4, mTabMinWidth);

        a.recycle();

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(mStrokeWidth);

        // Default params give each tab the fixed mTabMinWidth; expanded params use width 0 with
        // weight 1, so tabs share the container width equally.
        mDefaultTabParams = new LinearLayout.LayoutParams(mTabMinWidth, LayoutParams.MATCH_PARENT);
        new LinearLayout.LayoutParams(mTabMinWidth, LayoutParams.MATCH_PARENT);
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mExpandedTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        if (mCurrentLocale == null) {
            mCurrentLocale = getResources().getConfiguration().locale;
        }
        mTextPaint.setAntiAlias(true);
    }

    public void setTitleClickListener(GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener listener) {

    }

    /**
     * Scrolls so the tab's centre, moved by offset, sits at the strip's centre plus mScrollOffset.
     * For example, left 300, width 150, strip 720, offset 0 and mScrollOffset 52 give
     * 300+75-360+52 = 67. It does nothing when there are no tabs or the child does not exist yet.
     */
    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0) {
            return;
        }
        View target = mTabsContainer.getChildAt(position);
        if (target == null) {
            return;
        }
        int newScrollX = target.getLeft() + offset;
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            int width = mTabsContainer.getChildAt(position).getMeasuredWidth();
            smoothScrollTo(mTabsContainer.getChildAt(position).getLeft() + offset + width / 2 - getMeasuredWidth() / 2 + mScrollOffset, 0);
        }
    }

    /**
     * Sets every tab's title alphas from mSelectedPosition and syncs the page listener's
     * last-selected index; mTabViews must hold mTabCount entries.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            if (i == mSelectedPosition) {
                ViewHelper.setAlpha(mTabViews.get(i).get("normal"), 0);
                ViewHelper.setAlpha(mTabViews.get(i).get("selected"), 1);
                mPageListener.mLastSelectedPosition = i;
            } else {
                ViewHelper.setAlpha(mTabViews.get(i).get("normal"), 1);
                ViewHelper.setAlpha(mTabViews.get(i).get("selected"), 0);
            }
        }
    }

    /**
     * Icon tabs get an empty title through addTab.
     */
    private void addIconTab(final int position, int resId) {
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setImageResource(resId);
        addTab(position, "");
    }

    private void addTextTab(final int position, String title) {
        addTab(position, title);
    }

    /**
     * Reuses the TitleView already at this position when there is one; otherwise it inserts a new
     * one with expanded or default params. Both titles get the text, in normal and selected
     * colours. Because populateTabs clears mTabViews and adds tabs in index order, add(position,
     * ...) appends each map in step with the children.
     */
    private void addTab(final int position, String title) {
        TitleView tabView = null;
        if (mCategories != null && position < mCategories.size()) {
            View tmp = mTabsContainer.getChildAt(position);
            if (tmp != null && tmp instanceof TitleView) {
                tabView = (TitleView) tmp;
            } else {
                tabView = new TitleView(getContext());
                mTabsContainer.addView(tabView, position, mExpandTabs ? mExpandedTabParams : mDefaultTabParams);
            }
            tabView.normalTitle.setText(title);
            tabView.normalTitle.setTextColor(mTabNormalColor);
            tabView.selectedTitle.setText(title);
            tabView.selectedTitle.setTextColor(mTabSelectedColor);
        }

        if (tabView != null) {
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TitleView) v).setTipsVisible(false);
                    if (mCategories != null && position < mCategories.size()) {
                        Category category = mCategories.get(position);
                    }
                    // Tapping the tab that is already selected only re-applies the selected alpha
                    // and does not move the pager.
                    if (mSelectedPosition == position) {
                        ViewHelper.setAlpha(mTabViews.get(mSelectedPosition).get("normal"), 0);
                        ViewHelper.setAlpha(mTabViews.get(mSelectedPosition).get("selected"), 1);
                        mPageListener.mLastSelectedPosition = position;
                    } else {
                        // Any other tab stops auto scrolling, reports the category, and moves the
                        // pager. In direct mode it goes to the tab index; otherwise it goes to the
                        // category's first page and centres the strip on the tapped tab. The
                        // external title listener is told last.
                        mAutoScroll = false;
                        reportTabClick(position);
                        if (mCategories != null && position < mCategories.size()) {
                            Category category = mCategories.get(position);
                            if (category != null) {
                                BackpackManager.onCategorySelected(category.category_id);
                            }
                        }
                        if (mDirectIndex) {
                            mViewPager.setCurrentItem(position, mSmoothSwitch);
                        } else {
                            if (mCategories != null && position < mCategories.size()) {
                                Category category = mCategories.get(position);
                                mViewPager.setCurrentItem(category.startIndex, mSmoothSwitch);
                            }
                            scrollToChild(position, 0);
                        }
                        if (mTitleClickListener != null) {
                            mTitleClickListener.onTitleClick(position);
                        }
                    }
                }
            });
        }

        Map<String, View> tabViewsMap = new HashMap<>();
        ViewHelper.setAlpha(tabView.normalTitle, 1);
        tabViewsMap.put("normal", tabView.normalTitle);
        ViewHelper.setAlpha(tabView.selectedTitle, 0);
        tabViewsMap.put("selected", tabView.selectedTitle);
        tabViewsMap.put("tips", tabView.tipsView);
        mTabViews.add(position, tabViewsMap);
    }

    private void populateTabs(List<Category> categories, int type) {
        if (categories != null) {
            mCategories = categories;
            mTabCount = categories.size();
        }
        // A new type discards all children; the same type keeps existing children for reuse and
        // removes only the extras beyond the new count. For example, 5 children and 3 categories
        // removes 2.
        if (mCurrentMode != type) {
            mTabsContainer.removeAllViews();
            mCurrentMode = type;
        } else {
            int childCount = mTabsContainer.getChildCount();
            if (childCount > mTabCount) {
                mTabsContainer.removeViews(mTabCount, childCount - mTabCount);
            }
        }
        //重用所有的tabView
        mTabViews.clear();
        for (int i = 0; i < mTabCount; i++) {
            // An adapter that provides icons gets icon tabs; any other adapter gets category-name
            // tabs.
            if (mViewPager.getAdapter() instanceof GiftPagerSlidingTabStrip.IconTabProvider) {
                addIconTab(i, ((GiftPagerSlidingTabStrip.IconTabProvider) mViewPager.getAdapter()).getPageIconResId(i));
            } else {
                addTextTab(i, mCategories.get(i).name);
            }
        }
        // Children have no position or size before layout, so selection and scrolling run once now
        // and again after the first global layout. The listener removes itself so that it runs
        // only once.
        selectTab(mSelectedPosition);
        scrollToChild(mSelectedPosition, 0);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                selectTab(mSelectedPosition);
                scrollToChild(mSelectedPosition, 0);
                if (mMeasureTextWidths) {
                    for (int i = 0; i < mTabCount; i++) {
                        String title = mViewPager.getAdapter().getPageTitle(i).toString();
                        mTextPaint.setTextSize(mTabTextSize);
                        mTotalTextWidth += (int) mTextPaint.measureText(title, 0, title.length());
                    }

                    if (mTotalTextWidth > 0) {
                        // Splits the unused width evenly into side padding. For example, a 720px
                        // strip with 3 titles totalling 300px gives (720-300)/3/2 = 70px.
                        mTabPaddingSide = (getMeasuredWidth() - mTotalTextWidth) / mTabCount / 2;
                    }
                }
                updateTabStyles();
            }

        });
    }

    public void setDirectIndex(boolean mDirectIndex) {
        this.mDirectIndex = mDirectIndex;
    }

    public void setPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * Passes the category id at this tab to BackpackManager; positions out of range and null
     * categories are ignored.
     */
    void reportTabClick(int position) {
        if (mCategories != null && position < mCategories.size()) {
            Category cagetory = mCategories.get(position);
            if (cagetory != null) {
                BackpackManager.onCategorySelected(cagetory.category_id);
            }
        }
    }

    /**
     * Moves the pager to the page for this tab. That is the tab index in direct mode, the
     * category's startIndex otherwise, or the raw position when no category exists there. It then
     * refreshes the adapter, fixes mScrollOffset at 52 pixels and resets mLastScrollX so the next
     * scrollToChild is not skipped. mSelectedPosition is left unchanged.
     */
    public void selectTab(int position) {
        if (mDirectIndex) {
            mViewPager.setCurrentItem(position, mSmoothSwitch);
        } else {
            if (mCategories != null && position < mCategories.size()) {
                Category category = mCategories.get(position);
                if (category != null) {
                    mViewPager.setCurrentItem(category.startIndex, mSmoothSwitch);
                }
            } else {
                mViewPager.setCurrentItem(position, mSmoothSwitch);
            }
        }
        PagerAdapter adaper = mViewPager.getAdapter();
        if (adaper != null) {
            adaper.notifyDataSetChanged();
        }
        mScrollOffset = 52;
        mLastScrollX = 0;
    }

    public void setViewPager(GiftBaseViewPager pager, List<Category> categories, boolean direct, int type) {
        mDirectIndex = direct;
        // Detaches the listener from any previous pager so page callbacks from two pagers do not
        // both drive the strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = pager;
        mViewPager.addOnPageChangeListener(mPageListener);
        populateTabs(categories, type);
    }

    /**
     * Ranges are inclusive, and the first category containing the page returns its own position
     * field. For example, with ranges 0..2 and 3..7, page 5 gives the second category's position,
     * and page 9 matches none and gives the last index, 1. An empty list gives -1, and null
     * categories make the page its own tab.
     */
    public int getTabForPage(final int pageIndex) {
        if (mDirectIndex) {
            return pageIndex;
        }
        if (mCategories != null) {
            for (Category category : mCategories) {
                if (pageIndex <= category.endIndex && pageIndex >= category.startIndex) {
                    return category.position;
                }
            }
            if (mCategories.size() > 0) {
                return mCategories.size() - 1;
            }
            return -1;
        }
        return pageIndex;
    }

    //得到当前tab所对应的Category
    public Category getSelectedCategory() {
        // Returns null when there are no categories or mSelectedPosition is outside the list, for
        // example -1.
        Category category = null;
        if (mCategories != null && mSelectedPosition >= 0 && mSelectedPosition < mCategories.size()) {
            category = mCategories.get(mSelectedPosition);
        }
        return category;
    }

    /**
     * Turns pager callbacks into tab highlighting and strip scrolling, then forwards each callback
     * to mPageChangeListener.
     */
    private class PageListener implements GiftBaseViewPager.OnPageChangeListener {
        /**
         * Tab currently highlighted; tab clicks and updateTabStyles also write it.
         */
        private int mLastSelectedPosition = 0;
        /**
         * positionOffsetPixels from the previous onPageScrolled call, compared with the new value
         * to tell which way the swipe moves.
         */
        private int mLastPositionOffset;
        /**
         * True while the swipe crosses into another category, so the strip should follow the
         * finger.
         */
        boolean mAtBoundary = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0: scroll state idle
            if (state == 0) {
                // Once the pager settles, the strip re-centres on the highlighted tab and
                // automatic scrolling is allowed again.
                scrollToChild(mLastSelectedPosition, 0);
                mAutoScroll = true;
            }
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // In category mode the strip follows only at a category edge. That is when the offset
            // fell and the page equals endIndex, or the offset rose and the page is at or past
            // endIndex. For example, with pages 3..5 and a swipe from 5 toward 6, 5 >= 5 marks the
            // boundary. An unknown tab also counts as a boundary.
            int tabCode = getTabForPage(position);
            if (!mDirectIndex) {
                if (mCategories == null || tabCode < 0 || tabCode >= mCategories.size()) {
                    mAtBoundary = true;
                } else {
                    Category category = mCategories.get(tabCode);
                    if (category == null) {
                        // A null category returns before the external listener is notified of this
                        // scroll.
                        return;
                    }
                    mAtBoundary = false;
                    if (mLastPositionOffset > positionOffsetPixels) {
                        if (position == category.endIndex) {
                            mAtBoundary = true;
                        }
                    } else if (mLastPositionOffset < positionOffsetPixels) {
                        if (position >= category.endIndex) {
                            mAtBoundary = true;
                        }
                    } else if (mLastPositionOffset == positionOffsetPixels) {
                        mAtBoundary = false;
                    }
                    mLastPositionOffset = positionOffsetPixels;
                }
                if (mAtBoundary) {
                    if (mTabsContainer != null && mTabsContainer.getChildAt(tabCode) != null) {
                        // Scrolls by the same fraction of the tab's width; for example, 0.4 of a
                        // 150px tab gives 60px.
                        scrollToChild(tabCode, (int) (positionOffset * mTabsContainer.getChildAt(tabCode).getWidth()));
                    }
                    invalidate();
                }
            } else {
                // In direct mode every page is its own tab, so the strip always follows the swipe.
                if (mTabsContainer != null && mTabsContainer.getChildAt(tabCode) != null) {
                    scrollToChild(tabCode, (int) (positionOffset * mTabsContainer.getChildAt(tabCode).getWidth()));
                }
                invalidate();
            }

            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }


        @Override
        public void onPageSelected(int position) {
            int positionCode = getTabForPage(position);
            // Alphas change only when the mapped tab differs from the highlighted one, and each
            // index is bounds-checked so -1 or a stale index is skipped. The category is still
            // reported on every selection.
            if (mLastSelectedPosition != positionCode) {
                mSelectedPosition = positionCode;
                if (mLastSelectedPosition >= 0 && mLastSelectedPosition < mTabViews.size()) {
                    ViewHelper.setAlpha(mTabViews.get(mLastSelectedPosition).get("normal"), 1);
                    ViewHelper.setAlpha(mTabViews.get(mLastSelectedPosition).get("selected"), 0);
                }

                if (positionCode >= 0 && positionCode < mTabViews.size()) {
                    ViewHelper.setAlpha(mTabViews.get(positionCode).get("normal"), 0);
                    ViewHelper.setAlpha(mTabViews.get(positionCode).get("selected"), 1);
                }

                mLastSelectedPosition = mSelectedPosition;
            }
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(position);
            }
            reportTabClick(positionCode);
        }

    }

}
