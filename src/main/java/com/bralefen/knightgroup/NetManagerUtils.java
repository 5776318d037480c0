package com.bralefen.knightgroup;

import com.bralefen.knightgroup.bean.GroupPrivilegeInfo;
import com.bralefen.knightgroup.bean.GroupRankInfo;
import com.bralefen.knightgroup.bean.KnightGroupMemberListBean;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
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

    /** The current user's club (clubInfo is null when the user has none) and own entry. */
    public static ModelRequest<KnightGroupMyClubInfo> buildMyClubInfoRequest() {
        return new ModelRequest<>(1, MY_CLUB_INFO);
    }

    public static void getMyClubInfo(ModelRequestListener<KnightGroupMyClubInfo> listener) {
        HttpClient.addRequest(new ModelRequest<>(1, MY_CLUB_INFO, listener));
    }

    public static void modifyAnnounce(String clubId, String announce, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SET_ANNOUNCE, listener);
        request.addPostParameter("club_id", clubId);
        request.addPostParameter("announce", announce);
        HttpClient.addRequest(request);
    }

    public static void setAutoApply(String clubId, boolean autoApply, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SET_AUTO_APPLY, listener);
        request.addPostParameter("club_id", clubId);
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
        request.addPostParameter("club_id", String.valueOf(clubId));
        HttpClient.addRequest(request);
    }

    public static void getKnightGroupMemberList(int clubId, int offset, int limit,
                                                ModelRequestListener<KnightGroupMemberListBean.MemberList> listener) {
        ModelRequest<KnightGroupMemberListBean.MemberList> request = new ModelRequest<>(1, MEMBER_LIST, listener);
        request.addPostParameter("club_id", String.valueOf(clubId));
        request.addPostParameter("offset", String.valueOf(offset));
        request.addPostParameter("limit", String.valueOf(limit));
        HttpClient.addRequest(request);
    }

    public static void getGroupPrivilegeById(int clubId, ModelRequestListener<GroupPrivilegeInfo> listener) {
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
        request.addPostParameter("club_id", clubId);
        request.addPostParameter("limit", limit);
        request.addPostParameter("rank_type", String.valueOf(rankType));
        request.addPostParameter("cycle", String.valueOf(cycle));
        HttpClient.addRequest(request);
    }
}
