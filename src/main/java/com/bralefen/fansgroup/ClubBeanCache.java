package com.bralefen.fansgroup;

import android.text.TextUtils;

import com.bralefen.bean.ClubBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The current user's fans group membership per anchor (anchor uid -> ClubBean), filled when a fans
 * group page loads and when the user levels up, read where the user's badge is drawn.
 */
public class ClubBeanCache {

    private static final ClubBeanCache INSTANCE = new ClubBeanCache();

    private final Map<String, ClubBean> clubs = new HashMap<>();

    public static ClubBeanCache getInstance() {
        return INSTANCE;
    }

    public synchronized ClubBean getClubBean(String anchorUid) {
        return TextUtils.isEmpty(anchorUid) ? null : clubs.get(anchorUid);
    }

    public synchronized void putClubBean(String anchorUid, ClubBean clubBean) {
        if (TextUtils.isEmpty(anchorUid)) {
            return;
        }
        if (clubBean == null) {
            clubs.remove(anchorUid);
        } else {
            clubs.put(anchorUid, clubBean);
        }
    }

    public synchronized void removeClubBean(String anchorUid) {
        if (!TextUtils.isEmpty(anchorUid)) {
            clubs.remove(anchorUid);
        }
    }

    public synchronized void clear() {
        clubs.clear();
    }
}
