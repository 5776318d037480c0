package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.i.IJoinQuit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user came into (type 10, 193) or left (16) the room. The sender is the user; where they came
 * from (join_from / new_join_from), their room role and the labels shown beside the notice ride
 * along.
 */
public class ChatJoinQuit extends BaseChatText implements IJoinQuit {
    public String joinFrom;
    public String NewJoinFrom;
    public boolean is_room_admin;
    /** Channel the user came through, shown on a fission join. */
    public String channelTag;
    public int watches;
    public UserEntryLabel userEntryLabel;
    public TouristUserLabel mTouristUserLabel;
    /** The join's settings as JSON text: who brought the user in (uid, name), when someone did. */
    public String settings;

    /** A label the room's owner sees beside the join notice. */
    public static class UserEntryLabel {
        public String label;
    }

    /** A visitor's label: the owner (userid) sees authorLabel, everyone else userLabel. */
    public static class TouristUserLabel {
        public String nickname;
        public String userid;
        public String authorLabel;
        public String userLabel;
    }

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            JSONObject sender = jsonObject.optJSONObject("sender");
            mAuthorBean = ChatJsonUtils.parseAuthorBean(sender != null ? sender : jsonObject);
        } catch (JSONException e) {
            return false;
        }
        joinFrom = jsonObject.optString("join_from");
        NewJoinFrom = jsonObject.optString("new_join_from");
        is_room_admin = jsonObject.optBoolean("is_room_admin");
        channelTag = jsonObject.optString("channel_tag");
        watches = jsonObject.optInt("watches");
        settings = jsonObject.optString("settings");
        JSONObject entry = jsonObject.optJSONObject("user_entry_label");
        if (entry != null) {
            userEntryLabel = new UserEntryLabel();
            userEntryLabel.label = entry.optString("label");
        }
        JSONObject tourist = jsonObject.optJSONObject("tourist_user_label");
        if (tourist != null) {
            mTouristUserLabel = new TouristUserLabel();
            mTouristUserLabel.nickname = tourist.optString("nickname");
            mTouristUserLabel.userid = tourist.optString("userid");
            mTouristUserLabel.authorLabel = tourist.optString("author_label");
            mTouristUserLabel.userLabel = tourist.optString("user_label");
        }
        return mAuthorBean != null;
    }

    @Override
    public AuchorBean getAuchorBean() {
        return mAuthorBean;
    }

    @Override
    public int getWatches() {
        return watches;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    @Override
    public String getRelateid() {
        return mRelateId;
    }
}
