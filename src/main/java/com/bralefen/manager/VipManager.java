/*
 * Tracks which live ids the user has shared as a comma-separated string in preferences, and wipes
 * that list at most once a day. addShareLiveId appends ids, isLiveIdNotShared looks them up, and
 * clearExpiredShareRecords empties the list once 24 hours have passed since the last wipe or when
 * no wipe time is stored.
 */
package com.bralefen.manager;

import android.text.TextUtils;

public class VipManager {

    private static VipManager sInstance;

    /**
     * Lazily creates the instance; it keeps no state of its own, because everything lives in
     * preferences.
     */
    public static VipManager getInstance() {
        if (sInstance == null) {
            sInstance = new VipManager();
        }
        return sInstance;
    }

    /**
     * 是否分享过这个liveid
     *
     * @return true未分享过，false已分享
     */
    public boolean isLiveIdNotShared(String liveId) {
        // Matches whole comma-separated entries only, so an id inside a longer stored id does not
        // count as shared.
        String vipShareLiveIds = PreferenceManagerLite.getString("VIP_SHARE_LIVEID");
        // For example, the stored ",12,345" becomes ",12,345,", so "34" is not found while "12"
        // is.
        return TextUtils.isEmpty(vipShareLiveIds) || !(vipShareLiveIds + ",").contains("," + liveId + ",");
    }

    public void clearExpiredShareRecords() {
        //大于1天就清除
        long lastTime = PreferenceManagerLite.getLong("VIP_CLEAR_TIME", 0L);
        long currentTime = System.currentTimeMillis();
        // A lastTime of 0 means no wipe has been recorded, so the first call always clears the
        // list and stamps the time.
        if (currentTime - lastTime >= 24 * 60 * 60 * 1000 || lastTime == 0) {
            PreferenceManagerLite.remove("VIP_SHARE_LIVEID");
            PreferenceManagerLite.setLong("VIP_CLEAR_TIME", currentTime);
        }
    }

    public void addShareLiveId(String liveId) {
        String vipShareLiveIds = PreferenceManagerLite.getString("VIP_SHARE_LIVEID");
        if (TextUtils.isEmpty(vipShareLiveIds)) {
            vipShareLiveIds = "";
        }
        StringBuffer stringBuffer = new StringBuffer(vipShareLiveIds);
        // Each append adds a leading comma: starting empty, then adding 12 and 34, stores
        // ",12,34", the layout isLiveIdNotShared expects. An id that is already present is
        // appended again.
        stringBuffer.append(",").append(liveId);
        PreferenceManagerLite.setString("VIP_SHARE_LIVEID", stringBuffer.toString());
    }
}
