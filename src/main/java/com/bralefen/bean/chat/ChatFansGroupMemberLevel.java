/*
 * Parses a fans-group member level-up notice from a chat JSON message into notice settings, a
 * ClubBean and the sending author. The "contents" value is a JSON string that is parsed a second
 * time for the notice flag and text. The club block fills club identity from club.club and the
 * member's level and VIP data from club.mine. The result depends on the sender alone: the method
 * returns true only when "sender" yields a non-null author. The one other failure is a club block
 * that lacks its inner club object.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.ClubBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝团成员等级升级通知
 */
public class ChatFansGroupMemberLevel extends BaseChatText {

    public static final String TAG = "ChatFansGroupMemberLevel";
    public int show_notice;
    public String notice_text;
    public ClubBean mClubBean;


    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            // A malformed "contents" string is only logged, leaving show_notice at 0 and
            // notice_text null, and parsing goes on.
            String contents = jsonObject.optString("contents");
            if (!TextUtils.isEmpty(contents)) {
                try {
                    JSONObject contentObj = new JSONObject(contents);
                    show_notice = contentObj.optInt("show_notice");
                    notice_text = contentObj.optString("notice_text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 俱乐部信息
            JSONObject club = jsonObject.optJSONObject("club");
            if (club != null) {
                // Club data is nested as club.club. If the inner object is absent, the message
                // is not parsed.
                JSONObject clubInfo = club.optJSONObject("club");
                if (clubInfo == null) {
                    return false;
                }
                mClubBean = new ClubBean();
                mClubBean.club_name = clubInfo.optString("club_name");
                mClubBean.club_id = clubInfo.optString("club_id");
                mClubBean.anchor_uid = clubInfo.optString("anchor_uid");
                // 成员等级
                JSONObject mine = club.optJSONObject("mine");
                // Without "mine", member_level and the VIP fields are not set here, while club
                // name, id and anchor_uid are still filled.
                if (mine != null) {
                    mClubBean.member_level = mine.optInt("level");
                    if (mClubBean != null) {
                        mClubBean.vip_name = mine.optString("vip_name");
                        mClubBean.vip_position = mine.optInt("vip_position");
                        mClubBean.vip_user = mine.optBoolean("vip_user");
                    }
                }
            }


            // 成员
            JSONObject object = jsonObject.optJSONObject("sender");
            // Contents and club data stay on the object even when this returns false, so a missing
            // sender fails the whole message.
            if (object != null) {
                mAuthorBean = ChatJsonUtils.parseAuthorBean(object);
                if (mAuthorBean != null) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
