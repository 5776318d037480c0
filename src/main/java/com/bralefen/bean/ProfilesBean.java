/*
 * Holds a user's privacy and notification options from JSON, mostly as raw strings such as "Y" or
 * "N" under their serialized keys, and turns them into booleans or a small integer code through
 * getters. The getters differ in how they read a missing value. Some treat null as on and others
 * as off, so each getter's default is part of what callers rely on. The object can pass between
 * Android components as a Parcelable: the base class's state goes first, then a fixed run of
 * string fields that the Parcel constructor reads back in the same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

/**
 * 存储用户隐私信息
 */
public class ProfilesBean extends BaseBean {
    /**
     * Flags here are read by case-insensitive comparison against "Y", so "y" and "Y" mean the same
     * to every getter that uses equalsIgnoreCase.
     */
    @SerializedName("option_dnd")
    public String optionDnd;

    @SerializedName("option_recommend")
    public String optionUseRecommend;

    @SerializedName("reject_link_invite")
    public String rejectLinkInvite;

    @SerializedName("allowLink")
    public String allowLink;

    @SerializedName("im_individual")
    public int im_individual;

    @SerializedName("rejectSayHi")
    public String rejectSayHi;

    @SerializedName("option_follow")
    public String optionFollow;

    @SerializedName("option_notice")
    public String optionNotice;//系统通知

    @SerializedName("option_reply")
    public String optionReply;

    @SerializedName("option_pengpeng_follow")
    public String optionPengpengFollow;

    @SerializedName("top_banner_silence_im_followed")
    public String optionBannerImFollowed;

    @SerializedName("top_banner_silence_im_gift")
    public String optionBannerImGift;

    @SerializedName("top_banner_silence")
    public String optionBanner;

    //学生认证
    @SerializedName("option_student")
    public String optionStudent;


    /**
     * 不再接收用户新私信通知
     */
    @SerializedName("option_followed_sixin")
    public String optionFollowedSiXin;

    //是否接收官方消息
    @SerializedName("option_message")
    public String optionOfficial;

    //是否屏蔽私信
    @SerializedName("option_sixin")
    public String optionSiXin;

    //是否屏蔽艾特
    @SerializedName("option_mention")
    public String optionMention;

    //通知总开关
    @SerializedName("switch_notice")
    public String switchNotice;

    //登录新设备提醒开关
    @SerializedName("option_check_device")
    public String checkDevice;

    /**
     * 设置是否在附近的人列表里面隐藏自己
     */
    @SerializedName("option_hidden_nearby")
    public String optionHiddenNearby;

    /**
     * 设置守护榜/贡献榜列表的隐藏
     */
    @SerializedName("option_hidden_guard_rank")
    public String optionHiddenguardrank;

    /**
     * 设置是否在本市及附近列表里面隐藏自己
     */
    @SerializedName("option_hidden_live")
    public String optionHiddenNearbyLive;

    /**
     * 设置是否在同城看我中被隐藏
     */
    @SerializedName("option_hidden_feed")
    public String optionHiddenNearbyFeed;

    /**
     * 设置是否在同城新人中被隐藏
     */
    @SerializedName("option_hidden_user")
    public String optionHiddenNearbyUser;

    /**
     * 个人页展示我正在用的装扮
     */
    @SerializedName("equipment_hidden")
    public String equipmentHidden;

    /**
     * 隐身人
     */
    @SerializedName("option_mystery_man")
    public String optionMysteryMan;

    public String timezone;

    @SerializedName("reject_linkpk")
    public String rejectLinkpk;

    /**
     * 是否对观众隐藏在线状态
     */
    @SerializedName("option_hidden_online_status")
    public String optionHiddenOnlineStatus;


    /**
     * 是否对观众隐藏送出豆钻/星钻（美钻）的收入情况
     */
    @SerializedName("option_hidden_send_amount")
    public String optionHiddenGiveBeans;

