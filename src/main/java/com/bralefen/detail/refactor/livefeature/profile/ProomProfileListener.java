package com.bralefen.detail.refactor.livefeature.profile;

import com.bralefen.bean.AuchorBean;

/**
 * A party room shows its own profile cards (with its seats and roles): the room's profile group
 * hands each card to it.
 */
public interface ProomProfileListener {
    void showProfileCard(String uid, String displayUid, String name, String relateId, AuchorBean hostAuthor, boolean needGiftReport);
}
