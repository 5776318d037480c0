/*
 * Parses a follow notice in which one user follows another. The author comes from the root object.
 * The "follower" object's noble, club, equipment and VIP-club data are laid over that author. A
 * display span is then built from the merged author and the follower's knight data. The followed
 * user comes from "following", and the method succeeds only when both the author and the followed
 * user are parsed.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.VIPClubInfo;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户关注单个用户通知
 */
public class ChatFocus extends BaseChatText {

    public AuchorBean mFollowing;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            // The root object supplies the author; each follower value below replaces the author's
            // value only when it is non-null. For example, a follower without a club leaves the
            // author's own club in place.
            mAuthorBean = ChatJsonUtils.parseAuthorBean(jsonObject);
            JSONObject follower = jsonObject.optJSONObject("follower");
            if (follower != null) {
                AuchorBean bean = ChatJsonUtils.parseAuthorBean(follower);
                if (bean != null) {
                    NobleBean noble = bean.noble;
                    if (noble != null) {
                        mAuthorBean.noble = noble;
                    }

                    ClubBean club = bean.club;
                    if (club != null) {
                        mAuthorBean.club = club;
                    }

                    EquipmentsBean equipments = bean.equipments;
                    if (equipments != null) {
                        mAuthorBean.equipments = equipments;
                    }
                    VIPClubInfo vipClub = bean.vip_club;
                    if (vipClub != null) {
                        mAuthorBean.vip_club = vipClub;
                    }
                    SpanBean spanBean = new SpanBean();
                    // The span wrapper is created once and then reused, so each parse that reaches
                    // this point adds one more SpanBean to it.
                    if (mBaseSpannableImp == null) {
                        mBaseSpannableImp = SpanArrayWrapperBuilder.create();
                    }
                    // Key 66 always carries the merged author, while key 67 is set only when the
                    // follower carries knight data.
                    spanBean.setData(66, mAuthorBean);
                    KnightBean spanKnight = bean.spanKnight;
                    if (spanKnight != null) {
                        spanBean.setData(67, spanKnight);
                    }
                    mBaseSpannableImp.addSpanBean(spanBean);
                }
            }

            // The followed user is parsed on its own; a missing "following" leaves mFollowing
            // null, and that fails the check below.
            JSONObject following = jsonObject.optJSONObject("following");

            if (following != null) {
                mFollowing = ChatJsonUtils.parseAuthorBean(following);
            }
            if (mAuthorBean != null && mFollowing != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
