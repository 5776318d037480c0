package com.bralefen.link;

import com.bralefen.me.SettingActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.user.UserUtils;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.IParser;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

import java.util.List;

/**
 * The server calls of linking (an anchor bringing another anchor or a viewer into the live) and
 * of linked PKs: apply/invite/accept/kick, the stream switch, the anchor's "refuse invitations"
 * setting and the lists of anchors to invite. Every call is a POST whose answer goes to the
 * listener given.
 */
public class LinkNetUtils {
    static final String LINK = "https://" + HttpConstant.HOST + "/link/";
    static final String LINK_PK = "https://" + HttpConstant.HOST + "/linkPk/";

    private static <T extends BaseBean> HttpTask post(String url, Class<T> cls, ModelRequestListener<T> listener, Object... params) {
        ModelRequest<T> request = new ModelRequest<>(1, url, listener);
        request.setTargetClass(cls);
        for (int i = 0; i + 1 < params.length; i += 2) {
            Object value = params[i + 1];
            request.addPostParameter((String) params[i], value == null ? "" : String.valueOf(value));
        }
        return HttpClient.addRequest(request);
    }

    private static String join(List<String> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    // ---- links of a live ----

    /** The anchor lets a viewer's link application through. */
    public static HttpTask confirmApply(String applyId, String sn, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "confirmApply", BaseBean.class, listener, "applyid", applyId, "sn", sn);
    }

    /** The anchor of liveId invites the anchor uid (live guestLiveId) to link; linkType "apply" or "invite". */
    public static HttpTask inviteLink(String liveId, String uid, String guestLiveId, String linkType, ModelRequestListener<com.prinono.zego.bean.InviteLinkBean> listener) {
        return post(LINK + "invite", com.prinono.zego.bean.InviteLinkBean.class, listener,
                "liveid", liveId, "uid", uid, "guest_liveid", guestLiveId, "linktype", linkType);
    }

