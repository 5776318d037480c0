/*
 * Shows the backpack as pages with category tabs and passes lifecycle calls and receiver data to
 * the BackpackPanelManager it creates for itself. bindData fills pages, and the inline
 * PagerAdapter builds one BackpackPagerItemView for each page. The adapter records the live page
 * views in pageViews, which refreshCoolState walks to redraw the items' cool-down. Taps inside the
 * pages and page changes both go to the one selectListener. That listener should be set before
 * pages are built, because each page takes it when it is created. onResume loads the items when
 * needRefresh is set and starts the clock; onPause, onStop and onDestroyPanel stop it.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.detail.gift.views.BackpackSlidingTabStrip;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The backpack page of the gift panel: category tabs over pages of the user's items, the send bar
 * and the receiver picker. Its manager loads the items (BackpackPanelManager) and works the bar;
 * this view pages them, reports taps and page changes, and keeps the items' cool-down ticking
 * while it is resumed.
 */
public class BackpackPanelView extends RelativeLayout {

    /** Asked to open the search for another user to use an item for. */
    public interface BackpackShowSearchListener {
        void onShowSearch();
    }

    private final GiftBaseViewPager pager;
    private final BackpackSlidingTabStrip tabStrip;
    private final TextView extraTitleView;
    private final BackpackPanelManager manager;
    private final BackpackItemCoolHelper coolHelper;
    /**
     * One list of items for each pager page, in page order. bindData refills it and the adapter
     * reads it by position, so its size is the page count.
     */
    private final List<List<BackpackItem>> pages = new ArrayList<>();
    /**
     * The pages the pager holds now: each is added when built and removed when destroyed, so
     * refreshCoolState reaches only attached pages.
     */
    private final List<BackpackPagerItemView> pageViews = new ArrayList<>();
    private BackpackPanelManager.BackpackSelectListener selectListener;
    private BackpackData backpackData;
    /**
     * Starts true so the first onResume loads the items. onResume clears it, and only
     * setNeedRefresh(true) makes a later resume load again.
     */
    private boolean needRefresh = true;
    /**
     * Set only by destroy, before the manager is released.
     */
    private boolean released;

