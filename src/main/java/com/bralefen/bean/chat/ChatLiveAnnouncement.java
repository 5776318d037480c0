/*
 * Parses a live announcement message. Only type 119 is accepted, and success means an announcement
 * could be parsed; its liveid, when not empty, replaces the message's roomId.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.gift.notice.announcement.LiveAnnouncement;

import org.json.JSONObject;

public class ChatLiveAnnouncement extends BaseChatText {
    public LiveAnnouncement liveAnnouncement;
    public int position;

    @Override
    protected boolean parse(JSONObject obj) {
        // Any other type returns false without reading the JSON.
        if (type == 119) {
            liveAnnouncement = ChatJsonUtils.parseLiveAnnouncement(obj);
            if (liveAnnouncement != null) {
                if (!TextUtils.isEmpty(liveAnnouncement.liveid)) {
                    this.roomId = liveAnnouncement.liveid;
                }
                return true;
            }
        }
        return false;
    }
}