    /**
     * 是否对除了主播和房管之外的观众隐藏获得金币
     */
    @SerializedName("option_hidden_receiver_amount")
    public String optionHiddenGetGold;

    /**
     * 是否对除了自己看熟悉度的其他观众，隐藏自己的熟悉度
     */
    @SerializedName("option_hidden_receiver_amount_xsb")
    public String optionHiddenGetValue;

    /**
     * 是否在排行榜（含日榜、周榜、总榜）隐藏上榜信息。
     */
    @SerializedName("option_hidden_total_rank")
    public String optionHiddenTotalRank;

    /**
     * 不接收主播发起的连麦邀请
     */
    public boolean getRejectLinkInvite() {
        // Only "Y" or "N", in either case, is recognised here; a value such as "yes" skips both
        // branches and reaches the final return.
        if (this.rejectLinkInvite != null) {
            if (this.rejectLinkInvite.equalsIgnoreCase("Y")) {
                return true;
            } else if (this.rejectLinkInvite.equalsIgnoreCase("N")) {
                return false;
            }
        }
        // Unset or unrecognised values count as accepting invites, matching getAllowLink's
        // default.
        return false;
    }
    /**
     * 是否接受主播的连麦邀请
     */
    public boolean getAllowLink() {
        // Three-way reading like getRejectLinkInvite: Y true, N false, anything else including
        // null true.
        if (this.allowLink != null) {
            if (this.allowLink.equalsIgnoreCase("Y")) {
                return true;
            } else if (this.allowLink.equalsIgnoreCase("N")) {
                return false;
            }
        }
        // Defaults to allowing links, consistent with getRejectLinkInvite returning false for a
        // profile with neither field set.
        return true;
    }

    public boolean getRejectSayHello() {
        // The double negation reduces to a single test: true only when rejectSayHi is "Y" in
        // either case. Null, "N" or any other text gives false.
        return !(rejectSayHi == null || !rejectSayHi.equalsIgnoreCase("Y"));
    }

    public boolean getRejectLinkPk() {

        // Calling equalsIgnoreCase on the literal keeps a null rejectLinkpk from throwing, and
        // null yields false.
        if("Y".equalsIgnoreCase(rejectLinkpk)){
           return true;
        }
       return false;
    }

    public boolean getOptionStudent() {
        // A missing value counts as enabled: null, "y" or "Y" give true, while "N" or any other
        // text gives false.
        return optionStudent == null || optionStudent.equalsIgnoreCase("Y");
    }

    /**
     * 没有单独设置标示为开启
     */
    public boolean getOptionDnd() {
        return optionDnd == null || optionDnd.equalsIgnoreCase("Y");
    }

    /**
     * Follows the same null-means-true rule as getOptionDnd.
     */
    public boolean getOptionFollow() {
        return optionFollow == null || optionFollow.equalsIgnoreCase("Y");
    }

    public boolean getOptionPengpengFollow() {
        // The literal comparison is already null-tolerant, so null reaches the second test and
        // gives true. Only a non-null value other than "Y" gives false.
        return "Y".equalsIgnoreCase(optionPengpengFollow) || optionPengpengFollow == null;
    }

    public boolean getOptionBannerImFollowed(){
        // The three banner getters share the rule that null or "Y" gives true.
        return   optionBannerImFollowed == null || optionBannerImFollowed.equalsIgnoreCase("Y");
    }

    public boolean getOptionBannerImGift(){
        return  optionBannerImGift == null || optionBannerImGift.equalsIgnoreCase("Y");
    }

    public boolean getOptionBanner(){
        return optionBanner == null || optionBanner.equalsIgnoreCase("Y");
    }

    public boolean getOptionNotice() {
        // Reverses the usual default. Null gives false, while any value except "N" (in either
        // case) gives true, including an empty string.
        return optionNotice != null && !optionNotice.equalsIgnoreCase("N");
    }

    public boolean getOptionReply() {
        // Null or "Y" gives true; for example, "N" gives false.
        return optionReply == null || optionReply.equalsIgnoreCase("Y");
    }