    public BackpackPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.backpack_panel_view, this);
        pager = findViewById(R.id.backpack_pager);
        tabStrip = findViewById(R.id.ku);
        extraTitleView = findViewById(R.id.backpack_extra_title);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page takes selectListener as it stands now. A page built before
                // setSelectListener keeps the old value until it is destroyed and built again.
                BackpackPagerItemView page = new BackpackPagerItemView(getContext());
                page.getRecyclerView().setSelectListener(selectListener);
                page.setItems(pages.get(position));
                container.addView(page);
                pageViews.add(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // Keeps pageViews matched to the attached pages; without it refreshCoolState would
                // go on redrawing pages already removed.
                pageViews.remove(object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE marks every page as gone. Each notifyDataSetChanged from bindData
                // therefore has the pager rebuild its pages from the new lists, rather than keep
                // pages that show old items.
                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        });
        pager.addOnPageChangeListener(new GiftBaseViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Passes the new page index and the page count, e.g. (1, 3) after a swipe to the
                // second of three pages.
                if (selectListener != null) {
                    selectListener.onPageChanged(position, pages.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Created after the views and the adapter are set up, since both take this view.
        coolHelper = new BackpackItemCoolHelper(this);
        manager = new BackpackPanelManager(this);
    }

    void setSelectListener(BackpackPanelManager.BackpackSelectListener listener) {
        selectListener = listener;
    }

    public void setEventSubject(GiftEventSubject subject) {
        manager.setEventSubject(subject);
    }

    /**
     * Pages the items (one page a category in landscape), marks again the item that was selected
     * before and returns it as found in the new data, or null.
     */
    BackpackItem bindData(BackpackData data, BackpackItem oldItem, boolean landscape) {
        backpackData = data;
        // Null data leaves pages and categories empty, so the pager shows nothing and the method
        // returns null.
        pages.clear();
        BackpackItem selected = null;
        List<Category> categories = data != null && data.category != null ? data.category : new ArrayList<>();
        if (data != null) {
            // In landscape each category becomes one page, whatever its item count; e.g. three
            // categories give three pages.
            if (landscape) {
                for (Category category : categories) {
                    pages.add(category.landBackpackItems);
                }
            } else {
                // In portrait the page split comes from the data's own portrait list, not from the
                // categories.
                pages.addAll(data.getPortBackpackItemList());
            }
            // Selection is restored over the categories' landscape lists in both orientations. An
            // item matches oldItem by equals, and if several match, the last one is returned.
            for (Category category : categories) {
                for (BackpackItem item : category.landBackpackItems) {
                    // Each item is given the start index of its category.
                    item.categoryStartIndex = category.startIndex;
                    item.setSelected(oldItem != null && oldItem.equals(item));
                    if (item.isSelected) {
                        selected = item;
                    }
                }
            }
        }
        // Rebuilds the pages (see getItemPosition) before the tab strip is pointed at the pager.
        pager.getAdapter().notifyDataSetChanged();
        tabStrip.setViewPager(pager, categories, landscape, 0);
        // Reports the current page and the new count even when the page index stayed the same,
        // since the count may have changed.
        if (selectListener != null) {
            selectListener.onPageChanged(pager.getCurrentItem(), pages.size());
        }
        return selected;
    }

    BackpackData getBackpackData() {
        return backpackData;
    }

    /** The cool-down clock the items are checked against. */
    BackpackItemCoolHelper getCurrentTime() {
        return coolHelper;
    }

    void refreshCoolState() {
        for (BackpackPagerItemView page : pageViews) {
            page.getRecyclerView().refresh();
        }
    }

    void setCurrentItem(int index) {
        // Indexes outside the current pages are ignored, e.g. 3 when only pages 0 to 2 exist.
        if (index >= 0 && index < pages.size()) {
            pager.setCurrentItem(index, false);
        }
    }

    /** The send bar's use button. */
    public View getUseButton() {
        return findViewById(R.id.ki);
    }

    boolean isReleased() {
        return released;
    }

    void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    void resetData() {
        // Empties the pages and tabs, then drops the manager's selection as well.
        bindData(null, null, false);
        manager.clearSelection();
    }

    public void reloadItems(boolean keepSelection) {
        // false drops the selection first, so the reload starts with nothing chosen; onRefresh
        // passes true and keeps it.
        if (!keepSelection) {
            manager.clearSelection();
        }
        manager.loadBackpackData();
    }

    public void onRefresh() {
        reloadItems(true);
    }

    /** Shown again: loads the items when asked to and starts the cool-down clock. */
    public void onResume() {
        if (needRefresh) {
            needRefresh = false;
            manager.loadBackpackData();
        }
        // The clock starts on every resume, whether or not a load was asked for.
        coolHelper.start();
    }

    public void onPause() {
        coolHelper.stop();
    }

    public void onStop() {
        coolHelper.stop();
        // Besides stopping the clock, has the manager reset its receiver view.
        manager.resetAuthorView();
    }

    public void onDestroyPanel() {
        coolHelper.stop();
        manager.release();
    }

    public void destroy() {
        // Flagged before the teardown, so isReleased already reports true while the manager
        // releases.
        released = true;
        onDestroyPanel();
    }

    public void setOnSearchClickListener(BackpackShowSearchListener listener) {
        manager.setShowSearchListener(listener);
    }

    /** The user picked in the search: items are used for them. */
    public void setProxyAuthor(AuchorBean author) {
        manager.setLiveAuthor(author);
    }

    public void setSelectionMap(HashMap<String, Boolean> selectionMap) {
        manager.updateAuthorStatusMap(selectionMap);
    }

    public void showMultipkData(AuchorBean author, MultipkGiftAuthorData data) {
        manager.setMultipkAuthorData(author, data);
    }

    public void showPkData(PKGiftAuthorData data) {
        manager.setPkAuthorData(data);
    }

    public void showProomData(AuchorBean author, ProomGiftAuthorData data) {
        manager.setProomAuthorData(author, data);
    }

    public void showToast(Context context, int messageId) {
        ToastUtils.showToast(context, messageId);
    }

    /** The extra line over the backpack (null hides it). */
    void setExtraTitle(GiftExtraTitleBean.ExtraItem item) {
        extraTitleView.setText(item != null ? item.text : "");
        extraTitleView.setVisibility(item != null ? VISIBLE : GONE);
    }
}
