/*
 * A horizontally scrolling tab strip that shows one title per Category and keeps the highlighted
 * title in step with a GiftBaseViewPager. setCategories builds or reuses one TitleView per
 * category in tabContainer, and tabViews mirrors those children by position so the highlight can
 * be moved by swapping the alpha of each tab's normal and selected titles. Pages map to tabs one
 * to one when category paged, or else through each category's startIndex..endIndex range via
 * pageToCategoryIndex. The inner PageListener, attached by setViewPager, turns pager events into
 * tab selection, centering and redraws, then forwards them to pageChangeListener. setViewPager
 * should come before setCategories, because populating selects a page on viewPager.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.engine.logfile.LogManager;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GiftPagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    /**
     * Called at the end of every tab click, after the pager has been asked to move.
     */
    public interface OnPagerTitleItemClickListener {
        void onTitleItemClick(int position);
    }

    private OnPagerTitleItemClickListener titleClickListener;
    /**
     * Tabs are indexed by position in this list; a null entry still gets a tab with the default
     * title.
     */
    private List<Category> categories;
    /**
     * A change of group makes populateTabs drop all children instead of reusing them.
     */
    private int groupId;


    /**
     * Tab index from the last scroll or click; it is the only value kept across instance state.
     */
    private int currentPosition = 0;
    /**
     * Index of the tab shown as selected; a negative value makes selectPage do nothing and
     * getSelectedCategory return null.
     */
    private int selectedTab = 0;
    private float positionOffset;

    private LinearLayout tabContainer;
    private int tabCount;
    /**
     * The fixed-width params use tabWidth, and the expanded ones use weight 1 so tabs share the
     * width equally; expandTabs picks one in addTextTab.
     */
    private LinearLayout.LayoutParams defaultTabParams;
    private LinearLayout.LayoutParams expandedTabParams;


    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1a000000;
    private int dividerColor = 0x1a000000;
    private boolean shouldSmoothScroll = true;
    private int tabWidth = 150;
    private int tabPadding = 0;

    /**
     * These sizes are in dp, and the text size below in sp, until the constructor converts them to
     * pixels and layout attributes may override them.
     */
    private int underlineHeight = 8;
    private int indicatorHeight = 2;
    private int tabPaddingTop = 12;
    private int tabPaddingHorizontal = 20;


    private int dividerWidth = 1;

    private int tabTextSize = 14;
    private int tabTextColorNormal = 0xff999999;
    private int tabTextColorSelected = 0xFFFF7EAB;

    /**
     * Left edge plus offset of the last child scrolled to; scrollToChild skips the scroll when
     * this is unchanged, and resetting it to 0 lets the next call scroll again.
     */
    private int lastScrollTarget = 0;


    /**
     * Passed to setCurrentItem as the smooth-scroll flag for every page change this strip starts.
     */
    private boolean smoothPageChange = true;


    /**
     * One map per tab under the keys "normal", "selected" and "tips"; the list index equals the
     * tab position.
     */
    private List<Map<String, View>> tabViews = new ArrayList<>();

    private Paint rectPaint;
    private Paint dividerPaint;
    private boolean expandTabs = false;
    private Locale locale;
    private int tabBackgroundResId;
    private PageListener pageListener;
    /**
     * Receives every pager event after PageListener has handled it.
     */
    public GiftBaseViewPager.OnPageChangeListener pageChangeListener;
    private GiftBaseViewPager viewPager;
    private Context context;

    /**
     * True only while the pager reports state 1.
     */
    private boolean isDragging = false;
    private boolean tabClickPending;
    private boolean isCategoryPaged;
    private float tabAlpha = 0.0f;


    private static final int[] TEXT_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.textColor
    };

    /**
     * In category-paged mode, or when categories is null, the page index comes back unchanged.
     * Otherwise the result is the position of the first category whose inclusive
     * startIndex..endIndex holds the page; with no match it falls back to the last list index, or
     * to -1 for an empty list. Example: A spans 0..3 at position 0 and B spans 4..9 at position 1;
     * page 5 gives 1, page 12 gives 1 by the fallback.
     */
    public int pageToCategoryIndex(final int pageIndex) {
        boolean isFindPosition = false;
        int index = pageIndex;
        if (!isCategoryPaged) {
            if (categories != null) {
                for (Category category : categories) {
                    if (category != null && index <= category.endIndex && index >= category.startIndex) {
                        isFindPosition = true;
                        index = category.position;
                        break;
                    }
                }
                if (!isFindPosition && categories.size() > 0) {
                    index = categories.size() - 1;
                } else if (!isFindPosition) {
                    index = -1;
                }
            }
        }
        return index;
    }

    public GiftPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public GiftPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * fillViewport lets the container stretch to the strip width when the tabs are narrower, and
     * setWillNotDraw(false) makes the view run onDraw.
     */
    public GiftPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        // The dp and sp defaults are converted first, so that values read from attributes, which
        // are already in pixels, replace them rather than being scaled again.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        tabPaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingTop, dm);
        tabPaddingHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingHorizontal, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);


        // Text size and normal text color come from the standard textSize and textColor
        // attributes, read apart from the strip's own styleable.
        TypedArray textAttrs = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        tabTextSize = textAttrs.getDimensionPixelSize(0, tabTextSize);
        tabTextColorNormal = textAttrs.getColor(1, tabTextColorNormal);
        textAttrs.recycle();

        TypedArray a = context.obtainStyledAttributes(attrs, com.bralefen.R.styleable.GiftPagerSlidingTabStrip);
        indicatorColor = a.getColor(2, indicatorColor);
        underlineColor = a.getColor(13, underlineColor);
        dividerColor = a.getColor(0, dividerColor);
        underlineHeight = a.getDimensionPixelSize(3, underlineHeight);
        indicatorHeight = a.getDimensionPixelSize(14, indicatorHeight);
        tabPaddingTop = a.getDimensionPixelSize(1, tabPaddingTop);
        tabPaddingHorizontal = a.getDimensionPixelSize(10, tabPaddingHorizontal);
        tabBackgroundResId = a.getResourceId(9, tabBackgroundResId);
        expandTabs = a.getBoolean(7, expandTabs);

        // Unlike the other attributes, tab padding and tab width fall back to dimension resources,
        // not to the field defaults.
        tabPadding = a.getDimensionPixelSize(6, getResources().getDimensionPixelOffset(R.dimen.gift_tab_padding_left_right));
        shouldSmoothScroll = a.getBoolean(11, shouldSmoothScroll);
        tabTextColorSelected = a.getColor(12, tabTextColorSelected);
        tabAlpha = a.getFloat(5, tabAlpha);

        smoothPageChange = a.getBoolean(8, smoothPageChange);


        tabWidth = a.getDimensionPixelSize(4, getResources().getDimensionPixelOffset(R.dimen.gift_tab_width));

        a.recycle();


        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        // Created after tabWidth is resolved; all tabs share these two param objects.
        defaultTabParams = new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
        expandedTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
        // Created here, but only attached to a pager by setViewPager.
        pageListener = new PageListener();

        // highlightPaint is already set by its field initializer, which runs before the
        // constructor body.
        highlightPaint.setAntiAlias(true);

    }


    /**
     * Reuses the TitleView already at this slot, or inserts a new one, so repeated populate calls
     * with the same group keep existing children. The entry in tabViews is always inserted rather
     * than replaced, so populateTabs clears that list before the tabs are added.
     */
    private void addTextTab(final int position, String title) {
        // Only positions inside categories get a tab; for others tab stays null and no tabViews
        // entry is added.
        TitleView tab = null;
        if (categories != null && position < categories.size()) {
            View view = tabContainer.getChildAt(position);
            // A child at this slot that is not a TitleView is left in place, and the new tab is
            // inserted before it.
            if (view == null || !(view instanceof TitleView)) {
                tab = new TitleView(getContext());
                tabContainer.addView(tab, position, expandTabs ? expandedTabParams : defaultTabParams);
            } else {
                tab = (TitleView) view;
            }
            tab.normalTitle.setText(title);
            tab.normalTitle.setTextColor(tabTextColorNormal);

            tab.selectedTitle.setText(title);
            tab.selectedTitle.setTextColor(tabTextColorSelected);

            // For the selected tab the tips are marked as clicked first; whether the tips show is
            // then read from isShowCategoryTips as it stands after that call.
            Category category = categories.get(position);
            if (this.selectedTab == position && category != null && category.isShowCategoryTips) {
                category.setClickNewTabTips();
            }
            if (category != null && category.isShowCategoryTips) {
                tab.showTips(true);
            } else {
                tab.showTips(false);
            }
        }

        if (tab != null) {
            final TitleView ftab = tab;
            // A fresh listener is set on each populate, and it captures this position.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabClickPending = false;

                    // Clicking the tab that is already selected re-applies its highlight and sends
                    // the pager back to the category's first page, or to the same-numbered page
                    // when category paged.
                    if (selectedTab == position) {
                        invalidate();
                        ViewHelper.setAlpha(tabViews.get(selectedTab).get("normal"), 0.0f);
                        ViewHelper.setAlpha(tabViews.get(selectedTab).get("selected"), 1.0f);
                        pageListener.lastSelectedPosition = position;
                        if (isCategoryPaged) {
                            viewPager.setCurrentItem(position, smoothPageChange);
                        } else if (categories != null && position < categories.size()) {
                            Category category = categories.get(position);
                            if (category != null && category.isShowCategoryTips) {
                                category.setClickNewTabTips();
                            }
                            ftab.showTips(false);
                            if (category != null) {
                                viewPager.setCurrentItem(category.startIndex, smoothPageChange);
                            }
                        }
                    } else {
                        // Marks a move started by a click; onPageScrollStateChanged sets it back
                        // to true when the pager goes idle.
                        settled = false;
                        currentPosition = position;
                        if (isCategoryPaged) {
                            viewPager.setCurrentItem(position, smoothPageChange);
                        } else if (categories != null && position < categories.size()) {
                            Category category = categories.get(position);
                            if (category != null) {
                                if (category.isShowCategoryTips) {
                                    category.setClickNewTabTips();
                                }
                                ftab.showTips(false);
                                viewPager.setCurrentItem(category.startIndex, smoothPageChange);
                            }
                        } else {
                            viewPager.setCurrentItem(position, smoothPageChange);
                        }
                    }
                    if (titleClickListener != null) {
                        titleClickListener.onTitleItemClick(position);
                    }
                }
            });
        }

        Map<String, View> tabView = new HashMap<String, View>();
        if (tab == null) {
            return;
        }
        // New tabs start with the normal title visible and the selected one hidden;
        // updateTabStyles then swaps them for selectedTab.
        ViewHelper.setAlpha(tab.normalTitle, 1.0f);
        tabView.put("normal", tab
                .normalTitle);
        ViewHelper.setAlpha(tab.selectedTitle, 0.0f);
        tabView.put("selected", tab.selectedTitle);
        tabView.put("tips", tab.tipsView);
        tabViews.add(position, tabView);
    }

    private void addTab(final int position, String title) {
        addTextTab(position, title);
    }

    private boolean settled;
    private Paint highlightPaint = new Paint();

    /**
     * Translates pager callbacks into tab state, using pageToCategoryIndex to map each page to its
     * tab.
     */
    private class PageListener implements GiftBaseViewPager.OnPageChangeListener {

        /**
         * Tab last highlighted; -1 after resetSelection, so the next onPageSelected always
         * re-highlights and skips the giftSwitch event.
         */
        private int lastSelectedPosition = 0;

        public void resetSelection() {
            lastSelectedPosition = -1;
        }

        /**
         * Pixel offset from the previous scroll callback, compared with the new one to tell the
         * scroll direction.
         */
        private int previousOffset;
        boolean scrolledPastEnd = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int categoryIndex = pageToCategoryIndex(position);
            tabClickPending = false;

            if (!isCategoryPaged) {
                if (categories != null && categoryIndex >= 0 && categoryIndex < categories.size()) {
                    Category category = categories.get(categoryIndex);
                    // A null category returns here, before the external listener is notified.
                    if (category == null) {
                        return;
                    }
                    // With the offset falling, a redraw happens only when position equals
                    // endIndex; with it rising, when position is at or past endIndex; with no
                    // change, never. Example: for a category spanning 4..9, a rising offset at
                    // page 9 redraws, at page 7 it does not.
                    scrolledPastEnd = false;
                    if (previousOffset > positionOffsetPixels) {
                        scrolledPastEnd = position == category.endIndex;
                    } else if (previousOffset < positionOffsetPixels) {
                        scrolledPastEnd = position >= category.endIndex;
                    } else if (previousOffset == positionOffsetPixels) {
                        scrolledPastEnd = false;
                    }
                    previousOffset = positionOffsetPixels;
                } else {
                    // A page that maps to no category in range (such as -1) always redraws.
                    scrolledPastEnd = true;
                }
                currentPosition = categoryIndex;
                GiftPagerSlidingTabStrip.this.positionOffset = positionOffset;
                if (scrolledPastEnd) {
                    if (tabContainer != null && tabContainer.getChildAt(categoryIndex) != null) {
                        boolean dragging = isDragging;
                    }
                    invalidate();
                }
            } else {
                // When category paged every scroll callback redraws.
                currentPosition = categoryIndex;
                GiftPagerSlidingTabStrip.this.positionOffset = positionOffset;
                if (tabContainer != null && tabContainer.getChildAt(categoryIndex) != null) {
                    boolean dragging = isDragging;
                }
                invalidate();
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0: idle
            if (state == 0) {
                settled = true;
            }
            // 1: dragging
            if (state != 1) {
                isDragging = false;
            } else {
                isDragging = true;
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int categoryIndex = pageToCategoryIndex(position);
            tabClickPending = false;

            // Acts only when the mapped tab changes, so moving between pages of one category keeps
            // the highlight and scroll as they are.
            if (lastSelectedPosition != categoryIndex) {
                // Scrolls before selectedTab changes; the scroll is posted, so it runs later
                // anyway.
                scrollToChild(categoryIndex, 0);
                selectedTab = categoryIndex;
                if (lastSelectedPosition >= 0 && lastSelectedPosition < tabViews.size()) {
                    ViewHelper.setAlpha(tabViews.get(lastSelectedPosition).get("normal"), 1.0f);
                    ViewHelper.setAlpha(tabViews.get(lastSelectedPosition).get("selected"), 0.0f);
                }
                if (categoryIndex >= 0 && categoryIndex < tabViews.size()) {
                    Map<String, View> map = tabViews.get(categoryIndex);
                    ViewHelper.setAlpha(map.get("normal"), 0.0f);
                    ViewHelper.setAlpha(map.get("selected"), 1.0f);
                }
                Category category = getSelectedCategory();
                if (category != null) {
                    // The giftSwitch event is sent only when there was an earlier selection, so
                    // not after reset, and only while the strip is visible.
                    if (lastSelectedPosition != -1 && GiftPagerSlidingTabStrip.this.getVisibility() == View.VISIBLE) {
                        EventAgentWrapper.giftSwitch(getContext(),category.category_id);
                    }
                    if (category.isShowCategoryTips) {
                        category.setClickNewTabTips();
                        tabViews.get(categoryIndex).get("tips").setVisibility(GONE);
                    }
                }
                // Stored so later pages of the same category are ignored by the check above.
                lastSelectedPosition = selectedTab;
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }


    /**
     * Posted so it runs after layout has given the child its left and width. The target centers
     * the child and adds tabPadding: left 300, width 150, strip width 720 and tabPadding 52 give
     * 300 + 75 - 360 + 52 = 67. smoothScrollTo keeps the result within the scroll range.
     */
    private void scrollToChild(final int position, final int offset) {
        if (tabCount == 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                final View selectedChild = tabContainer.getChildAt(position);
                if (selectedChild == null) {
                    return;
                }

                int newScrollX = selectedChild.getLeft() + offset;
                // Only the left edge plus offset is compared, so a change of width or padding
                // alone does not scroll again.
                if (newScrollX != lastScrollTarget) {
                    lastScrollTarget = newScrollX;
                    int newScrollX2 = tabContainer.getChildAt(position).getMeasuredWidth();
                    newScrollX = tabContainer.getChildAt(position).getLeft() + offset + newScrollX2 / 2 - getMeasuredWidth() / 2 + tabPadding;
                    smoothScrollTo(newScrollX, 0);
                }

            }
        });
    }

    /**
     * Maps a tab to its page the same way a click does, then refreshes the adapter, which
     * setViewPager requires to be non-null.
     */
    private void selectPage(int position) {
        if(this.selectedTab < 0) {
            return;
        }
        currentPosition = position;
        if (isCategoryPaged) {
            viewPager.setCurrentItem(position, smoothPageChange);
        } else if (categories != null && position < categories.size()) {
            Category category = categories.get(position);
            if (category != null) {
                viewPager.setCurrentItem(category.startIndex, smoothPageChange);
            }
        } else {
            viewPager.setCurrentItem(position, smoothPageChange);
        }

        viewPager.getAdapter().notifyDataSetChanged();

        // Resets the extra shift used by scrollToChild and clears lastScrollTarget, so the next
        // scroll runs even toward the same child.
        tabPadding = 52;
        lastScrollTarget = 0;
    }

    /**
     * Expects tabViews to hold at least tabCount entries, and records the selected tab in
     * PageListener so a later onPageSelected for it is not treated as a change.
     */
    private void updateTabStyles() {
        for (int position = 0; position < tabCount; position++) {
            if (position == selectedTab) {
                ViewHelper.setAlpha(tabViews.get(position).get("normal"), 0.0f);
                ViewHelper.setAlpha(tabViews.get(position).get("selected"), 1.0f);
                pageListener.lastSelectedPosition = position;
            } else {
                ViewHelper.setAlpha(tabViews.get(position).get("normal"), 1.0f);
                ViewHelper.setAlpha(tabViews.get(position).get("selected"), 0.0f);
            }
        }
    }

    /**
     * A null list keeps the previous categories and count. Within the same group existing children
     * are reused and only extra ones past the new count are removed. Selecting, centering and
     * restyling then follow in that order, and any exception is logged, not thrown.
     */
    private void populateTabs(List<Category> categories, int groupId) {
        try {
            if (categories != null) {
                this.categories = categories;
                tabCount = categories.size();
            }
            if (this.groupId != groupId) {
                tabContainer.removeAllViews();
                this.groupId = groupId;
            } else {
                // This local count of children shadows the field, which holds the new category
                // count.
                int tabCount = tabContainer.getChildCount();
                if (tabCount > this.tabCount) {
                    tabContainer.removeViews(this.tabCount, tabCount - this.tabCount);
                }
            }

            if (categories != null) {
                tabViews.clear();
                for (int i = 0; i < categories.size(); i++) {
                    if (categories != null && categories.get(i) != null) {
                        addTab(i, categories.get(i).name);
                    } else {
                        addTab(i, StringUtils.getString(R.string.gift_tab_default_title));
                    }
                }
            }
            selectPage(selectedTab);
            scrollToChild(selectedTab, 0);
            updateTabStyles();
        } catch (Exception e) {
            LogManager.getInstance().logException("GiftPagerSlidingTabStrip", e);
        }
    }

    public void setCategories(List<Category> categories, int groupId) {
        populateTabs(categories, groupId);
    }
    

    public void setDividerColor(int dividerColorId) {
        this.dividerColor = getResources().getColor(dividerColorId);
        invalidate();
    }


    public void setIndicatorColor(int indicatorColorResId) {
        this.indicatorColor = getResources().getColor(indicatorColorResId);
        invalidate();
    }

    public void setCategoryPaged(boolean paged) {
        isCategoryPaged = paged;
    }


    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTitleItemClickListener(OnPagerTitleItemClickListener clickListener) {
        this.titleClickListener = clickListener;
    }

    /**
     * Selecting the current tab again replays onPageSelected with the mapped page; the tab does
     * not count as changed there, so that call mostly forwards the event to pageChangeListener.
     * The strip is then rebuilt for the new index.
     */
    public void selectTab(int index) {
        int lastTab = selectedTab;
        if (lastTab == index) {
            // 如果点击同一个tab
            if (pageListener != null) {
                int page = index;
                if (!isCategoryPaged && categories != null && index >= 0 && index < categories.size()
                        && categories.get(index) != null) {
                    page = categories.get(index).startIndex;
                }
                pageListener.onPageSelected(page);
            }

        }
        selectedTab = index;
        populateTabs(categories, groupId);
    }

    /**
     * Takes a color resource id, updates the selected title of every existing TitleView, then
     * re-applies the alphas.
     */
    public void setTabTextColorSelected(int color) {
        this.tabTextColorSelected = getResources().getColor(color);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            if (child instanceof TitleView) {
                ((TitleView) child).selectedTitle.setTextColor(tabTextColorSelected);
            }
        }
        updateTabStyles();
    }

    /**
     * Takes a value in dp and stores it in pixels.
     */
    public void setTabPaddingHorizontal(int padding) {
        this.tabPaddingHorizontal = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
        updateTabStyles();
    }

    public void setIndicatorHeight(int indicatorInDp) {
        this.indicatorHeight = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorInDp, getResources().getDisplayMetrics());
        invalidate();
    }

    /**
     * The old pager is detached before the new one is stored; the adapter check throws after
     * viewPager has already been replaced. Removing before adding keeps PageListener from being
     * added twice to the same pager.
     */
    public void setViewPager(GiftBaseViewPager pager, boolean isCategoryPaged) {
        this.isCategoryPaged = isCategoryPaged;
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this.pageListener);
        }
        this.viewPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager.removeOnPageChangeListener(this.pageListener);
        this.viewPager.addOnPageChangeListener(this.pageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only currentPosition goes into the parcel, after the superclass state, and is read back in
     * that order.
     */
    static class SavedState extends BaseSavedState {
        int currentPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPosition = currentPosition;
        return savedState;
    }

    /**
     * Returns null for a negative index, a null list or an index past its end; the entry itself
     * may also be null.
     */
    public Category getSelectedCategory() {
        int index = selectedTab;
        if (index < 0) {
            return null;
        }
        if (categories != null && index < categories.size()) {
            return categories.get(selectedTab);
        }
        return null;
    }

    /**
     * With isClear false the categories are dropped and the strip scrolls back to the start; with
     * true they stay and the strip is only redrawn. Either way the selection is reset, so the next
     * page selection highlights again without sending giftSwitch.
     */
    public void reset(boolean isClear) {
        if (selectedTab >= 0 && selectedTab < tabViews.size()) {
            ViewHelper.setAlpha(tabViews.get(selectedTab).get("normal"), 1.0f);//选中tab 显示常态
            ViewHelper.setAlpha(tabViews.get(selectedTab).get("selected"), 0.0f);
        }
        if (pageListener != null) {
            pageListener.resetSelection();
        }
        if (!isClear) {
            this.categories = null;
            smoothScrollTo(0, 0);
        } else {
            invalidate();
        }
        tabPadding = 52;
        lastScrollTarget = 0;
    }
}
