/*
 * Host callbacks used by WatchNoticeGroup: open a sender's user card, show a replayed world gift,
 * and read the current live id before a room jump.
 */
package com.bralefen.detail.refactor.livefeature.notice;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;

public interface WatchNoticeGroupListener {
    void showUserCard(String userId, String displayUid, String username, String coverUrl, AuchorBean bean);

    void showWorldGift(ChatGift gift);

    String getCurrentLiveId();
}
