package com.bralefen.fansgroup;

import com.bralefen.bean.ClubBean;

/**
 * The fans group state a live room needs while it is open: the user's membership in each anchor's
 * group (kept in ClubBeanCache) to show on the user's own messages. Cleared when the room closes.
 */
public class FansGroupManager {

    private static final FansGroupManager INSTANCE = new FansGroupManager();

    public static FansGroupManager getInstance() {
        return INSTANCE;
    }

    public ClubBean getClubInfo(String anchorUid) {
        return ClubBeanCache.getInstance().getClubBean(anchorUid);
    }

    /** The user's membership changed (e.g. a level-up notice). */
    public void updateClubInfo(String anchorUid, ClubBean clubBean) {
        ClubBeanCache.getInstance().putClubBean(anchorUid, clubBean);
    }

    public void destroy() {
        ClubBeanCache.getInstance().clear();
    }
}
