/*
 * Passes gift-sent events to an ExpNumberPopupView so it shows a floating experience amount, and
 * controls that view's visibility. The enabled flag follows the same rule as in
 * GiftExpIndicatorManager: CHECK_EXP_ENABLE requires ExpFacade's config and level list plus a user
 * token, while SET_EXP_ENABLE_ANIMATE sets it directly. On ACTIVITY_DESTROY it removes itself from
 * the subject it last subscribed to.
 */
package com.bralefen.giftnew.manager.exp;

import android.view.View;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.data.GiftExpData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftData;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

public class GiftExpNumberPopupManager implements GiftEventObserver {

    private ExpNumberPopupView view;

    private GiftEventSubject eventSubject;

    /**
     * Starts false, so no popup appears until one of the two enable events arrives.
     */
    private boolean enabled = false;

    public GiftExpNumberPopupManager(ExpNumberPopupView view) {
        new GiftExpData();
        this.view = view;
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case ACTIVITY_DESTROY:
                // The subject reference stays in place, so calling subscribe again adds this
                // observer back.
                unsubscribe();
                break;
            case SEND_GIFT_SUCCESS_UPDATE_EXP:
                if (event.data instanceof WrapperSendGiftData) {
                    showExpNumber(((WrapperSendGiftData) event.data).giftModel, ((WrapperSendGiftData) event.data).relative);
                }
                break;
            case CHECK_EXP_ENABLE:
                if (event.data instanceof Boolean) {
                    setPopupVisible(((Boolean) event.data).booleanValue());
                }
                break;
            case SET_EXP_ENABLE_ANIMATE:
                if (event.data instanceof Boolean) {
                    enabled = ((Boolean) event.data).booleanValue();
                }
                break;
            case RESET_GIFT_DATA:
                resetData();
                break;
            default:
                break;
        }
    }

    public void unsubscribe() {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
    }

    public void subscribe(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        if (eventSubject != null) {
            eventSubject.addObserver(this);
        }
    }

    private void showExpNumber(GiftModel giftBean, JSONObject relative) {
        if (giftBean == null || relative == null) {
            return;
        }
        // A disabled popup ignores sent gifts even if the view is still visible.
        if (!enabled) {
            return;
        }
        if (view == null) {
            return;
        }

        // The view works out the amount itself from descexp, quanmaiSize and any customRepeat
        // number in relative.
        view.showGiftExp(giftBean, relative);

    }

    private void resetData() {
        new GiftExpData();
    }

    private void setPopupVisible(boolean visible) {
        // The requested value is used only when ExpFacade has its config and level list and the
        // user has a token; otherwise the popup is disabled.
        if (ExpFacade.getInstance().mExpConfig == null || ExpFacade.getInstance().mLevelList == null) {
            enabled = false;
        } else {
            if (!UserUtilsLite.hasToken()) {
                enabled = false;
            } else {
                enabled = visible;
            }
        }
        if (enabled) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view != null) {
                // While INVISIBLE, isShown is false, so ExpNumberPopupView.showNumber drops any
                // new label.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
