/*
 * Background thread started by updateAllGifts. It seeds local versions, then requests server
 * versions and hands the answer to GiftVersionCheckCallBack together with a GiftUpdateAllCallBack.
 */
package com.bralefen.detail.gift;

import com.didiglobal.booster.instrument.ShadowThread;

class GiftUpdateAllThread extends Thread {
    final String reqPos;
    final GiftBaseCache cache;

    GiftUpdateAllThread(GiftBaseCache giftBaseCache, String name, String reqPos) {
        super(ShadowThread.makeThreadName(name, "\u200bcom.bralefen.detail.gift.GiftBaseCache$2"));
        this.cache = giftBaseCache;
        this.reqPos = reqPos;
    }

    @Override
    public void run() {
        // Must come first so the version request carries a built localVersionJson.
        this.cache.initLocalVersions();
        GiftBaseCache.GiftUpdateCallBack callBack = new GiftUpdateAllCallBack(this);
        this.cache.requestGiftVersions(this.reqPos, new GiftVersionCheckCallBack(this, callBack));
    }
}
