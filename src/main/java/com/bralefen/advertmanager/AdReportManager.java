package com.bralefen.advertmanager;

import android.util.Log;

/**
 * Stand-in for the ad click reporting service (not in this build): each click on an ad (its
 * place, its index there, the signed-in user if any, and the ad's own parameters) is logged.
 */
public final class AdReportManager {

    public static final String openScreenPosition = AdConstant.openScreenPosition;
    public static final String cardPosition = AdConstant.cardPosition;
    public static final String indexBannerPosition = AdConstant.indexBannerPosition;

    private static final String TAG = "AdReportManager";
    private static final AdReportManager INSTANCE = new AdReportManager();

    public static AdReportManager getInstance() {
        return INSTANCE;
    }

    public void reportAdClick(String position, int index, String uid, String adParam) {
        Log.i(TAG, "ad click " + position + "#" + index + " uid=" + uid + " " + adParam);
    }
}
