/*
 * Builds a vertical gift panel that inflates one of two layouts depending on
 * GiftViewPlatFromState.currentPlatform and links a GiftViewPager to a GiftTabView, a dot
 * indicator, a title header and an ExpIndicatorContainer, while a GiftPanelManager created in init
 * handles the data, tips and timers. bindData stores the GiftListBean, resets both page listeners
 * and pushes the categories to the tab view and the pager. setPlatform decides which listener
 * follows page changes: platforms 4, 21 and 24 attach categoryPageListener to the pager directly,
 * and every other platform routes tabPageListener and a title click listener through the tab view.
 * Both listeners map a page to a Category, update the manager's selected category, save
 * category.indicatorIndex, set the dots and clear that category's tips. selectGift and
 * selectWishGift find a gift in giftList, mark it selected and move the pager to its page.
 */
package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.giftnew.manager.exp.ExpIndicatorContainer;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.ViewPagerDotIndicator;
import com.qihoo.qchatkit.R;

import java.util.List;

import org.json.JSONObject;

public class GiftPanelView extends LinearLayout implements WeakHandler.IHandler {

    private GiftTabView tabView;
    private GiftViewPager viewPager;
    private TextView titleView;
    private View headerView;
    /**
     * Last non-null list passed to bindData; it is read by both page listeners, by
     * getCategoryIndex and by the gift searches. A null bindData leaves it unchanged.
     */
    private GiftListBean giftList;
    private ViewPagerDotIndicator dotIndicator;
    private GiftPanelManager panelManager;
    /**
     * Read from the gift_indicator_radius dimension in init and passed halved and doubled to the
     * dot indicator's setDotSize.
     */
    private int indicatorRadius;
    /**
     * Set by setPlatform and setFullScreen; while true, setDotIndicator always hides the dots and
     * getCategoryIndex returns the page unchanged.
     */
    private boolean fullScreen;
    /**
     * Starts at 1 until setPlatform runs, and selects the branches in updateTabTitle,
     * initFirstCategoryIndicator and getCurrentItemView.
     */
    private int platform = 1;
    private ExpIndicatorContainer expIndicator;

    /**
     * Bound to the main looper and served by handleMessage; tabPageListener posts message 123 to
     * it, and release removes any pending one.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    /**
     * Keeps the last page it handled; Integer.MIN_VALUE means none since the last reset, so the
     * next selection always runs fully and does not deselect the pager.
     */
    private static abstract class GiftOnPageChangeListener implements GiftBaseViewPager.OnPageChangeListener {
        int currentPage = Integer.MIN_VALUE;

        public void reset() {
            this.currentPage = Integer.MIN_VALUE;
        }

        public int getCurrentPage() {
            return currentPage;
        }
    }

