/*
 * Shows gift categories as swipeable pages, in one of two modes chosen by setFlatMode, which also
 * installs the adapter. In flat mode each category is one page showing its giftModels. Otherwise
 * each category owns the page range startIndex..endIndex, and each page shows one chunk of
 * giftPortModels. The inner adapter builds pages on demand and keeps pages removed by destroyItem
 * in a queue for reuse. It also tracks the primary page in mCurrentItemView, which
 * updateSelection, updateCurrentItemText, refreshCurrentItem and reset act on. setCategories,
 * reset and refreshAdapter all go through notifyDataSetChanged, which forces every current page to
 * be rebuilt.
 */
package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

/**
 * 礼物ViewPager
 */
public class GiftViewPager extends GiftBaseViewPager {

    private Context mContext;


    /**
     * Pages removed by destroyItem wait here and are reused by instantiateItem in first-in
     * first-out order, so a new page is built only when the queue is empty; setCategories(null)
     * and reset empty it.
     */
    private Queue<GiftPagerItemView> mRecycledViews = new ArrayDeque<>();
    private List<Category> mCategories = new ArrayList<>();
    private boolean mFlatMode;
    private AuchorBean mAnchor;
    private int mGiftSource;
    private GiftPagerItemView mCurrentItemView;
    private GiftPanelView.GiftSelectListener mSelectListener = null;
    /**
     * Maps a page position to the view last instantiated for it; entries stay after the page is
     * destroyed and are overwritten when that position is built again, and refreshItemAt looks
     * pages up here.
     */
    private HashMap<Integer, GiftPagerItemView> mItemViews = new HashMap<>();

