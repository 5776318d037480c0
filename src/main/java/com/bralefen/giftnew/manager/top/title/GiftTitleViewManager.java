/*
 * Observes gift events for one GiftTitleView and keeps the state behind it in a GiftTitleData: the
 * selected gift, the panel visibility, and the feed and author ids used when the title is tapped.
 * Selecting a gift hides the panel, then either asks GiftTitleManager for the title record or,
 * when the gift has no extra data, shows the plain name and description at once. Title results
 * come back as events and are shown only if they match the gift id that is still selected.
 */
package com.bralefen.giftnew.manager.top.title;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPictorialBean;
import com.bralefen.detail.gift.model.GiftPictorialTitleBean;
import com.bralefen.giftnew.data.GiftTitleData;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;

public class GiftTitleViewManager implements GiftEventObserver {
    private GiftTitleView titleView;
    private GiftEventSubject eventSubject;
    /**
     * Replaced whole by RESET_GIFT_DATA, which also clears the feed and author ids.
     */
    private GiftTitleData titleData = new GiftTitleData();

    public GiftTitleViewManager(GiftTitleView titleView) {
        this.titleView = titleView;
    }

    /**
     * Scrolls the description back to the top and applies the stored visibility; callers set
     * titleData.visibility first.
     */
    private void resetTitleView() {
        if (titleView != null) {
            titleView.scrollToTop();
        }
        if (titleData != null) {
            setViewVisibility(titleData.visibility);
        }
    }

    /**
     * A finishing Activity counts as detached, so late results are not bound to it.
     */
    private boolean isViewDetached() {
        if (titleView == null) {
            return true;
        }
        return titleView.isActivityFinishing();
    }

    private void requestTitleForGift(GiftModel gift) {
        final GiftTitleManager manager = GiftTitleManager.getInstance();
        // The event subject comes from the view, so results reach the same subject this manager
        // observes when it was attached through setEventSubject.
        manager.fetchTitle(gift.giftname, gift.giftid, gift.isTitleGift() ? "1" : "0", titleView.getEventSubject());
    }

    private void loadGiftTitle() {
        if (titleData != null && titleData.giftModel != null && titleView != null) {
            // getExtra decides whether a title record is fetched; without it the panel is bound
            // with a null record and shows only name, description and link.
            if (titleData.giftModel.getExtra()) {
                requestTitleForGift(titleData.giftModel);
            } else {
                clearTitle();
            }
        }
    }

    private void resetData() {
        titleData = new GiftTitleData();
    }

    private void setViewVisibility(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }

    /**
     * Marks the panel visible before binding; nothing happens without a selected gift.
     */
    private void showTitle(GiftPictorialTitleBean dataBean) {
        if (isViewDetached()) {
            return;
        }
        if (titleData != null && titleData.giftModel != null) {
            final String giftname = titleData.giftModel.giftname;
            final String desc = titleData.giftModel.getGiftDesc();
            final String link = titleData.giftModel.getGiftDescUrl();
            titleData.visibility = View.VISIBLE;
            applyTitle(dataBean, giftname, desc, link);
        }
    }

    private void applyTitle(GiftPictorialTitleBean dataBean, String giftname, String desc, String link) {
        if (titleView != null) {
            setViewVisibility(titleData.visibility);
            titleView.bindTitle(dataBean, giftname, desc, link);
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case SELECTED_GIFT_UPDATE_TOP:
                Object data = event.data;
                if (data instanceof GiftModel && data != null) {
                    GiftModel realGift = ((GiftModel) data).getRealGiftModel();
                    titleData.giftModel = realGift;
                    titleData.visibility = View.GONE;
                    resetTitleView();
                    // Lucky bag gifts skip loading, so their panel stays GONE.
                    if (!titleData.giftModel.isLuckyBagGift()) {
                        loadGiftTitle();
                    }
                }
                break;

            case UNSELECT_GIFT_UPDATE_TOP:
                titleData.giftModel = null;
                titleData.visibility = View.GONE;
                resetTitleView();
                break;

            case SHOW_GIFT_TITLE_DESC_PICTORIAL:
                data = event.data;
                if (data instanceof GiftPictorialTitleBean) {
                    GiftPictorialTitleBean bean = (GiftPictorialTitleBean) data;
                    // A response for a gift that is no longer selected is dropped, for example
                    // after switching quickly between gifts.
                    if (titleData.giftModel != null && TextUtils.equals(titleData.giftModel.giftid, bean.giftid)) {
                        showTitle(bean);
                    }
                }
                break;

            case UPDATE_GIFT_PICTORIAL:
                data = event.data;
                if (data instanceof GiftPictorialTitleBean) {
                    GiftPictorialTitleBean bean = (GiftPictorialTitleBean) data;
                    if (bean != null) {
                        // Only the collection part is rebound; the people row and description stay
                        // as they are.
                        updateCollection(bean.collection);
                    }
                }
                break;

            case HIDE_GIFT_VIEW:
                titleData.visibility = View.GONE;
                resetTitleView();
                break;

            case RESET_GIFT_DATA:
                resetData();
                break;

            case SET_FEED_ID:
                data = event.data;
                if (data instanceof String) {
                    titleData.feedId = (String) data;
                }
                break;

            case SET_LIVE_AUTHOR:
                data = event.data;
                if (data instanceof AuchorBean) {
                    titleData.authorId = ((AuchorBean) data).getUid();
                }
                break;
        }
    }

    /**
     * cancelRequest acts on the shared GiftTitleManager, so it stops the latest request no matter
     * who started it.
     */
    public void release() {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        final GiftTitleManager manager = GiftTitleManager.getInstance();
        manager.cancelRequest();
    }

    public GiftTitleData getTitleData() {
        return titleData;
    }

    /**
     * A null subject is stored, but no observer is registered.
     */
    public void attach(GiftEventSubject observable) {
        eventSubject = observable;
        if (observable != null) {
            observable.addObserver(this);
        }
    }

    public void clearTitle() {
        showTitle(null);
    }

    public void updateCollection(GiftPictorialBean collection) {
        if (titleView != null) {
            titleView.bindCollection(collection);
        }
    }
}
