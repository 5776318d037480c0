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
}