    /** Ends the link of the guest uid. */
    public static HttpTask kickLink(String uid, String linkId, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "kick", BaseBean.class, listener, "uid", uid, "linkid", linkId);
    }

    public static HttpTask acceptInvite(String inviteId, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "acceptInvite", BaseBean.class, listener, "inviteid", inviteId);
    }

    public static HttpTask rejectInvite(String inviteId, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "rejectInvite", BaseBean.class, listener, "inviteid", inviteId);
    }

    public static HttpTask cancelInvite(String inviteId, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "cancelInvite", BaseBean.class, listener, "inviteid", inviteId);
    }

    /** The invited side confirms, with its stream sn. */
    public static HttpTask confirmInvite(String inviteId, String sn, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "confirmInvite", BaseBean.class, listener, "inviteid", inviteId, "sn", sn);
    }

    public static HttpTask cancelApply(String applyId, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "cancelApply", BaseBean.class, listener, "applyid", applyId);
    }

    /** Whether viewers of the live may apply to link. */
    public static HttpTask allowLink(String liveId, boolean allow, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "allow", BaseBean.class, listener, "liveid", liveId, "allow", allow ? "Y" : "N");
    }

    /** Switches the stream sn of the room to the linked (mixed) one ("Y") or back ("N"); fec asks for error correction. */
    public static HttpTask switchStream(String sn, String roomId, String apply, boolean fec, ModelRequestListener<BaseBean> listener) {
        return post(LINK + "switchStream", BaseBean.class, listener, "sn", sn, "roomid", roomId, "apply", apply, "fec", fec ? "Y" : "N");
    }

    /** The anchors one may link with: the user's friends from offset; pkMode the kind of PK asked for. */
    public static HttpTask requestFriends(String roomId, int offset, boolean pkInvite, int pkMode, ModelRequestListener<com.prinono.zego.bean.FriendsLinkBean> listener) {
        return post(LINK + "friends", com.prinono.zego.bean.FriendsLinkBean.class, listener,
                "roomid", roomId, "offset", offset, "pk", pkInvite ? "Y" : "N", "pk_mode", pkMode);
    }

    /** The anchors the server recommends for a PK, paged by offset and by the fresh ones' offset. */
    public static HttpTask requestRecommendList(String linkId, int offset, int freshOffset, int pkMode, ModelRequestListener<com.prinono.zego.bean.RecLinkBean> listener) {
        return post(LINK + "recommend", com.prinono.zego.bean.RecLinkBean.class, listener,
                "linkid", linkId, "offset", offset, "fresh_offset", freshOffset, "pk_mode", pkMode);
    }

    /** The anchors now live, for a PK invitation. */
    public static HttpTask requestLiveList(String linkId, int offset, int pkMode, ModelRequestListener<com.prinono.zego.bean.RecLinkBean> listener) {
        return post(LINK + "lives", com.prinono.zego.bean.RecLinkBean.class, listener,
                "linkid", linkId, "offset", offset, "pk_mode", pkMode);
    }

    /** The links and applications of the room. */
    public static HttpTask requestLinkList(String roomId, ModelRequestListener<com.prinono.zego.bean.ListLinkBean> listener) {
        return post(LINK + "list", com.prinono.zego.bean.ListLinkBean.class, listener, "roomid", roomId);
    }

    // ---- the anchor's "refuse link invitations" setting ----

    /** Stores the setting; a failure hands back the value it had before. */
    public static HttpTask setRefuseInviteStatus(final boolean reject, final SettingActivity.OnRefuseInviteStatusListener listener) {
        return post(LINK + "setRefuseInvite", BaseBean.class, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (listener != null) {
                    listener.onStatusChanged(reject);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                UserUtils.setRejectLinkInvite(!reject);
                if (listener != null) {
                    listener.onSetFailed(!reject);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
                UserUtils.setRejectLinkInvite(reject);
            }
        }, "reject", reject ? "Y" : "N");
    }

    /** Reads the setting from the server (data.reject), keeps it and tells the listener. */
    public static HttpTask queryRefuseInviteStatus(final SettingActivity.OnRefuseInviteStatusListener listener) {
        JsonRequest request = new JsonRequest(0, LINK + "getRefuseInvite", new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                boolean reject = "Y".equalsIgnoreCase(data.optString("reject")) || data.optInt("reject", 0) == 1;
                UserUtils.setRejectLinkInvite(reject);
                if (listener != null) {
                    listener.onStatusChanged(reject);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
            }
        });
        return HttpClient.addRequest(request);
    }

    // ---- linked PK ----

    public static HttpTask getPkInfo(String liveId, ModelRequestListener<com.prinono.zego.bean.LinkPkGetPkInfoBeanWraper> listener) {
        return post(LINK_PK + "getPkInfo", com.prinono.zego.bean.LinkPkGetPkInfoBeanWraper.class, listener, "liveid", liveId);
    }

    /** The invited anchor (uid) answers the PK invitation pkId of inviterUid in live liveId. */
    public static HttpTask sendPkInviteReply(String pkId, String inviterUid, String uid, String liveId, ModelRequestListener<BaseBean> listener) {
        return post(LINK_PK + "inviteReply", BaseBean.class, listener, "pkid", pkId, "inviter_uid", inviterUid, "uid", uid, "liveid", liveId);
    }

    public static HttpTask reportPkEnd(String pkId, String inviterUid, String uid, ModelRequestListener<BaseBean> listener) {
        return post(LINK_PK + "reportEnd", BaseBean.class, listener, "pkid", pkId, "inviter_uid", inviterUid, "uid", uid);
    }

    /** Ends the PK pkId. */
    public static HttpTask requestPkEnd(String pkId, ModelRequestListener<BaseBean> listener) {
        return post(LINK_PK + "end", BaseBean.class, listener, "pkid", pkId);
    }

    /**
     * Starts a PK of the anchor uid in liveId with the anchors uids (audios: those taking part by
     * voice only): its mode, rounds, punishment seconds and most players, and what was picked in the
     * invitation.
     */
    public static HttpTask requestStartPk(PKCompetitionInviteInfo inviteInfo, String liveId, String uid, List<String> audios, List<String> uids,
                                          int mode, int roundCount, int punishTime, int maxNum, ModelRequestListener<com.prinono.zego.bean.LinkPkStartBean> listener) {
        return post(LINK_PK + "start", com.prinono.zego.bean.LinkPkStartBean.class, listener,
                "liveid", liveId, "uid", uid, "uids", join(uids), "audios", join(audios), "mode", mode,
                "round", roundCount, "punish_time", punishTime, "max_num", maxNum,
                "type", inviteInfo == null ? "" : inviteInfo.type, "sub_type", inviteInfo == null ? "" : inviteInfo.subType,
                "topic", inviteInfo == null ? "" : inviteInfo.topic, "punish", inviteInfo == null ? "" : inviteInfo.punish);
    }

    /** A page of PK awards of one kind from offset. */
    public static HttpTask requestPkAwardList(ModelRequestListener<com.prinono.zego.lianmaipk.bean.PKAwardBean> listener, String offset, int awardType) {
        ModelAdapterRequest<com.prinono.zego.lianmaipk.bean.PKAwardBean> request = new ModelAdapterRequest<>(1, LINK_PK + "awardList", listener,
                new IParser<com.prinono.zego.lianmaipk.bean.PKAwardBean>() {
                    @Override
                    public com.prinono.zego.lianmaipk.bean.PKAwardBean parse(JSONObject json) {
                        return json == null ? null : JSONUtils.fromJson(com.prinono.zego.lianmaipk.bean.PKAwardBean.class, json.toString());
                    }
                });
        request.addPostParameter("offset", offset == null ? "" : offset);
        request.addPostParameter("type", String.valueOf(awardType));
        return HttpClient.addRequest(request);
    }
}
