package com.bralefen.virtualimage.listener;

import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;

public interface IVirtualMallOnClickListener {
    void onItemClick(VirtualMallItemInfo itemInfo, boolean isShowWear);

    void onDismiss();

    void onRefresh();

    void onLoadState(boolean isFirstView);

    void onCancel();

    void onWearToggle(boolean allWears);

    void onGoodsClick(VirtualGoodsInfo goodinfo, boolean isShowWear);

    void onPurchaseResult(boolean success, int errInfo, String appMsg);

    /**
     * The cart's purchase or gift went through; giveMode is true for a gift to the anchor. The
     * success dialogs' buttons follow. A screen that shows no cart ignores them.
     */
    default void onPurchaseSuccess(boolean giveMode) {
    }

    default void onPurchaseSuccessConfirm() {
    }

    default void onGiveSuccessPositive() {
    }

    default void onGiveSuccessNegative() {
    }
}
