/*
 * Builds and queues the knight group requests. Each method makes a ModelRequest for one fixed
 * endpoint URL, adds that endpoint's form fields as strings, and hands it to HttpClient, which
 * reports the answer to the caller's listener. No state is kept between calls. Club ids arrive as
 * int in some methods and as String in others; ints and booleans are turned into strings before
 * sending. The exception is buildMyClubInfoRequest, which returns its request without a listener
 * and without queuing it.
 */
package com.bralefen.knightgroup;

import com.bralefen.knightgroup.bean.GroupPrivilegeInfo;
import com.bralefen.knightgroup.bean.KnightApplyBean;
import com.bralefen.knightgroup.bean.GroupRankInfo;
import com.bralefen.knightgroup.bean.KnightGroupMemberListBean;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.knightgroup.bean.KnightGroupSettingsBean;
import com.bralefen.knightgroup.bean.KnightGroupToastBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

/**
 * The knight group (club) requests: the user's own club, the club settings an owner changes,
 * joining, members, privileges and ranks. All are POSTs to the Knight API.
 */
public class NetManagerUtils {

    /**
     * Declared first because every endpoint constant below is built from it, and Java rejects a
     * static initializer that reads a later static field. The host comes from HttpConstant, so all
     * endpoints follow that one value.
     */
    static final String BASE = "https://" + HttpConstant.HOST + "/Knight/";
    static final String MY_CLUB_INFO = BASE + "Club/getMyClubInfo?f=wuye_android";
    static final String SET_ANNOUNCE = BASE + "Club/setAnnounce?f=wuye_android";
    static final String SET_AUTO_APPLY = BASE + "Club/setAutoApply?f=wuye_android";
    static final String SET_JOIN_CONDITION = BASE + "Club/setJoinCondition?f=wuye_android";
    static final String SET_CLUB_NAME = BASE + "Club/setClubName?f=wuye_android";
    static final String APPLY_JOIN = BASE + "ClubMember/applyForAddKnight?f=wuye_android";
    static final String MEMBER_LIST = BASE + "ClubMember/getMemberList?f=wuye_android";
    static final String PRIVILEGE = BASE + "Club/getPrivilege?f=wuye_android";
    static final String RANK = BASE + "Club/getRank?f=wuye_android";
    static final String SETTINGS = BASE + "Club/getSettings?f=wuye_android";
    static final String DISSOLVE = BASE + "Club/dissolveClub?f=wuye_android";
    static final String QUIT = BASE + "ClubMember/quitClub?f=wuye_android";
    static final String SET_AVATAR = BASE + "Club/setClubIcon?f=wuye_android";
    static final String DEPUTY_LIST = BASE + "ClubMember/getDeputyBossList?f=wuye_android";
    static final String SET_DEPUTY = BASE + "ClubMember/setDeputyBoss?f=wuye_android";
    static final String TRANSFER = BASE + "Club/transferClub?f=wuye_android";
    static final String APPLY_LIST = BASE + "ClubMember/getApplyList?f=wuye_android";
    static final String DEAL_APPLY = BASE + "ClubMember/dealApply?f=wuye_android";
    static final String REMOVE_MEMBER = BASE + "ClubMember/removeMember?f=wuye_android";

    /** The current user's club (clubInfo is null when the user has none) and own entry. */
    public static ModelRequest<KnightGroupMyClubInfo> buildMyClubInfoRequest() {
        // Nothing is sent here: the caller must attach its own handling and queue the request with
        // HttpClient itself, unlike getMyClubInfo just below.
        return new ModelRequest<>(1, MY_CLUB_INFO);
    }

    public static void getMyClubInfo(ModelRequestListener<KnightGroupMyClubInfo> listener) {
        // Same endpoint as buildMyClubInfoRequest, but the listener is attached and the request is
        // queued at once, with no form fields.
        HttpClient.addRequest(new ModelRequest<>(1, MY_CLUB_INFO, listener));
    }