    public boolean getOptionFollowedSiXin() {
        // Off unless set: only an explicit "Y" returns true, and null gives false.
        return optionFollowedSiXin != null && optionFollowedSiXin.equalsIgnoreCase("Y");
    }

    public boolean getOptionOfficial() {
        // Null or "Y" gives true, so a profile without this key reads as on.
        return optionOfficial == null || optionOfficial.equalsIgnoreCase("Y");
    }

    public boolean getOptionSiXin() {
        return optionSiXin == null || optionSiXin.equalsIgnoreCase("Y");
    }

    public boolean getOptionMention() {
        return optionMention == null || optionMention.equalsIgnoreCase("Y");
    }

    public boolean getSwitchNotice() {
        // Null or "Y" gives true, like the other default-on getters.
        return switchNotice == null || switchNotice.equalsIgnoreCase("Y");
    }

    public boolean getCheckDevice() {
        // Default-off: null or any value but "Y" returns false.
        return checkDevice != null && checkDevice.equalsIgnoreCase("Y");
    }

    public boolean getOptionHiddenNearby() {
        // The four nearby getters below all return false unless their field is exactly "Y" in
        // either case.
        return optionHiddenNearby != null && optionHiddenNearby.equalsIgnoreCase("Y");
    }

    public boolean getOptionHiddenNearbyLive() {
        return optionHiddenNearbyLive != null && optionHiddenNearbyLive.equalsIgnoreCase("Y");
    }

    public boolean getOptionHiddenNearbyFeed() {
        return optionHiddenNearbyFeed != null && optionHiddenNearbyFeed.equalsIgnoreCase("Y");
    }

    public boolean getOptionHiddenNearbyUser() {
        return optionHiddenNearbyUser != null && optionHiddenNearbyUser.equalsIgnoreCase("Y");
    }
    public boolean getOptionHiddenEquipment() {
        // Null equipmentHidden gives false through the null-tolerant literal comparison.
        return "Y".equalsIgnoreCase(equipmentHidden) ? true:false;
    }

    public boolean getOptionUseRecommend() {
        // Unlike the other getters, this comparison is case-sensitive. Null gives true and "N"
        // gives false, but "n" gives true.
        return optionUseRecommend == null || !optionUseRecommend.equals("N");
    }

    /**
     * 是否隐身
     */
    public boolean getOptionMysteryMan() {
        // Null or any value but "Y" returns false.
        return optionMysteryMan != null && optionMysteryMan.equalsIgnoreCase("Y");
    }

    /**
     * 是否对观众隐藏在线状态
     */
    public boolean getOptionHiddenOnlineStatus() {
        // This getter and the four hidden-amount and rank getters below share the rule that only
        // "Y" in either case returns true.
        return optionHiddenOnlineStatus != null && optionHiddenOnlineStatus.equalsIgnoreCase("Y");
    }

    public boolean getOptionHiddenGiveBeans(){
      return optionHiddenGiveBeans != null && optionHiddenGiveBeans.equalsIgnoreCase("Y");
    }

    /**
     * 是否对除了主播和房管之外的观众隐藏获得金币
     */
    public boolean getOptionHiddenGetGold(){
        return optionHiddenGetGold != null && optionHiddenGetGold.equalsIgnoreCase("Y");
    }
    /**
     * 是否对其他观众隐藏自己的熟悉度
     */
    public boolean getOptionHiddenGetValue(){
        return  optionHiddenGetValue != null && optionHiddenGetValue.equalsIgnoreCase("Y");
    }

    /**
     * 是否在排行榜（含日榜、周榜、总榜）隐藏上榜信息。
     */
    public boolean getOptionHiddenTotalTank(){
        return  optionHiddenTotalRank != null && optionHiddenTotalRank.equalsIgnoreCase("Y");
    }

