package com.bralefen.bean.chat;

import com.bralefen.bean.ClubBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bossclub.BossClubInfo;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Type 14: the server's word on our own entry into the room: our rank and score in it, badges
 * and role. The room turns it into a join notice of our own.
 */
public class ChatJoinSelf extends BaseChatText {
    public long contribute_rank;
    public long contribute_score;
    public boolean isNewNoble;
    public boolean isBoss;
    public BossClubInfo bossClubInfo;
    public ClubBean club;
    public KnightBean knight;
    public String role_icon;
    public boolean is_room_admin;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        contribute_rank = jsonObject.optLong("contribute_rank");
        contribute_score = jsonObject.optLong("contribute_score");
        isNewNoble = jsonObject.optBoolean("isNewNoble");
        isBoss = jsonObject.optBoolean("isBoss");
        role_icon = jsonObject.optString("role_icon");
        is_room_admin = jsonObject.optBoolean("is_room_admin");
        bossClubInfo = fromJson(BossClubInfo.class, jsonObject.optJSONObject("bossClubInfo"));
        club = fromJson(ClubBean.class, jsonObject.optJSONObject("club"));
        knight = fromJson(KnightBean.class, jsonObject.optJSONObject("knight"));
        return true;
    }

    private static <T> T fromJson(Class<T> type, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return JSONUtils.fromJson(type, json.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