    private PagerAdapter mAdapter = new PagerAdapter() {

        // Set to the page count by notifyDataSetChanged; while it is above zero, each
        // getItemPosition call uses one unit and reports POSITION_NONE, so the pager drops and
        // re-creates its existing pages instead of keeping stale ones.
        private int pendingResetCount = 0;

        @Override
        public void destroyItem(View container, int position, Object object) {
            GiftPagerItemView itemView = (GiftPagerItemView) object;
            ((GiftBaseViewPager) container).removeView(itemView);
            mRecycledViews.add(itemView);
        }

        @Override
        public int getCount() {
            if (mCategories == null) {
                return 0;
            }
            // In flat mode each category is one page; otherwise the count comes from the last
            // category's endIndex alone, so categories must be ordered by range. Example: last
            // category spans 3 to 7, giving 8 pages.
            if (mFlatMode) {
                return mCategories.size();
            } else {
                int size = mCategories.size();
                if (size == 0) {
                    return size;
                }
                Category category = mCategories.get(size - 1);
                if (category != null) {
                    return category.endIndex + 1;
                } else {
                    return 0;
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingResetCount > 0) {
                pendingResetCount--;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title when the mapped category index is past the end of the list.
            if (mCategories != null  && mCategories.size() > getCategoryPosition(position)) {
                return mCategories.get(getCategoryPosition(position)).name;
            }
            return "";
        }

        @Override
        public Object instantiateItem(View container, int position) {
            GiftPagerItemView itemView;
            // Only newly built pages get match-parent layout params; recycled pages keep the
            // params and state they already had.
            if (mRecycledViews.isEmpty()) {
                itemView = new GiftPagerItemView(mContext);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                itemView.setLayoutParams(layoutParams);
            } else {
                itemView = mRecycledViews.poll();
            }
            if (mAnchor != null) {
                itemView.setAnchor(mAnchor);
            }

            itemView.setPlatform(mGiftSource);
            itemView.setTag(position);

            // Example in paged mode: a category with startIndex 3 serves page 4 as chunk index 1,
            // so giftPortModels.get(1) is shown. An index outside the chunk list skips
            // setGiftList, so a recycled page keeps the list it held before.
            int categoryPosition = getCategoryPosition(position);
            if(mCategories != null && categoryPosition < mCategories.size()){
                Category category = mCategories.get(categoryPosition);
                if (null != category) {
                    itemView.setSpanCount(category.category_type);
                    itemView.setHeaderVisible(mFlatMode);

                    if(TextUtils.equals(category.categoryName, "WishData")){
                        itemView.setLoadingVisible(false);
                        itemView.setLoadErrorVisible(false);
                    }else{
                        itemView.setLoadingVisible(false);
                        itemView.setLoadErrorVisible(false);
                    }

                    // Flat mode enables refresh and shows the header, and the page shows the whole
                    // category; paged mode disables refresh and hides the header.
                    if (mFlatMode) {
                        itemView.setRefreshEnabled(true);
                        itemView.setGiftList(mCategories.get(position).giftModels);
                    } else {
                        itemView.setRefreshEnabled(false);
                        int index = position - category.startIndex;
                        if (index < category.giftPortModels.size() && index >= 0) {
                            itemView.setGiftList(category.giftPortModels.get(index));
                        }
                    }
                }
            }
            // Every page receives the same mItemViewListener object, so getSelectedItemView reads
            // one shared slot whatever page is current.
            mItemViews.put(position, itemView);
            itemView.setGiftSelectListener(mSelectListener);
            itemView.setOnGiftItemViewListener(mItemViewListener);
            ((GiftBaseViewPager) container).addView(itemView);

            return itemView;
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is captured before the super call because the super call triggers the
            // getItemPosition queries that use it up.
            pendingResetCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the current page without calling the superclass implementation.
            mCurrentItemView = (GiftPagerItemView) object;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    @Override
    public void setCurrentItem(int state) {
        super.setCurrentItem(state);
    }

    @Override
    public void setCurrentItem(int position, boolean finish) {
        super.setCurrentItem(position, finish);

    }

    public interface OnGiftItemViewListener {
        void setItemView(GiftBaseItemView view);
        GiftBaseItemView getItemView();
    }
    /**
     * Holds a single item view reference, null until setItemView is called.
     */
    public class MyOnGiftItemViewListener implements OnGiftItemViewListener {


        GiftBaseItemView mItemView;

        @Override
        public void setItemView(GiftBaseItemView view) {
            this.mItemView = view;
        }
        
        @Override
        public GiftBaseItemView getItemView() {
            return mItemView;
        }
    }


    public OnGiftItemViewListener mItemViewListener = new MyOnGiftItemViewListener();



    public GiftViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Disables over-scroll glow on every API level above GINGERBREAD.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }


    /**
     * Null drops the recycled pages and empties the current list in place; a non-null list is
     * stored by reference, not copied. Either way all child views are removed and every page is
     * rebuilt.
     */
    public void setCategories(List<Category> categories) {
        if (categories == null) {
            mRecycledViews.clear();
            if(mCategories != null){
                mCategories.clear();
            }
        } else {
            mCategories = categories;
        }
        removeAllViews();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * In paged mode, returns the position field of the first category whose startIndex..endIndex
     * holds the position; callers use this as an index into mCategories. An unmatched position
     * maps to the last index, or 0 for an empty list. Example: ranges 0-2 and 3-7, position 5
     * gives the second category's position. In flat mode, or with a null list, the position is
     * returned unchanged.
     */
    public int getCategoryPosition(int position) {
        if (!mFlatMode && mCategories != null) {
            for (Category category : mCategories) {
                if (category != null && position <= category.endIndex && position >= category.startIndex) {
                    return category.position;
                }
            }
            return mCategories.size() > 0 ? mCategories.size() - 1: 0;
        }
        return position;
    }

    /**
     * Selection is cleared first, while mCurrentItemView is still set. Nulling mCategories makes
     * getCount return 0, so the final notify removes every page.
     */
    public void reset() {
        updateSelection(false);
        if (mRecycledViews != null) {
            mRecycledViews.clear();
        }
        mItemViews.clear();

        if (mCurrentItemView != null) {
            mCurrentItemView.clearList();
        }
        mAnchor = null;
        mCategories = null;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public GiftBaseItemView getSelectedItemView() {
        if(mItemViewListener != null){
            return mItemViewListener.getItemView();
        }
        return null;
    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    public void updateCurrentItemText(String category) {
        if (mCurrentItemView != null) {
            mCurrentItemView.selectCategory(category);
        }
    }

    public void refreshItemAt(int index) {
        GiftPagerItemView itemView = mItemViews.get(index);
        if (itemView != null) {
            itemView.updateLongClickTags();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // At position 0 with no child pages, touches are neither intercepted nor handled.
        // Exceptions thrown by the superclass are printed, and the event is reported as not
        // consumed.
        if (0 == getCurrentItem() && 0 == getChildCount()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same guard and exception handling as onInterceptTouchEvent.
        if (0 == getCurrentItem() && 0 == getChildCount()) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The flag goes straight to setLoadMoreEnabled on the current page; onSelectionCleared fires
     * even when no page is current.
     */
    public void updateSelection(boolean hide) {
        if (mCurrentItemView != null) {
            mCurrentItemView.setLoadMoreEnabled(hide);
        }
        if (mSelectListener != null) {
            mSelectListener.onSelectionCleared();
        }
    }

    public void setSelectListener(GiftPanelView.GiftSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * The adapter is installed only here, so the pager shows no pages until this runs; calling it
     * again re-installs the same adapter under the new mode.
     */
    public void setFlatMode(boolean flatMode) {
        mFlatMode = flatMode;
        setAdapter(mAdapter);
    }

    /**
     * Only pages instantiated after this call receive the anchor; pages already built keep theirs
     * until rebuilt.
     */
    public void setAnchor(AuchorBean anchor) {
        mAnchor = anchor;
    }

    public void setGiftSource(int giftSource) {
        mGiftSource = giftSource;
    }

    public void refreshCurrentItem() {
        if (mCurrentItemView != null) {
            mCurrentItemView.reset();
        }
    }

}