    /**
     * 守护/贡献列表默认状态为开启 0 开启 1 隐身 2 公开
     */
    public int getOptionHiddenGuardRank(){
        // TextUtils.isEmpty covers both null and "", so either gives 0.
        if(TextUtils.isEmpty(optionHiddenguardrank)){
            return 0;
        }else if(optionHiddenguardrank.equalsIgnoreCase("Y")){
            return  1;
        }else {
            // Any other non-empty value, for example "N" or "x", maps to 2.
            return  2;
        }
    }


    @Override
    public int describeContents() {
        // 0 declares that the parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its own state first. The Parcel constructor must therefore call
        // super(in) before reading any field here.
        super.writeToParcel(dest, flags);
        // These writes must match the reads in ProfilesBean(Parcel) one for one and in the same
        // order. A field added here must be read at the same position there, or every later field
        // shifts.
        dest.writeString(this.optionDnd);
        dest.writeString(this.optionFollow);
        dest.writeString(this.optionNotice);
        dest.writeString(this.optionReply);
        dest.writeString(this.optionOfficial);
        dest.writeString(this.optionSiXin);
        dest.writeString(this.optionMention);
        dest.writeString(this.switchNotice);
        dest.writeString(this.checkDevice);
        dest.writeString(this.optionStudent);
        dest.writeString(this.optionFollowedSiXin);
        dest.writeString(this.optionHiddenNearby);
        dest.writeString(this.optionHiddenguardrank);
        dest.writeString(this.optionHiddenNearbyLive);
        dest.writeString(this.optionHiddenNearbyFeed);
        dest.writeString(this.optionHiddenNearbyUser);
        dest.writeString(this.equipmentHidden);
        dest.writeString(this.optionMysteryMan);
        dest.writeString(this.timezone);
        dest.writeString(this.rejectLinkpk);
        dest.writeString(this.optionHiddenOnlineStatus);
        dest.writeString(this.optionHiddenGiveBeans);
        dest.writeString(this.optionHiddenGetGold);
        dest.writeString(this.optionHiddenGetValue);
        dest.writeString(this.optionHiddenTotalRank);
    }

    /**
     * A no-argument constructor that Gson and other callers can use to build an empty profile with
     * all fields null or zero.
     */
    public ProfilesBean() {
    }

    protected ProfilesBean(Parcel in) {
        // Reads back in exactly the order of writeToParcel, starting with the base-class state.
        super(in);
        this.optionDnd = in.readString();
        this.optionFollow = in.readString();
        this.optionNotice = in.readString();
        this.optionReply = in.readString();
        this.optionOfficial = in.readString();
        this.optionSiXin = in.readString();
        this.optionMention = in.readString();
        this.switchNotice = in.readString();
        this.checkDevice = in.readString();
        this.optionStudent = in.readString();
        this.optionFollowedSiXin = in.readString();
        this.optionHiddenNearby = in.readString();
        this.optionHiddenguardrank = in.readString();
        this.optionHiddenNearbyLive = in.readString();
        this.optionHiddenNearbyFeed = in.readString();
        this.optionHiddenNearbyUser = in.readString();
        this.equipmentHidden = in.readString();
        this.optionMysteryMan = in.readString();
        this.timezone = in.readString();
        this.rejectLinkpk = in.readString();
        this.optionHiddenOnlineStatus = in.readString();
        this.optionHiddenGiveBeans = in.readString();
        this.optionHiddenGetGold = in.readString();
        this.optionHiddenGetValue = in.readString();
        this.optionHiddenTotalRank = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild ProfilesBean objects from a Parcel.
     */
    public static final Parcelable.Creator<ProfilesBean> CREATOR = new Parcelable.Creator<ProfilesBean>() {
        @Override
        public ProfilesBean createFromParcel(Parcel source) {
            return new ProfilesBean(source);
        }

        @Override
        public ProfilesBean[] newArray(int size) {
            // Returns an array of the given size whose elements are all null.
            return new ProfilesBean[size];
        }
    };



}