    private GiftOnPageChangeListener categoryPageListener = new GiftOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Repeating the same page is skipped, but page 0 is always reprocessed, so direct
            // onPageSelected(0) calls from updateTabSelection and selectGift still refresh the
            // category and dots.
            if (currentPage == position && position != 0) {
                return;
            }
            if (giftList != null && giftList.category != null) {
                // Page to category lookup: with categories spanning pages 0..2 and 3..5, page 4
                // returns the second category's position; in full screen the page number itself is
                // used as the index.
                int categoryIndex = getCategoryIndex(position);
                // Guards the get below, because getCategoryIndex in full screen can return a page
                // number larger than the last category index.
                if (categoryIndex < giftList.category.size()) {
                    Category category = giftList.category.get(categoryIndex);
                    if (category != null) {
                        panelManager.updateSelectCategory(category);

                        // Page relative to the category's first page, e.g. page 4 with startIndex
                        // 3 gives 1, which becomes the current dot and is remembered for tab
                        // clicks.
                        int selectPage = position - category.startIndex;
                        category.indicatorIndex = selectPage;
                        setDotIndicator(selectPage, category.size);

                        if (giftList != null) {
                            giftList.removeCategoryTips(category.category_id);
                        }
                        EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), category.category_id, String.valueOf(category.indicatorIndex));
                    }
                }
            }
            // The pager is deselected only on a move to a different page after an earlier one, so
            // the first selection after a reset keeps the current selection.
            if (viewPager != null && currentPage != position) {
                if (currentPage != Integer.MIN_VALUE) {
                    viewPager.updateSelection(false);
                }
            }
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private GiftOnPageChangeListener tabPageListener = new GiftOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (currentPage == position && position != 0) {
                return;
            }
            // The page is remembered only when the tab view reports a selected category; otherwise
            // the sentinel is restored so the next call runs even for the same page.
            boolean isSave = false;
            Category category = tabView.getSelectedCategory();
            if (category != null) {
                isSave = true;
                panelManager.updateSelectCategory(category);

                int selectPage = position - category.startIndex;
                category.indicatorIndex = selectPage;
                setDotIndicator(selectPage, category.size);

                if (giftList != null) {
                    giftList.removeCategoryTips(category.category_id);
                    // Unlike the category listener, this path also asks the manager to refresh its
                    // new-gift tips after clearing this category's tip.
                    panelManager.updateNewTips();
                }
                EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), category.category_id, String.valueOf(category.indicatorIndex));
            }
            if (viewPager != null) {
                if (currentPage != position && currentPage != Integer.MIN_VALUE) {
                    viewPager.updateSelection(false);
                }
                // Debounce: any pending refresh is dropped and a new one is posted 600 ms later
                // carrying the page, so a quick run of swipes ends in a single refreshItemAt for
                // the last page.
                handler.removeMessages(123);
                Message message = Message.obtain();
                message.what = 123;
                message.obj = position;
                handler.sendMessageDelayed(message, 600);
            }
            // isSave decides whether this page is kept or the sentinel is restored, so the next
            // call for the same page is not skipped.
            if (isSave) {
                currentPage = position;
            } else {
                currentPage = Integer.MIN_VALUE;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public GiftPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only platforms 4 and 24 set the dots right after binding, using page 0 and the first
     * category's page count; other platforms get their dots from the listeners.
     */
    private void initFirstCategoryIndicator(List<Category> categoryList, int mPlatform) {
        if (mPlatform == 24 || mPlatform == 4) {
            if (categoryList != null && categoryList.size() > 0) {
                Category category = categoryList.get(0);
                if (category != null) {
                    setDotIndicator(0, category.size);
                }
            }
        }
    }

    /**
     * When GiftBaseCache enables it for the platform, the tab title becomes the name of the last
     * category; nothing happens without a bound list or with an empty category list.
     */
    private void updateTabTitle(int platform) {
        if (GiftBaseCache.isShowLastCategoryTitle(platform)) {
            if (giftList == null) {
                return;
            } else {
                if (giftList.category != null && giftList.category.size() > 0) {
                    Category category = giftList.category.get(giftList.category.size() - 1);
                    if (category != null && tabView != null) {
                        tabView.setTabTitle(category.name);
                    }
                }
            }
        }
    }

    /**
     * Dots are hidden in full screen and for categories with zero or one page; for example size 3
     * and position 1 shows three dots with the second one current.
     */
    private void setDotIndicator(int position, int size) {
        if (dotIndicator != null) {
            if (fullScreen) {
                dotIndicator.setVisibility(GONE);
            } else if (size > 1) {
                dotIndicator.setCurrentPosition(position, size);
                dotIndicator.setVisibility(VISIBLE);
            } else {
                dotIndicator.setVisibility(GONE);
            }
        }
    }

    /**
     * Finds all child views before creating the GiftPanelManager, which receives this view;
     * setDotIndicator(0, 0) starts with the dots hidden.
     */
    private void init(Context context) {
        indicatorRadius = context.getResources().getDimensionPixelSize(R.dimen.gift_indicator_radius);
        // The layout is chosen from the static currentPlatform when the view is built, so a later
        // change of that value or of setPlatform does not re-inflate.
        if (GiftViewPlatFromState.currentPlatform == 4) {
            LayoutInflater.from(context).inflate(com.ixvavan.kuaiya.R.layout.yb, this);
        } else {
            LayoutInflater.from(context).inflate(com.ixvavan.kuaiya.R.layout.wg, this);
        }
        setOrientation(LinearLayout.VERTICAL);
        viewPager = (GiftViewPager) findViewById(com.ixvavan.kuaiya.R.id.axh);
        viewPager.setFlatMode(false);
        LinearLayout layout = (LinearLayout) findViewById(com.ixvavan.kuaiya.R.id.aup);
        headerView = findViewById(com.ixvavan.kuaiya.R.id.axs);
        titleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.axr);
        tabView = (GiftTabView) findViewById(com.ixvavan.kuaiya.R.id.axu);
        dotIndicator = (ViewPagerDotIndicator) findViewById(com.ixvavan.kuaiya.R.id.bdd);
        dotIndicator.setDotSize(indicatorRadius / 2, indicatorRadius * 2);
        setDotIndicator(0, 0);
        expIndicator = (ExpIndicatorContainer) findViewById(com.ixvavan.kuaiya.R.id.ajr);
        // A tap on the title asks the manager to open the backpack.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelManager != null) {
                    panelManager.openBackpack();
                }
            }
        });
        panelManager = new GiftPanelManager(this);
    }

    /**
     * Fallback tab choice used by selectGift when no gift can be selected; on platform 21 and on
     * unlisted platforms categoryPageListener is also run for page 0 so the category, dots and
     * tips match the first tab.
     */
    private void updateTabSelection(int mPlatform, String categoryID, String wishDataGiftId) {
        if (tabView == null) {
            return;
        }
        switch (mPlatform) {
            case 1:
            case 15:
                // 首个分类为 WishData 时选中第二个标签
                boolean isSelectWishData = false;
                if (giftList != null && giftList.category != null && giftList.category.size() > 0) {
                    Category wishDataCategory = giftList.category.get(0);
                    if (wishDataCategory != null && TextUtils.equals(wishDataCategory.categoryName, "WishData")) {
                        isSelectWishData = true;
                    }
                }

                // For example, with categories [WishData, Hot] on platform 1 the second tab (index
                // 1) is selected instead of the WishData tab.
                tabView.selectTab(isSelectWishData ? 1 : 0);
                break;
            case 17:
            case 20:
            case 25:
            case 27:
                tabView.selectTab(0);
                break;
            case 21:
                tabView.selectTab(0);
                categoryPageListener.onPageSelected(0);
                break;
            default:
                tabView.selectTab(0);
                categoryPageListener.onPageSelected(0);
                break;
        }
    }

    /**
     * Only hands the callback to the manager, which handles the gift-list request and its result.
     */
    public void requestGiftList(GiftManagerCache.GetGiftListBeanCallBack callback) {
        if (panelManager == null) {
            return;
        }
        panelManager.setGiftListCallBack(callback);
    }

    /**
     * The listener goes to the pager, which raises the GiftSelectListener events declared at the
     * end of this class.
     */
    public void setGiftSelectListener(GiftSelectListener mGiftSelectListener) {
        if (viewPager != null) {
            viewPager.setSelectListener(mGiftSelectListener);
        }
    }

    public void setAnchorBean(AuchorBean mAuchorBean) {
        viewPager.setAnchor(mAuchorBean);
    }

    public void setTabTitle(String cateName) {
        tabView.setTabTitle(cateName);
    }

    public void scrollToSavedPage() {
        int scrollTo = 0;
        // Scrolls to the page the tab listener last saw. After a reset that value is
        // Integer.MIN_VALUE, and page 0 is used instead.
        if (tabPageListener != null && tabPageListener.getCurrentPage() != Integer.MIN_VALUE) {
            scrollTo = tabPageListener.getCurrentPage();
        }
        if (viewPager != null) {
            viewPager.refreshItemAt(scrollTo);
        }
    }

    /**
     * Fields are set before setFullScreen so that the tab view rebuilds its categories for the new
     * platform and mode.
     */
    public void setPlatform(int p, boolean isFull) {
        fullScreen = isFull;
        platform = p;
        viewPager.setGiftSource(platform);
        setFullScreen(isFull);

        switch (p) {
            // These platforms listen on the pager itself and hide both the title header and the
            // exp indicator; only platform 4 switches the dots to indicator type 1.
            case 4:
            case 21:
            case 24:
                if (p == 4) {
                    dotIndicator.setIndicatorType(1);
                }
                viewPager.setOnPageChangeListener(categoryPageListener);
                viewPager.setVisibility(VISIBLE);
                tabView.setPlatform(p, isFull);
                tabView.setViewPager(viewPager, isFull);
                setFullScreen(isFull);
                setTitleVisible(false);
                setIndicatorContainerVisible(false);
                break;
            // Other platforms get page changes through the tab view, show the title, and show the
            // exp indicator only outside full screen.
            default:
                tabView.setPlatform(p, isFull);
                viewPager.setVisibility(VISIBLE);
                tabView.setViewPager(viewPager, isFull);
                tabView.setOnPageChangeListener(tabPageListener);
                tabView.setOnTitleItemClickListener(tabClickListener);
                setFullScreen(isFull);
                setTitleVisible(true);
                setIndicatorContainerVisible(fullScreen ? false : true);
                break;
        }
    }

    /**
     * Resume, pause and stop only forward to the manager: showing the panel, starting the
     * free-gift timer and stopping it.
     */
    public void resumePanel() {
        if (panelManager != null) {
            panelManager.showGiftPanel();
        }
    }

    public void setTitleVisible(boolean show) {
        if (titleView != null) {
            titleView.setVisibility(show ? VISIBLE : GONE);
        }
        if (headerView != null) {
            headerView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setIndicatorContainerVisible(boolean show) {
        expIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void pausePanel() {
        if (panelManager != null) {
            panelManager.startFreeGiftTimer();
        }
    }

    public void stopPanel() {
        if (panelManager != null) {
            panelManager.stopFreeGiftTimer();
        }
    }

    /**
     * Switches the pager's flat mode and, when a list is bound, resends the categories to the tab
     * view so its tabs match the new mode.
     */
    public synchronized void setFullScreen(boolean full) {
        fullScreen = full;
        viewPager.setFlatMode(full);
        if (giftList != null && giftList.category != null) {
            tabView.setCategories(giftList.category, platform);
        }
    }

    public void refreshViewPager() {
        viewPager.refreshCurrentItem();
    }

    /**
     * On a tab click the pager is deselected and the dots are restored from the indicatorIndex the
     * listeners saved, so a returning category shows its last page; page "0" is still reported to
     * statistics.
     */
    private GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener tabClickListener = new GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener() {
        @Override
        public void onTitleItemClick(int position) {
            viewPager.updateSelection(false);
            viewPager.setVisibility(VISIBLE);
            Category category = tabView.getSelectedCategory();
            if (category != null) {
                panelManager.updateSelectCategory(category);
                setDotIndicator(category.indicatorIndex, category.size);
                if (giftList != null) {
                    giftList.removeCategoryTips(category.category_id);
                    panelManager.updateNewTips();
                }
                EventAgentWrapper.clickGiftCate(BaseApplication.getContext(), category.category_id);
                EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), category.category_id, "0");
            }
        }
    };

    /**
     * Order matters: the listeners are reset before new categories reach the tab view and the
     * pager, so the first page event on the new data is not skipped as a repeat.
     */
    public void bindData(GiftListBean giftList, boolean fullScreen) {
        LivingLog.logDebug("bundleData", "bundleData---适配数据--platform==" + platform);
        if (giftList != null) {
            this.giftList = giftList;
            HostSpecifiedGiftListFilter.INSTANCE.applyToCurrent();
            resetPageListeners();
            setFullScreen(fullScreen);
            viewPager.setCategories(this.giftList.category);
            updateTabTitle(platform);
            initFirstCategoryIndicator(this.giftList.category, platform);
        } else {
            viewPager.setCategories(null);
        }
    }

    public void resetPageListeners() {
        if (tabPageListener != null) {
            tabPageListener.reset();
        }
        if (categoryPageListener != null) {
            categoryPageListener.reset();
        }
    }

    /**
     * Only message 123 is handled, and the page is refreshed only while this view is shown on
     * screen.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 123) {
            int index = (int) msg.obj;
            if (isShown() && viewPager != null) {
                viewPager.refreshItemAt(index);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * The same subject is shared by the manager and the exp indicator.
     */
    public void setEventSubject(GiftEventSubject subject) {
        if (panelManager != null) {
            panelManager.setEventSubject(subject);
        }
        expIndicator.setEventSubject(subject);
    }

    public boolean hasGiftNewTips() {
        return giftList != null && giftList.showGiftNewTips();
    }

    /**
     * Platforms 21 and 24 always give null; every other platform gives the pager's selected item
     * view while the pager is visible.
     */
    public View getCurrentItemView() {
        switch (platform) {
            case 1:
            case 4:
            case 15:
            case 17:
            case 20:
            case 25:
            case 27:
                return viewPager.getVisibility() == VISIBLE ? viewPager.getSelectedItemView() : null;
            case 21:
            case 24:
                return null;
            default:
                return viewPager.getVisibility() == VISIBLE ? viewPager.getSelectedItemView() : null;
        }
    }

    /**
     * Null when the pager is hidden or has no selected item view.
     */
    public GiftModel getCurrentGiftModel() {
        if (viewPager.getVisibility() == VISIBLE) {
            GiftBaseItemView baseItemView = viewPager.getSelectedItemView();
            if (baseItemView != null) {
                return baseItemView.getGiftModel();
            }
        }
        return null;
    }

    private void logWish(String msg) {
    }

    /**
     * Finds the first gift that matches the non-empty id and/or name; if both are empty it returns
     * at once. The platform argument, not the field, picks the cached default gift and is passed
     * on to selectGift.
     */
    public void selectWishGift(String giftId, String giftName, int categoryType, int payType, int platform) {
        logWish("***WishGift:giftId:" + giftId + " giftName:" + giftName);
        if (TextUtils.isEmpty(giftId) && TextUtils.isEmpty(giftName)) {
            return;
        }
        GiftListBean giftListBean = getGiftList();
        logWish("***WishGift:CategoryPrintStart");
        if (giftListBean != null && giftListBean.category != null && !giftListBean.category.isEmpty()) {
            GiftModel wishGift = null;
            String wishCategoryId = "";
            String currentDefaultGiftId = "";
            JSONObject wishData = GiftManagerCache.getInstance().getSelectedGiftInfo(platform);
            if (wishData != null) {
                currentDefaultGiftId = wishData.optString("giftID");
            }
            List<Category> categoryList = giftListBean.category;
            // Categories are scanned in list order, and the scan stops after the first category
            // that holds a match.
            for (Category category : categoryList) {
                if (category == null) {
                    continue;
                }
                List<GiftModel> giftModels = category.giftModels;
                if (giftModels == null || giftModels.isEmpty()) {
                    continue;
                }
                logWish("***WishGift:CategoryName:" + category.name + " :CategoryId:" + category.category_id);
                //筛选支付方式
                switch (payType) {
                    case -1:
                        //不筛选支付类型
                        logWish("***WishGift:不筛选支付类型");
                        break;
                    case 0:
                        if (category.category_type == 2) {
                            logWish("***WishGift:贝壳礼物类");
                            continue;
                        }
                        break;
                    case 1:
                        if (category.category_type != 2) {
                            logWish("***WishGift:非贝壳支付类");
                            continue;
                        }
                        break;
                    default:
                        continue;
                }
                //筛选礼物类型
                switch (categoryType) {
                    case -1:
                        //不筛选礼物类型
                        break;
                    default:
                        if (category.category_type != categoryType) {
                            continue;
                        }
                        break;
                }
                List<GiftModel> models = category.giftModels;
                for (GiftModel giftModel : models) {
                    if (giftModel == null) {
                        continue;
                    }
                    // The cached default gift is deselected in every category scanned, including
                    // gifts that do not match.
                    if (TextUtils.equals(giftModel.giftid, currentDefaultGiftId)) {
                        giftModel.setSelected(false);
                    }
                    logWish("******WishGift:GiftName:" + giftModel.giftname + " :GiftId:" + giftModel.giftid);
                    if (!TextUtils.isEmpty(giftId) && !TextUtils.equals(giftModel.giftid, giftId)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(giftName) && !TextUtils.equals(giftModel.giftname, giftName)) {
                        continue;
                    }
                    // The inner loop keeps scanning after a match, but only the first match and
                    // its category id are kept.
                    if (wishGift == null) {
                        wishGift = giftModel;
                        wishCategoryId = category.category_id;
                    }
                }
                if (wishGift != null) {
                    break;
                }
            }

            // With no match, empty ids are passed on so selectGift falls through to the default
            // tab choice.
            if (wishGift == null) {
                selectGift("", "", platform);
                return;
            }
            logWish("***WishGift:CategoryPrintEnd:wishGift:" + wishGift);
            selectGift(wishGift.giftid, wishCategoryId, platform);
        }
    }

    /**
     * Does nothing while selection is disabled; show turns it back on. A non-empty id and category
     * id and a logged-in user are all needed, or the default tab choice runs instead.
     */
    public void selectGift(String giftId, String giftCategoryId, int giftPlatform) {
        if (!enabled) {
            return;
        }
        if (!TextUtils.isEmpty(giftId) && !TextUtils.isEmpty(giftCategoryId)) {
            if (UserUtilsLite.isLogin()) {
                GiftListBean giftListBean = getGiftList();
                if (giftListBean != null) {
                    List<Category> categoryList = giftListBean.category;
                    if (categoryList != null && !categoryList.isEmpty()) {
                        for (int i = 0; i < categoryList.size(); i++) {
                            Category category = categoryList.get(i);
                            if (category == null) {
                                continue;
                            }
                            boolean sameCategoryId = TextUtils.equals(category.category_id, giftCategoryId);
                            // The category must both match by id and hold the gift in
                            // mGiftModelMap; the previous selectedModel is cleared only when it is
                            // a different object.
                            boolean containsGiftId = category.mGiftModelMap.containsKey(giftId);
                            if (sameCategoryId && containsGiftId) {
                                GiftModel giftModel = category.mGiftModelMap.get(giftId);
                                if (giftModel != null) {
                                    giftModel.setSelected(true);
                                    if (selectedModel != null && giftModel != selectedModel) {
                                        selectedModel.setSelected(false);
                                    }
                                    selectedModel = giftModel;
                                }
                                // Landscape uses the category's position and portrait uses the
                                // gift's pageIndex, e.g. pageIndex 5 gives page 5; a WishData
                                // category in portrait uses its startIndex.
                                int giftPage = DisplayUtils.isLandscape() ?
                                        category.position :
                                        (category.mGiftModelMap.get(giftId).pageIndex);
                                if (TextUtils.equals(category.categoryName, "WishData")) {
                                    giftPage = DisplayUtils.isLandscape() ? category.position : category.startIndex;
                                }
                                viewPager.setCurrentItem(giftPage, true);
                                // For page 0 the listener for this platform is called directly,
                                // the category listener for flat or paged category platforms and
                                // the tab listener otherwise.
                                if (giftPage == 0) {
                                    if (GiftBaseCache.isFlatCategoryPlatform(giftPlatform) || GiftBaseCache.isPagedCategoryPlatform(giftPlatform)) {
                                        categoryPageListener.onPageSelected(giftPage);
                                    } else {
                                        tabPageListener.onPageSelected(giftPage);
                                    }
                                }
                                return;
                            }
                        }
                        // Reached when no category held the gift, so the default tab choice runs.
                        updateTabSelection(giftPlatform, giftCategoryId, giftId);
                    }
                }
            } else {
                updateTabSelection(giftPlatform, giftCategoryId, giftId);
            }
        } else {
            updateTabSelection(giftPlatform, giftCategoryId, giftId);
        }
    }

    public void setCategory(String category) {
        viewPager.updateCurrentItemText(category);
    }

    public GiftListBean getGiftList() {
        return giftList;
    }

    /**
     * The model that selectGift last marked selected, cleared again when another gift is selected;
     * release drops it.
     */
    private GiftModel selectedModel = null;

    /**
     * Restores the pager selection, resets the tabs without animation, stops the exp animation and
     * turns gift selection back on.
     */
    public void show() {
        viewPager.updateSelection(true);
        tabView.reset(false);
        expIndicator.stopAnimation();
        setSelectEnabled(true);
    }

    /**
     * A page beyond every category's range gives the last index, e.g. page 9 with two categories
     * gives 1, and an empty list gives 0; in full screen or without a list the page is returned as
     * is.
     */
    public int getCategoryIndex(int giftPage) {
        if (!fullScreen && giftList != null && giftList.category != null) {
            for (Category category : giftList.category) {
                if (giftPage <= category.endIndex && giftPage >= category.startIndex) {
                    return category.position;
                }
            }
            giftPage = giftList.category.size() > 0 ? (giftList.category.size() - 1) : 0;
        }
        return giftPage;
    }

    /**
     * Gate for selectGift, changed by setSelectEnabled and turned on again by show.
     */
    private boolean enabled = true;

    public void resetTabs(boolean animate) {
        viewPager.updateSelection(false);
        tabView.reset(animate);
    }

    public void resetViewPager() {
        if (viewPager != null) {
            viewPager.refreshAdapter();
        }
    }

    /**
     * Unsubscribes the exp indicator, releases the manager, resets tabs and pager, and removes a
     * pending message 123 so no refresh runs after release.
     */
    public void release() {
        if (expIndicator != null) {
            expIndicator.unsubscribe();
        }
        if (panelManager != null) {
            panelManager.release();
        }
        resetTabs(false);
        if (viewPager != null) {
            viewPager.reset();
        }
        selectedModel = null;
        if (handler != null) {
            handler.removeMessages(123);
        }
    }

    public void setSelectEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Jumps to page 0 without animation, and only when the pager is on a different page.
     */
    public void scrollToFirstPage() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Callbacks the pager raises through setGiftSelectListener when a gift is selected, deselected
     * or when the selection is cleared.
     */
    public interface GiftSelectListener {
        void onGiftSelected(GiftModel gift);

        void onGiftDeselected(GiftModel gift);

        void onSelectionCleared();
    }
}