    public static void modifyAnnounce(String clubId, String announce, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SET_ANNOUNCE, listener);
        // Both strings go out exactly as given; nothing here trims or checks them.
        request.addPostParameter("club_id", clubId);
        request.addPostParameter("announce", announce);
        HttpClient.addRequest(request);
    }

    public static void setAutoApply(String clubId, boolean autoApply, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SET_AUTO_APPLY, listener);
        request.addPostParameter("club_id", clubId);
        // The flag becomes "1" for true and "0" for false.
        request.addPostParameter("auto_apply", autoApply ? "1" : "0");
        HttpClient.addRequest(request);
    }

    /** Who may join: a minimum user level, a minimum spend ("0" = none) and the apply button. */
    public static void setJoinCondition(String clubId, String levelHit, String consumeLimitHit, int applyButtonType,
                                        ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(1, SET_JOIN_CONDITION, listener);
        request.addPostParameter("club_id", clubId);
        request.addPostParameter("level_hit", levelHit);
        request.addPostParameter("consume_limit_hit", consumeLimitHit);
        // level_hit and consume_limit_hit are sent exactly as the caller formatted them. Only
        // applyButtonType is converted, so a value of 2 goes out as "2".
        request.addPostParameter("apply_button_type", String.valueOf(applyButtonType));
        HttpClient.addRequest(request);
    }

    public static void modifyClubName(String clubId, String name, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SET_CLUB_NAME, listener);
        request.addPostParameter("club_id", clubId);
        request.addPostParameter("club_name", name);
        HttpClient.addRequest(request);
    }

    public static void applyJoinGroup(int clubId, ModelRequestListener<KnightGroupToastBean> listener) {
        ModelRequest<KnightGroupToastBean> request = new ModelRequest<>(1, APPLY_JOIN, listener);
        // The int id is sent as its decimal string; for example, 1057 becomes "1057".
        request.addPostParameter("club_id", String.valueOf(clubId));
        HttpClient.addRequest(request);
    }

    public static void getKnightGroupMemberList(int clubId, int offset, int limit,
                                                ModelRequestListener<KnightGroupMemberListBean.MemberList> listener) {
        // The answer is parsed as the inner MemberList type, while getDeputyColonelList parses the
        // outer KnightGroupMemberListBean.
        ModelRequest<KnightGroupMemberListBean.MemberList> request = new ModelRequest<>(1, MEMBER_LIST, listener);
        request.addPostParameter("club_id", String.valueOf(clubId));
        // offset and limit are passed through unchecked, so zero or negative values reach the
        // server as written.
        request.addPostParameter("offset", String.valueOf(offset));
        request.addPostParameter("limit", String.valueOf(limit));
        HttpClient.addRequest(request);
    }

    public static void getGroupPrivilegeById(int clubId, ModelRequestListener<GroupPrivilegeInfo> listener) {
        // Same PRIVILEGE endpoint as getGroupPrivilege. This form names a club through club_id;
        // the other sends no fields.
        ModelRequest<GroupPrivilegeInfo> request = new ModelRequest<>(1, PRIVILEGE, listener);
        request.addPostParameter("club_id", String.valueOf(clubId));
        HttpClient.addRequest(request);
    }

    /** The privileges of the current user's own club. */
    public static void getGroupPrivilege(ModelRequestListener<GroupPrivilegeInfo> listener) {
        HttpClient.addRequest(new ModelRequest<>(1, PRIVILEGE, listener));
    }

    public static void getGroupRank(String clubId, String limit, int rankType, int cycle,
                                    ModelRequestListener<GroupRankInfo> listener) {
        ModelRequest<GroupRankInfo> request = new ModelRequest<>(1, RANK, listener);
        // The club id and limit are strings passed through unchanged. rankType and cycle are the
        // only values converted here.
        request.addPostParameter("club_id", clubId);
        request.addPostParameter("limit", limit);
        request.addPostParameter("rank_type", String.valueOf(rankType));
        request.addPostParameter("cycle", String.valueOf(cycle));
        HttpClient.addRequest(request);
    }

    /** The deputy colonels with their quota, and a page of the members who may become one. */
    public static void getDeputyColonelList(int clubId, int offset, int limit,
                                            ModelRequestListener<KnightGroupMemberListBean> listener) {
        ModelRequest<KnightGroupMemberListBean> request = new ModelRequest<>(1, DEPUTY_LIST, listener);
        request.addPostParameter("club_id", String.valueOf(clubId));
        request.addPostParameter("offset", String.valueOf(offset));
        request.addPostParameter("limit", String.valueOf(limit));
        HttpClient.addRequest(request);
    }

    /** Makes a member a deputy colonel (deputy true) or an ordinary member again. */
    public static void setDeputyColonel(int clubId, int memberUid, boolean deputy, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SET_DEPUTY, listener);
        request.addPostParameter("club_id", String.valueOf(clubId));
        request.addPostParameter("member_uid", String.valueOf(memberUid));
        // Here op is "1" to make a deputy and "0" to undo it. dealApply uses "2", not "0", for its
        // negative answer, so op codes are not shared between endpoints.
        request.addPostParameter("op", deputy ? "1" : "0");
        HttpClient.addRequest(request);
    }

    /** Hands the club over to a member, who becomes its colonel. */
    public static void transferClub(int clubId, int memberUid, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, TRANSFER, listener);
        // Only the club and the receiving member are sent; the current user's role is not checked
        // on this side.
        request.addPostParameter("club_id", String.valueOf(clubId));
        request.addPostParameter("member_uid", String.valueOf(memberUid));
        HttpClient.addRequest(request);
    }

    public static void getApplyList(int clubId, int offset, ModelRequestListener<KnightApplyBean> listener) {
        ModelRequest<KnightApplyBean> request = new ModelRequest<>(1, APPLY_LIST, listener);
        request.addPostParameter("club_id", String.valueOf(clubId));
        // Unlike the member and deputy lists, this request sends an offset but no limit, so the
        // page size is not chosen here.
        request.addPostParameter("offset", String.valueOf(offset));
        HttpClient.addRequest(request);
    }

    /** Answers an application: agree adds the applicant to the club, else it is refused. */
    public static void dealApply(int clubId, int applyUid, boolean agree, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, DEAL_APPLY, listener);
        request.addPostParameter("club_id", String.valueOf(clubId));
        request.addPostParameter("apply_uid", String.valueOf(applyUid));
        // agree sends "1" and a refusal sends "2".
        request.addPostParameter("op", agree ? "1" : "2");
        HttpClient.addRequest(request);
    }

    public static void removeMember(int clubId, int memberUid, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, REMOVE_MEMBER, listener);
        request.addPostParameter("club_id", String.valueOf(clubId));
        // Sends the same two fields as transferClub, but to the REMOVE_MEMBER endpoint.
        request.addPostParameter("member_uid", String.valueOf(memberUid));
        HttpClient.addRequest(request);
    }

    /** The settings of the current user's own club, with the user's role in it. */
    public static void getKnightGroupSettings(ModelRequestListener<KnightGroupSettingsBean> listener) {
        // Like getGroupPrivilege, this request carries no club_id.
        HttpClient.addRequest(new ModelRequest<>(1, SETTINGS, listener));
    }

    public static void dissolveKnightGroup(String clubId, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, DISSOLVE, listener);
        // The club id is taken as a String here and sent unchanged as the only field;
        // quitKnightGroup below does the same.
        request.addPostParameter("club_id", clubId);
        HttpClient.addRequest(request);
    }

    public static void quitKnightGroup(String clubId, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, QUIT, listener);
        request.addPostParameter("club_id", clubId);
        HttpClient.addRequest(request);
    }

    /** Sets the club's picture to an uploaded image's address. */
    public static void modifyKnightGroupAvatar(String clubId, String avatarUrl, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SET_AVATAR, listener);
        request.addPostParameter("club_id", clubId);
        // The address goes in the "icon" field. The image upload happens elsewhere and must finish
        // first, so that an address exists to send.
        request.addPostParameter("icon", avatarUrl);
        HttpClient.addRequest(request);
    }
}
