/*
 * Turns gift panel events into updates of an ExpIndicatorContainer, tracking panel visibility, the
 * selected gift and a repeat count in a GiftExpData. Nothing is shown until CHECK_EXP_ENABLE or
 * SET_EXP_ENABLE_ANIMATE sets expEnabled; while it is false, selection, level refresh and send
 * updates all return early, though UNSELECT_GIFT still resets the container. Selecting a gift adds
 * its experience to the bar, and when the container reports its animation finished, the stored
 * gift is applied again. subscribe must run before any event arrives, and unsubscribe removes the
 * observer only from the last subject passed to subscribe.
 */
package com.bralefen.giftnew.manager.exp;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.data.GiftExpData;
import com.bralefen.giftnew.data.wrapper.WrapperGiftCustomRepeatData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftData;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

public class GiftExpIndicatorManager implements GiftEventObserver {

    private GiftEventSubject eventSubject;

    private ExpIndicatorContainer container;

    /**
     * Set directly by SET_EXP_ENABLE_ANIMATE or through the account checks in
     * setExpIndicatorEnabled; starts false.
     */
    private boolean expEnabled = false;

    /**
     * Replaced as a whole by resetData, which drops panel visibility, selection and repeat number
     * together.
     */
    private GiftExpData expData = new GiftExpData();

    public GiftExpIndicatorManager(ExpIndicatorContainer container) {
        this.container = container;
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case GIFT_VIEW_SHOWED:
                expData.giftViewShowed = true;
                break;
            case GIFT_VIEW_DISMISSED:
                expData.giftViewShowed = false;
                break;
            case SELECTED_GIFT:
                if (event.data instanceof GiftModel) {
                    selectGift((GiftModel) event.data);
                }
                break;
            case UNSELECT_GIFT:
                resetSelection();
                break;
            case SELECTED_CUSTOM_REPEAT_GIFT:
                if (event.data instanceof WrapperGiftCustomRepeatData) {
                    // Stored before selectGift so addExpForGift multiplies by it; it stays until
                    // resetSelection or resetData.
                    expData.repeatNumber = ((WrapperGiftCustomRepeatData) event.data).giftCustomRepeatBean.number;
                    selectGift(((WrapperGiftCustomRepeatData) event.data).selectGiftBean);
                }
                break;
            case CHECK_EXP_ENABLE:
                if (event.data instanceof Boolean) {
                    setExpIndicatorEnabled(((Boolean) event.data).booleanValue());
                }
                break;
            case SET_EXP_ENABLE_ANIMATE:
                if (event.data instanceof Boolean) {
                    expEnabled = ((Boolean) event.data).booleanValue();
                }
                break;
            case UPDATE_OBTAINED_EXP:
                updateObtainedExp();
                break;
            case SEND_GIFT_SUCCESS_UPDATE_EXP:
                if (event.data instanceof WrapperSendGiftData) {
                    updateExpOnSend(((WrapperSendGiftData) event.data).giftModel, ((WrapperSendGiftData) event.data).relative);
                }
                break;
            case OBTAINED_EXP_ANIMATE_FINISHED:
                // A null selection stops at selectGift's first check.
                selectGift(expData.selectedGift);
                break;
            case RESET_GIFT_DATA:
                resetData();
                break;
            default:
                break;
        }
    }

    private void selectGift(GiftModel giftBean) {
        // A gift with no descexp string carries no experience and is ignored.
        if (giftBean == null || giftBean.property == null || TextUtils.isEmpty(giftBean.property.descexp) || container == null) {
            return;
        }
        if (!expEnabled) {
            return;
        }
        // Stored only while enabled, so a later animation-end event replays only a gift that was
        // actually applied.
        expData.selectedGift = giftBean;
        addExpForGift(expData.repeatNumber, giftBean);
    }

    public void resetSelection() {
        expData.selectedGift = null;
        // 1 is the neutral multiplier used by addExpForGift.
        expData.repeatNumber = 1;
        if (container == null) {
            return;
        }
        container.resetIndicator();
    }
    
    
    private void addExpForGift(long multipleNum, GiftModel giftBean) {
        if (giftBean == null) {
            return;
        }
        if (multipleNum < 1) {
            // A zero or negative repeat count becomes 1.
            multipleNum = 1;
        }
        int quanmaiSize = giftBean.quanmaiSize;
        if (quanmaiSize <= 1){
            // A quanmaiSize of 1 or less counts as 1.
            quanmaiSize = 1;
        }
        // Example: repeat 2, descexp "15" and quanmaiSize 4 give 2 * (15 * 4) = 120; parseInt
        // throws on text that is not a number.
        long obtainedExp = multipleNum * (Integer.parseInt(giftBean.property.descexp) * quanmaiSize);
        container.addExp(obtainedExp);
        // The bar advances either way, but the gain text appears only while the gift panel is
        // marked as shown.
        if (expData.giftViewShowed) {
            container.showExpGain((int) obtainedExp);
        }
    }

    private void updateObtainedExp() {
        if (!expEnabled) {
            return;
        }
        if (container != null) {
            // Refreshes level and bar first, then switches the hint to distance mode.
            container.updateLevel();
            container.showDistanceToUpgrade();
        }
    }

    private void updateExpOnSend(GiftModel giftBean, JSONObject relative) {
        if (giftBean == null || relative == null) {
            return;
        }
        if (!expEnabled) {
            return;
        }
        if (container == null) {
            return;
        }
        // The container refreshes the text only if it is already in distance mode.
        container.onGiftSent(giftBean, relative);
    }


    private void resetData() {
        expData = new GiftExpData();
    }

    public void setExpIndicatorEnabled(boolean visible) {
        // The requested value is used only when ExpFacade has its config and level list and the
        // user has a token; otherwise expEnabled is false and the container is hidden.
        if (ExpFacade.getInstance().mExpConfig == null || ExpFacade.getInstance().mLevelList == null) {
            expEnabled = false;
        } else {
            if (!UserUtilsLite.hasToken()) {
                expEnabled = false;
            } else {
                expEnabled = visible;
            }
        }
        if (expEnabled) {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        } else {
            if (container != null) {
                // GONE removes the container from layout, while the popup manager uses INVISIBLE
                // for its view.
                container.setVisibility(View.GONE);
            }
        }
    }

    public void unsubscribe() {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
    }

    public void subscribe(GiftEventSubject eventSubject) {
        // Kept for unsubscribe even when null; a null subject is stored but nothing is observed.
        this.eventSubject = eventSubject;
        if (eventSubject != null) {
            eventSubject.addObserver(this);
        }
    }

}
