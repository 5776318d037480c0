/*
 * Maps named app settings onto keys in PreferenceManagerLite's store. Nearly every method is a
 * one-line getter or setter that passes a fixed key and a default, and a caller sees that default
 * until something writes the key. Many differently named methods share one key (new_user,
 * live_resolution, low_frame, pbr_switch, the payment limits and others), so a write through one
 * name shows through all of them, and changing a key string means editing every literal that
 * repeats it. Per-user and per-room values append ids to a key prefix. Beside the stored values
 * sit process-only party fields, empty change hooks, and two methods with logic of their own:
 * getVipList parses stored JSON and getJoinRoomText picks a resource string.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.bralefen.bean.VipBean;
import com.bralefen.env.AppEnvLite;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

/**
 * Named settings of the app, kept in PreferenceManagerLite's file so they survive a restart. Cloud
 * settings are read under the keys the cloud control stores them with; names that several callers
 * use for one setting share one key.
 */
public class PreferenceManager {
    /**
     * Public key names that other classes hand to the store directly. The getters in this class
     * spell their keys as inline literals and do not go through these constants, so renaming one
     * of these strings changes nothing read here.
     */
    public static final String KEY_LOG_MODE = "log_mode";
    public static final String KEY_LOGIN_TOGGLE = "login_toggle";
    public static final String KEY_SECOND_TOGGLE = "second_toggle";
    public static final String KEY_UPLOAD_SWITCH = "upload_switch";
    public static final String KEY_LOG_SWITCH = "log_switch";
    public static final String KEY_PLAY_TIME_TOAST = "play_time_toast";
    /**
     * Three default titles for the minimized watch window. getMinisizeWatchTitles does not fall
     * back to this array: it returns "" when its key was never written, so any fallback to these
     * titles has to happen at the call site.
     */
    public static final String[] DEFAULT_MINISIZE_WATCH_TITLES = {"正在直播", "精彩继续", "点击回到直播间"};

    /** The party room the user is in, kept for this process only. */
    public enum PartyState {
        /**
         * none means no party room; joined and hosting tell a viewer apart from the room's host.
         * The enum is only held in memory, in partyState below.
         */
        none, joined, hosting
    }

    /**
     * Plain static fields, never written to the store, so every new process starts with none and
     * two empty ids. They are not tied together: code that changes partyState has to set
     * partyRoomId and partyLiveId in the same step, or the ids can describe an earlier room.
     */
    public static PartyState partyState = PartyState.none;
    public static String partyRoomId = "";
    public static String partyLiveId = "";

    /** Keys checked by the PBR render test at first start: a negative result means unsupported. */
    private static final String KEY_PBR_RENDER_CHECK = "check_pbr_render";

    /** The cloud processors call these after storing a value; nothing is cached here to refresh. */
    public static void onSunshineSwitchChanged() {
    }

    public static void onLiveRoomTipsChanged() {
    }

    public static void onPopNearbySwitchChanged() {
    }

    /** The same lab switches that PreferenceManagerLite writes. */
    public static boolean isMagicLightingEnabled() {
        // Reads false until the lab screen writes the key, so on a fresh install magic lighting is
        // off.
        return PreferenceManagerLite.getBoolean("magic_lighting_enabled", false);
    }

    public static boolean isAdvancedFillLightEnabled() {
        // Goes through PreferenceManagerLite's own accessor instead of a key string, so the key
        // and its default are defined there and not here.
        return PreferenceManagerLite.isFillLightOn();
    }

    public static boolean isDancingEffectEnabled() {
        return PreferenceManagerLite.getBoolean("dancing_effect_enabled", false);
    }

    /** Scrolling away from this anchor's room is locked while the room asked for it. */
    public static boolean isScrollLocked(String uid, String roomId) {
        // The key joins anchor uid and room id, so each pair has its own lock: uid "42" and room
        // "7" give "scroll_locked_42_7". String concatenation turns a null id into the text
        // "null", so a null uid still reads a real key rather than failing. isSlideDisabled below
        // is the same check under another name.
        return PreferenceManagerLite.getBoolean("scroll_locked_" + uid + "_" + roomId, false);
    }

    public static boolean isSlideDisabled(String uid, String roomId) {
        return isScrollLocked(uid, roomId);
    }

    public static boolean isPbrSupported() {
        // The render test stores an int, and a missing key reads as -1. So the check counts as
        // unsupported both before the test has run and when the test stored a negative result. Any
        // stored 0 or above counts as supported: stored 0 gives true, stored -2 gives false.
        // isVirtualPbrSupported asks the same thing.
        return PreferenceManagerLite.getInt(KEY_PBR_RENDER_CHECK, -1) >= 0;
    }

    public static boolean isVirtualPbrSupported() {
        return isPbrSupported();
    }

    /** VIP anchors to remind of, from the cloud's vip_live_feeds_json; null when none are set. */
    public static ArrayList<VipBean> getVipList() {
        // An empty string or missing key returns null at once, before any parsing. Callers
        // therefore get null both for "nothing configured" and for broken data, and must check for
        // it.
        String json = PreferenceManagerLite.getString("vip_live_feeds_json");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic type at run time, so Gson builds
            // VipBean elements instead of generic maps. A stored "[]" yields an empty list, not
            // null, while the JSON literal null makes Gson return null. A new Gson is made on each
            // call.
            return new Gson().fromJson(json, new TypeToken<ArrayList<VipBean>>() {
            }.getType());
        } catch (RuntimeException e) {
            // Gson reports malformed JSON with runtime exceptions. Catching RuntimeException turns
            // a bad cloud value into the same null as "none set", so one broken string can't crash
            // the screen that shows the reminders.
            return null;
        }
    }

    /**
     * The words shown after a user's name when they join a room. With the cloud's
     * use_near_coming_text switch on, a known distance is named; the current user gets no text.
     */
    public static String getJoinRoomText(String joinFrom, String newJoinFrom, String distance, int userCount, boolean isSelf) {
        // The self check comes first, so the current user gets no text even when a distance and
        // the cloud switch would otherwise pick the "near" wording.
        if (isSelf) {
            return "";
        }
        // Both conditions must hold. With distance "500m" and the switch on, the result is
        // base_join_room_near formatted with "500m". With an empty or null distance, or the switch
        // off, the result is the plain base_join_room text. The other parameters are not read in
        // choosing the text.
        if (!TextUtils.isEmpty(distance) && PreferenceManagerLite.getBoolean("use_near_coming_text", false)) {
            return AppEnvLite.getContext().getString(R.string.base_join_room_near, distance);
        }
        return AppEnvLite.getContext().getString(R.string.base_join_room);
    }

    /** One-key (carrier) login; the cloud setting turns it on. */
    public static boolean isJiguangAuthEnabled() {
        // Reads the same key and default as isOneKeyLoginEnabled below, so the two names always
        // agree.
        return PreferenceManagerLite.getBoolean("one_key_login_enabled", false);
    }

    public static boolean isOneKeyLoginEnabled() {
        return PreferenceManagerLite.getBoolean("one_key_login_enabled", false);
    }

    /** Whether the privacy dialog was last agreed to. */
    public static boolean getPrivacyAgreeState() {
        // getPrivateDialogLastState reads this same key and default, and setPrivacyAgreeState
        // writes it. All three names reflect one stored flag, which stays false until a write.
        return PreferenceManagerLite.getBoolean("private_dlg_last_state", false);
    }

    public static void setPrivacyAgreeState(boolean value) {
        PreferenceManagerLite.putBoolean("private_dlg_last_state", value);
    }

    public static boolean getPrivateDialogLastState() {
        return PreferenceManagerLite.getBoolean("private_dlg_last_state", false);
    }

    /** True once the cover screen has run before on this install. */
    public static boolean isCoverLaunchedBefore() {
        return PreferenceManagerLite.getBoolean("cover_launched_before", false);
    }

    public static void setCoverLaunchedBefore(boolean value) {
        PreferenceManagerLite.putBoolean("cover_launched_before", value);
    }

    /** Per user: the profile completion (interest/tag choice) is done. */
    public static boolean isInterestChoiceDone(String id) {
        // Per user: id "1001" gives the key "interest_choice_done_1001". Another account on the
        // same device starts with false and is asked again.
        return PreferenceManagerLite.getBoolean("interest_choice_done" + "_" + id, false);
    }

    public static void markInterestChoiceDone(String id) {
        PreferenceManagerLite.putBoolean("interest_choice_done" + "_" + id, true);
    }

    /**
     * Writes true to the same per-user key as markInterestChoiceDone, so after either call
     * isInterestChoiceDone(id) is true. Nothing here writes false back.
     */
    public static void setTagChoiceShown(String id) {
        PreferenceManagerLite.putBoolean("interest_choice_done" + "_" + id, true);
    }

    public static void setNewUser(boolean value) {
        // setRegistered, setJustRegistered, setNewRegistered and setMobileRegistered all write
        // this same new_user key. Whichever of the five runs last decides what isNewUser returns.
        PreferenceManagerLite.putBoolean("new_user", value);
    }

    public static boolean isNewUser() {
        return PreferenceManagerLite.getBoolean("new_user", false);
    }

    public static void setRegistered(boolean value) {
        PreferenceManagerLite.putBoolean("new_user", value);
    }

    public static void setJustRegistered(boolean value) {
        PreferenceManagerLite.putBoolean("new_user", value);
    }

    public static void setNewRegistered(boolean value) {
        PreferenceManagerLite.putBoolean("new_user", value);
    }

    public static void setMobileRegistered(boolean value) {
        PreferenceManagerLite.putBoolean("new_user", value);
    }

    public static void setFirstLoginFlag(boolean value) {
        PreferenceManagerLite.putBoolean("first_login", value);
    }

    public static boolean isShowLoginHelp() {
        // Defaults to true, unlike most flags here, so the login help shows until something stores
        // false.
        return PreferenceManagerLite.getBoolean("show_login_help", true);
    }

    /** The register guide is asked for once per install. */
    public static boolean needRequestRegistGuide() {
        // Negated read: true until setRegistGuideRequested stores true, then false for good.
        // Nothing in this class clears the mark, so the guide is asked for once per install unless
        // the store is wiped.
        return !PreferenceManagerLite.getBoolean("regist_guide_requested", false);
    }

    public static void setRegistGuideRequested() {
        PreferenceManagerLite.putBoolean("regist_guide_requested", true);
    }

    public static String getRegistGuideUrl() {
        return PreferenceManagerLite.getString("regist_guide_url", "");
    }

    public static void setRegistGuideUrl(String value) {
        PreferenceManagerLite.putString("regist_guide_url", value);
    }

    public static boolean needSkipFirstCharge() {
        return PreferenceManagerLite.getBoolean("skip_first_charge", false);
    }

    public static void setNeedSkipFirstCharge(boolean value) {
        PreferenceManagerLite.putBoolean("skip_first_charge", value);
    }

    public static void saveFirstChargeTime() {
        // Stores wall-clock milliseconds. getFirstChargeTime returns 0 when nothing was saved, so
        // a zero means "never charged" and not a real moment. A later change to the device clock
        // shifts any elapsed time that callers work out from this value.
        PreferenceManagerLite.putLong("first_charge_time", System.currentTimeMillis());
    }

    public static long getFirstChargeTime() {
        return PreferenceManagerLite.getLong("first_charge_time", 0L);
    }

    public static boolean needShowOneShare() {
        return PreferenceManagerLite.getBoolean("show_one_share", false);
    }

    public static void setNeedShowOneShare(boolean value) {
        PreferenceManagerLite.putBoolean("show_one_share", value);
    }

    public static boolean isFirstInstallLaunch() {
        // Defaults to true, so a missing key means first launch until setFirstInstallLaunch(false)
        // is written.
        return PreferenceManagerLite.getBoolean("first_install_launch", true);
    }

    public static void setFirstInstallLaunch(boolean value) {
        PreferenceManagerLite.putBoolean("first_install_launch", value);
    }

    public static void saveNewUserDialogTime() {
        PreferenceManagerLite.putLong("new_user_dialog_time", System.currentTimeMillis());
    }

    public static long getNewUserDialogTime() {
        return PreferenceManagerLite.getLong("new_user_dialog_time", 0L);
    }

    /**
     * The interests the user chose (tag names, comma-separated). Kept apart from
     * "individuation_interest", the offered tags that the interest screen is built from.
     */
    public static void setUserInterest(String value) {
        PreferenceManagerLite.putString("individuation_interest_chosen", value);
    }

    /**
     * Same key as setUserInterest. The value is stored as given, with no joining or checking of
     * the comma-separated list.
     */
    public static void saveInterestTags(String value) {
        setUserInterest(value);
    }

    public static String getNickname() {
        return PreferenceManagerLite.getString("nickname", "");
    }

    public static boolean isNotifyOpsMarked() {
        return PreferenceManagerLite.getBoolean("notify_ops_marked", false);
    }

    public static void setNotifyOpsMarked(boolean value) {
        PreferenceManagerLite.putBoolean("notify_ops_marked", value);
    }

    public static String getSafeTipText() {
        return PreferenceManagerLite.getString("str_live_safe_tip_config", "");
    }

    public static String getDefaultSignature() {
        return PreferenceManagerLite.getString("user_default_signature_config", "");
    }

    public static int getApplyLinkLevel() {
        return PreferenceManagerLite.getInt("link_mic_limit_apply_level", 0);
    }

    public static boolean isLinkLiveEnabled() {
        return PreferenceManagerLite.getBoolean("open_lianmai_switch_config", true);
    }

    public static boolean isPrivacyLiveAllowed() {
        return PreferenceManagerLite.getBoolean("secret_live_switch_config", false);
    }

    public static boolean isCheckinPopupEnabled() {
        return PreferenceManagerLite.getBoolean("checkin_popup_switch", false);
    }

    public static boolean isSigninEnabled() {
        return PreferenceManagerLite.getBoolean("mytask_checkin_switch", false);
    }

    public static boolean isTaskEnabled() {
        return PreferenceManagerLite.getBoolean("mytask_task_switch", false);
    }

    public static String getSingerCategories() {
        return PreferenceManagerLite.getString("kmusic_singer_category", "");
    }

    public static int getBigGiftDurationLow() {
        return PreferenceManagerLite.getInt("gift_animation_durtion_config_1", 0);
    }

    public static int getBigGiftDurationMid() {
        return PreferenceManagerLite.getInt("gift_animation_durtion_config_2", 0);
    }

    public static int getBigGiftDurationHigh() {
        return PreferenceManagerLite.getInt("gift_animation_durtion_config_3", 0);
    }

    public static int getChatJoinRateLimit() {
        // Defaults to 5 when the cloud has not sent a value. getChatMaxCount below defaults to 0
        // instead, so callers must decide what a 0 limit means.
        return PreferenceManagerLite.getInt("chat_who_coming_merge_value_config", 5);
    }

    public static int getChatMaxCount() {
        return PreferenceManagerLite.getInt("chat_list_count_config", 0);
    }

    public static String getFullScreenConfig() {
        return PreferenceManagerLite.getString("bingbing_fullscreen_gift_anim_config", "");
    }

    public static boolean isFullScreenEffectEnabled() {
        return PreferenceManagerLite.getBoolean("bingbing_fullscreen_gift_anim_switch_config", true);
    }

    public static boolean isRealNameVerifyEnabled() {
        // isRealNameEnabled reads the same key, isForceVerifyEnabled and isForceRealNameEnabled
        // share the forced-verify key, and getH5VerifyType and getH5AuthSupport share
        // realname_ver_channel_type. Each pair can't disagree.
        return PreferenceManagerLite.getBoolean("realname_ver_switch_config", false);
    }

    public static boolean isRealNameEnabled() {
        return PreferenceManagerLite.getBoolean("realname_ver_switch_config", false);
    }

    public static boolean isForceVerifyEnabled() {
        return PreferenceManagerLite.getBoolean("realname_force_ver_config", false);
    }

    public static boolean isForceRealNameEnabled() {
        return PreferenceManagerLite.getBoolean("realname_force_ver_config", false);
    }

    public static boolean isRealNameRequired() {
        return PreferenceManagerLite.getBoolean("realname_ver_living_Interaction_config", false);
    }

    public static int getH5VerifyType() {
        return PreferenceManagerLite.getInt("realname_ver_channel_type", 0);
    }

    public static int getH5AuthSupport() {
        return PreferenceManagerLite.getInt("realname_ver_channel_type", 0);
    }

    public static int getWeixinPayLimit() {
        // Five getters (getWeixinPayLimit through getWechatPayLimit) read this one key, each with
        // default 3000. Changing the default means changing it in all five places, or they will
        // disagree until the cloud writes the key.
        return PreferenceManagerLite.getInt("payment_weixin_max_value_new", 3000);
    }

    public static int getWxPayLimit() {
        return PreferenceManagerLite.getInt("payment_weixin_max_value_new", 3000);
    }

    public static int getWeixinLimit() {
        return PreferenceManagerLite.getInt("payment_weixin_max_value_new", 3000);
    }

    public static int getRechargeWxMaximum() {
        return PreferenceManagerLite.getInt("payment_weixin_max_value_new", 3000);
    }

    public static int getWechatPayLimit() {
        return PreferenceManagerLite.getInt("payment_weixin_max_value_new", 3000);
    }

    public static int getAlipayPayLimit() {
        // Four getters share the alipay key, each with default 5000, and must keep that default in
        // step the same way as the weixin group above.
        return PreferenceManagerLite.getInt("payment_alipay_max_value_new", 5000);
    }

    public static int getAliPayLimit() {
        return PreferenceManagerLite.getInt("payment_alipay_max_value_new", 5000);
    }

    public static int getAlipayLimit() {
        return PreferenceManagerLite.getInt("payment_alipay_max_value_new", 5000);
    }

    public static int getRechargeAliMaximum() {
        return PreferenceManagerLite.getInt("payment_alipay_max_value_new", 5000);
    }

    public static void setPdrawBegin(float value) {
        // The four draw values are written as floats and no getter for them appears in this class,
        // so readers must use the float accessor of PreferenceManagerLite with the same key
        // strings.
        PreferenceManagerLite.setFloat("pdraw_begin", value);
    }

    public static void setPdrawEnd(float value) {
        PreferenceManagerLite.setFloat("pdraw_end", value);
    }

    public static void setLdrawBegin(float value) {
        PreferenceManagerLite.setFloat("ldraw_begin", value);
    }

    public static void setLdrawEnd(float value) {
        PreferenceManagerLite.setFloat("ldraw_end", value);
    }

    public static void setGiftJielongOpen(boolean value) {
        PreferenceManagerLite.putBoolean("gift_jielong_open", value);
    }

    public static void setGiftJielongIcon(String value) {
        PreferenceManagerLite.putString("gift_jielong_icon", value);
    }

    public static void setGiftJielongH5(String value) {
        PreferenceManagerLite.putString("gift_jielong_h5", value);
    }

    public static void setCouponTitleDescription(String value) {
        // getCouponListSubTitle reads what this writes; the setter and getter have different names
        // but one key, and an unset key reads as "". setCouponTips and getCouponListTips pair the
        // same way.
        PreferenceManagerLite.putString("coupon_title_description", value);
    }

    public static String getCouponListSubTitle() {
        return PreferenceManagerLite.getString("coupon_title_description", "");
    }

    public static void setCouponTips(String value) {
        PreferenceManagerLite.putString("coupon_tips", value);
    }

    public static String getCouponListTips() {
        return PreferenceManagerLite.getString("coupon_tips", "");
    }

    public static void setEquipmentGuideBtnName(String value) {
        // Pairs with getEquipmentHowToGetText, as the url setter pairs with
        // getEquipmentHowToGetUrl. Both getters return "" until written.
        PreferenceManagerLite.putString("equipment_guide_btn_name", value);
    }

    public static String getEquipmentHowToGetText() {
        return PreferenceManagerLite.getString("equipment_guide_btn_name", "");
    }

    public static void setEquipmentGuideBtnUrl(String value) {
        PreferenceManagerLite.putString("equipment_guide_btn_url", value);
    }

    public static String getEquipmentHowToGetUrl() {
        return PreferenceManagerLite.getString("equipment_guide_btn_url", "");
    }

    public static void setGroupMaxDuration(int value) {
        // The group, background and dynamic settings are three parallel sets of max duration and
        // two hide-button flags. Only the key prefix differs, so each mode keeps its own values.
        PreferenceManagerLite.putInt("group_max_duration", value);
    }

    public static void setGroupHideSpecialEffectBtn(boolean value) {
        PreferenceManagerLite.putBoolean("group_hide_special_effect_btn", value);
    }

    public static void setGroupHideGestureEffectBtn(boolean value) {
        PreferenceManagerLite.putBoolean("group_hide_gesture_effect_btn", value);
    }

    public static void setBackgroundMaxDuration(int value) {
        PreferenceManagerLite.putInt("background_max_duration", value);
    }

    public static void setBackgroundHideSpecialEffectBtn(boolean value) {
        PreferenceManagerLite.putBoolean("background_hide_special_effect_btn", value);
    }

    public static void setBackgroundHideGestureEffectBtn(boolean value) {
        PreferenceManagerLite.putBoolean("background_hide_gesture_effect_btn", value);
    }

    public static void setDynamicMaxDuration(int value) {
        PreferenceManagerLite.putInt("dynamic_max_duration", value);
    }

    public static void setDynamicHideSpecialEffectBtn(boolean value) {
        PreferenceManagerLite.putBoolean("dynamic_hide_special_effect_btn", value);
    }

    public static void setDynamicHideGestureEffectBtn(boolean value) {
        PreferenceManagerLite.putBoolean("dynamic_hide_gesture_effect_btn", value);
    }

    public static void setAnchorProgramAmountOptions(String value) {
        // getProgramPriceJson reads this same key back as a raw string, with no parsing here.
        PreferenceManagerLite.putString("anchor_program_amount_options", value);
    }

    public static String getProgramPriceJson() {
        return PreferenceManagerLite.getString("anchor_program_amount_options", "");
    }

    public static int getHighLevelThreshold() {
        // Defaults to 30, where most numeric limits in this class default to 0.
        return PreferenceManagerLite.getInt("high_level_threshold", 30);
    }

    public static int getFlyLevelLimit() {
        return PreferenceManagerLite.getInt("fly_level_limit", 0);
    }

    public static int getFollowRemindLimit() {
        return PreferenceManagerLite.getInt("follow_remind_limit", 0);
    }

    public static int getHostRankGiftAmount() {
        return PreferenceManagerLite.getInt("host_rank_gift_amount", 0);
    }

    public static boolean isGuessShown() {
        return PreferenceManagerLite.getBoolean("guess_shown", false);
    }

    public static void setGuessShown(boolean value) {
        PreferenceManagerLite.putBoolean("guess_shown", value);
    }

    public static void setFlyScreenTipShown(boolean value) {
        PreferenceManagerLite.putBoolean("fly_screen_tip_shown", value);
    }

    public static boolean isFlyScreenDisabled() {
        return PreferenceManagerLite.getBoolean("fly_screen_disabled", false);
    }

    public static boolean isProomH5Enabled() {
        return PreferenceManagerLite.getBoolean("proom_h5_enabled", false);
    }

    public static boolean is3DGiftEnabled() {
        return PreferenceManagerLite.getBoolean("gift_3d_enabled", true);
    }

    public static boolean isGiftEffectEnabled() {
        return PreferenceManagerLite.getBoolean("gift_effect_enabled", true);
    }

    public static boolean isBuffEffectEnabled() {
        return PreferenceManagerLite.getBoolean("buff_effect_enabled", true);
    }

    public static boolean isFeatureBlocked() {
        return PreferenceManagerLite.getBoolean("feature_blocked", false);
    }

    public static void saveLastLiveId(String value) {
        PreferenceManagerLite.putString("last_live_id", value);
    }

    public static void setMinisizeLiveId(String value) {
        PreferenceManagerLite.putString("minisize_live_id", value);
    }

    public static String getMinisizeWatchTitles() {
        return PreferenceManagerLite.getString("minisize_watch_titles", "");
    }

    public static boolean isWatchLiveAutoFloat() {
        return PreferenceManagerLite.getBoolean("watch_live_auto_float", false);
    }

    public static boolean isWatchLiveAutoFloatVideoMode() {
        return PreferenceManagerLite.getBoolean("watch_live_auto_float_video", false);
    }

    public static long getContributionDelay() {
        // Returns 300000 until the key is written. It is stored as a long, so it must be written
        // with putLong and not putInt under the same key.
        return PreferenceManagerLite.getLong("contribution_delay", 300000L);
    }

    public static boolean isExitRecommendDisabled() {
        return PreferenceManagerLite.getBoolean("exit_recommend_disabled", false);
    }

    public static boolean isRenderViewEnabled() {
        return PreferenceManagerLite.getBoolean("render_view_enabled", false);
    }

    public static long getRemindDate() {
        return PreferenceManagerLite.getLong("start_live_remind_date", 0L);
    }

    public static void saveRemindDate() {
        PreferenceManagerLite.putLong("start_live_remind_date", System.currentTimeMillis());
    }

    public static String getDraftText() {
        return PreferenceManagerLite.getString("chat_draft_text", "");
    }

    public static void setDraftText(String value) {
        PreferenceManagerLite.putString("chat_draft_text", value);
    }

    public static boolean isLabelTipShown() {
        return PreferenceManagerLite.getBoolean("label_tip_shown", false);
    }

    public static boolean isAwardTipEnabled() {
        return PreferenceManagerLite.getBoolean("award_tip_enabled", true);
    }

    public static boolean isFirstAwardTipShown() {
        return PreferenceManagerLite.getBoolean("first_award_tip_shown", false);
    }

    public static void setFirstAwardTipShown() {
        PreferenceManagerLite.putBoolean("first_award_tip_shown", true);
    }

    public static boolean isSecondAwardTipPending() {
        return PreferenceManagerLite.getBoolean("second_award_tip_pending", true);
    }

    public static void setSecondAwardTipPending(boolean value) {
        PreferenceManagerLite.putBoolean("second_award_tip_pending", value);
    }

    public static int getAwardCount(String id) {
        // Each count adds "_" + id to its prefix, so the value is per id: getAwardCount("9") reads
        // "award_count_9". An unknown id reads 0. getRewardCount and setTaskRewardNum share
        // "task_reward_num", as getRoomHot and setRoomHot share "room_hot".
        return PreferenceManagerLite.getInt("award_count" + "_" + id, 0);
    }

    public static int getFansCount(String id) {
        return PreferenceManagerLite.getInt("fans_count" + "_" + id, 0);
    }

    public static int getNewFollowerCount(String id) {
        return PreferenceManagerLite.getInt("new_follower_count" + "_" + id, 0);
    }

    public static int getNewVisitorCount(String id) {
        return PreferenceManagerLite.getInt("new_visitor_count" + "_" + id, 0);
    }

    public static int getRewardCount(String id) {
        return PreferenceManagerLite.getInt("task_reward_num" + "_" + id, 0);
    }

    public static void setTaskRewardNum(String id, int value) {
        PreferenceManagerLite.putInt("task_reward_num" + "_" + id, value);
    }

    public static int getRoomHot(String id) {
        return PreferenceManagerLite.getInt("room_hot" + "_" + id, 0);
    }

    public static void setRoomHot(String id, int value) {
        PreferenceManagerLite.putInt("room_hot" + "_" + id, value);
    }

    public static boolean isMusicEnabled() {
        return PreferenceManagerLite.getBoolean("music_enabled", true);
    }

    public static boolean isLiveFrontCamera() {
        // isFrontCamera reads the same key and setFrontCamera writes it. The default true means
        // the front camera until the user switches.
        return PreferenceManagerLite.getBoolean("front_camera", true);
    }

    public static boolean isFrontCamera() {
        return PreferenceManagerLite.getBoolean("front_camera", true);
    }

    public static void setFrontCamera(boolean value) {
        PreferenceManagerLite.putBoolean("front_camera", value);
    }

    public static void setMultiCover(boolean value) {
        PreferenceManagerLite.putBoolean("multi_cover", value);
    }

    public static boolean isMultiCoverEnabled() {
        return PreferenceManagerLite.getBoolean("multi_cover", false);
    }

    public static boolean isRandomCover() {
        return PreferenceManagerLite.getBoolean("random_cover", false);
    }

    public static boolean isH265Enabled() {
        return PreferenceManagerLite.getBoolean("hevc_enabled", false);
    }

    public static void setHevcEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("hevc_enabled", value);
    }

    /** Capture height of a live; 720 unless the user chose otherwise. */
    public static int getLiveResolution() {
        // getResolution, getRecorderOption and getRecorderConfig read this same key with default
        // 720, so the four always return one value. No setter for live_resolution appears in this
        // class.
        return PreferenceManagerLite.getInt("live_resolution", 720);
    }

    public static int getResolution() {
        return PreferenceManagerLite.getInt("live_resolution", 720);
    }

    /** The resolution chosen in the settings screen (which keeps it as "resolution_select"). */
    public static int getResolutionSelect() {
        // A separate key from live_resolution: writing the settings choice does not change what
        // getLiveResolution returns, and the reverse also holds. Both read 720 while unset.
        return PreferenceManagerLite.getInt("resolution_select", 720);
    }

    public static int getRecorderOption() {
        return PreferenceManagerLite.getInt("live_resolution", 720);
    }

    public static int getRecorderConfig() {
        return PreferenceManagerLite.getInt("live_resolution", 720);
    }

    public static boolean isResolutionSwitchEnabled() {
        return PreferenceManagerLite.getBoolean("resolution_switch_enabled", false);
    }

    public static boolean isHdSupported() {
        return PreferenceManagerLite.getBoolean("hd_supported", true);
    }

    public static void setLinkState(int value) {
        PreferenceManagerLite.putInt("link_state", value);
    }

    public static boolean isMakeupEnabled() {
        return PreferenceManagerLite.getBoolean("makeup_enabled", true);
    }

    public static boolean isStickerEnabled() {
        return PreferenceManagerLite.getBoolean("sticker_enabled", true);
    }

    public static boolean isFilterEnabled() {
        return PreferenceManagerLite.getBoolean("filter_enabled", true);
    }

    public static boolean isStickerInStream() {
        return PreferenceManagerLite.getBoolean("sticker_in_stream", false);
    }

    public static boolean isBeautyTipShown() {
        return PreferenceManagerLite.getBoolean("beauty_tip_shown", false);
    }

    public static void setBeautyTipShown() {
        PreferenceManagerLite.putBoolean("beauty_tip_shown", true);
    }

    public static boolean isPasterTipShown() {
        return PreferenceManagerLite.getBoolean("paster_tip_shown", false);
    }

    public static void setPasterTipShown() {
        PreferenceManagerLite.putBoolean("paster_tip_shown", true);
    }

    public static boolean isFirstLiveTipShown() {
        return PreferenceManagerLite.getBoolean("first_live_tip_shown", false);
    }

    public static boolean isSecondLiveTipShown() {
        return PreferenceManagerLite.getBoolean("second_live_tip_shown", false);
    }

    public static boolean isKtvRecordEnabled() {
        return PreferenceManagerLite.getBoolean("ktv_record_enabled", false);
    }

    public static boolean isMediaStoreEnabled() {
        return PreferenceManagerLite.getBoolean("media_store_enabled", true);
    }

    public static boolean isLowFrame() {
        return PreferenceManagerLite.getBoolean("low_frame", false);
    }

    public static boolean isLowFrameEnabled() {
        return PreferenceManagerLite.getBoolean("low_frame", false);
    }

    public static void setLowFrameEnabled(boolean value) {
        // isLowFrame, isLowFrameEnabled and isLowFrameOn read this key, and setLowFrameEnabled and
        // setLowFrameOn write it. A write through either setter shows in all three getters.
        PreferenceManagerLite.putBoolean("low_frame", value);
    }

    public static boolean isLowFrameOn() {
        return PreferenceManagerLite.getBoolean("low_frame", false);
    }

    public static void setLowFrameOn(boolean value) {
        PreferenceManagerLite.putBoolean("low_frame", value);
    }

    public static boolean isVirtualImageEnabled() {
        // isVirtualImageOpened and isVirtualImageOpen read the same key; the other virtual
        // switches below each have their own key.
        return PreferenceManagerLite.getBoolean("virtual_image_open", false);
    }

    public static boolean isVirtualImageOpened() {
        return PreferenceManagerLite.getBoolean("virtual_image_open", false);
    }

    public static boolean isVirtualImageOpen() {
        return PreferenceManagerLite.getBoolean("virtual_image_open", false);
    }

    public static boolean isVirtualHallEnabled() {
        return PreferenceManagerLite.getBoolean("virtual_hall_enabled", false);
    }

    public static boolean isVirtualGuardEnabled() {
        return PreferenceManagerLite.getBoolean("virtual_guard_enabled", false);
    }

    public static boolean isVirtualFeatureOn() {
        return PreferenceManagerLite.getBoolean("virtual_feature_on", false);
    }

    public static boolean isVirtualPkOn() {
        return PreferenceManagerLite.getBoolean("virtual_pk_on", false);
    }

    public static boolean isVirtualMallEnabled() {
        return PreferenceManagerLite.getBoolean("virtual_mall_enabled", false);
    }

    public static boolean isVirtualCaptureOpen() {
        return PreferenceManagerLite.getBoolean("virtual_capture_open", false);
    }

    public static boolean isVirtualCloudControlOpen() {
        return PreferenceManagerLite.getBoolean("virtual_cloud_control_open", false);
    }

    public static boolean isVirtualPreloadOpen() {
        return PreferenceManagerLite.getBoolean("virtual_preload_open", false);
    }

    public static boolean isVirtualImageSupported() {
        return PreferenceManagerLite.getBoolean("virtual_image_supported", true);
    }

    public static boolean isVirtualImageSyncEnabled() {
        return PreferenceManagerLite.getBoolean("virtual_image_sync_enabled", false);
    }

    public static boolean isPermanentGiveEnabled() {
        return PreferenceManagerLite.getBoolean("permanent_give_enabled", false);
    }

    public static boolean isPbrEnabled() {
        // isPbrSwitchOn and isVirtualPbrEnabled read this same boolean switch. It is independent
        // of isPbrSupported, which reads the int result of the render test, so the switch can be
        // on while the test reports unsupported.
        return PreferenceManagerLite.getBoolean("pbr_switch", false);
    }

    public static boolean isPbrSwitchOn() {
        return PreferenceManagerLite.getBoolean("pbr_switch", false);
    }

    public static boolean isVirtualPbrEnabled() {
        return PreferenceManagerLite.getBoolean("pbr_switch", false);
    }

    public static boolean isTuhaojinSwitchOpen() {
        return PreferenceManagerLite.getBoolean("tuhaojin_switch", false);
    }

    public static boolean isSettingEnabled() {
        return PreferenceManagerLite.getBoolean("setting_enabled", false);
    }

    public static void setSettingEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("setting_enabled", value);
    }

    public static boolean isExtraSettingEnabled() {
        return PreferenceManagerLite.getBoolean("extra_setting_enabled", false);
    }

    public static void setExtraSettingEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("extra_setting_enabled", value);
    }

    public static boolean isOtherSettingEnabled() {
        return PreferenceManagerLite.getBoolean("other_setting_enabled", false);
    }

    public static void setOtherSettingEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("other_setting_enabled", value);
    }

    public static boolean isExtraSettingVisible() {
        return PreferenceManagerLite.getBoolean("extra_setting_visible", false);
    }

    public static boolean isSettingEntryVisible() {
        return PreferenceManagerLite.getBoolean("setting_entry_visible", false);
    }

    public static boolean isPreviewEnabled() {
        return PreferenceManagerLite.getBoolean("preview_enabled", false);
    }

    public static void setPreviewEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("preview_enabled", value);
    }

    public static boolean isSoundEnabled() {
        return PreferenceManagerLite.getBoolean("sound_enabled", true);
    }

    public static void setSoundEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("sound_enabled", value);
    }

    public static boolean isLiveSwitchEnabled() {
        return PreferenceManagerLite.getBoolean("live_switch_enabled", false);
    }

    public static void setLiveSwitchEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("live_switch_enabled", value);
    }

    public static boolean isLabModeEnabled() {
        return PreferenceManagerLite.getBoolean("lab_mode_enabled", false);
    }

    public static void setLabModeEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("lab_mode_enabled", value);
    }

    public static boolean isLabFeatureEnabled() {
        return PreferenceManagerLite.getBoolean("lab_feature_enabled", false);
    }

    public static void setLabFeatureEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("lab_feature_enabled", value);
    }

    public static boolean isLabOptionEnabled() {
        return PreferenceManagerLite.getBoolean("lab_option_enabled", false);
    }

    public static void setLabOptionEnabled(boolean value) {
        PreferenceManagerLite.putBoolean("lab_option_enabled", value);
    }

    public static boolean isPrefSwitchOn() {
        return PreferenceManagerLite.getBoolean("pref_switch_on", false);
    }

    public static void setPrefSwitchOn(boolean value) {
        PreferenceManagerLite.putBoolean("pref_switch_on", value);
    }

    public static boolean isFlagSwitchOn() {
        return PreferenceManagerLite.getBoolean("flag_switch_on", false);
    }

    public static void setFlagSwitchOn(boolean value) {
        PreferenceManagerLite.putBoolean("flag_switch_on", value);
    }

    public static boolean isOptionSwitchOn() {
        return PreferenceManagerLite.getBoolean("option_switch_on", false);
    }

    public static void setOptionSwitchOn(boolean value) {
        PreferenceManagerLite.putBoolean("option_switch_on", value);
    }

    public static void setImMessengerSetByUser(boolean value) {
        PreferenceManagerLite.putBoolean("im_messenger_set_by_user", value);
    }

    public static boolean isLogUploadEnabled() {
        return PreferenceManagerLite.getBoolean("log_upload_enabled", false);
    }

    public static boolean isLightMode() {
        return PreferenceManagerLite.getBoolean("light_mode", false);
    }

    public static int getVideoSelectMaxMs() {
        // Three separate keys, each defaulting to 60000, so the plain, ride-share and
        // share-preview pickers can be limited apart. The config jump and edit flags below are
        // split the same way.
        return PreferenceManagerLite.getInt("video_select_max_ms", 60000);
    }

    public static int getRideShareVideoSelectMaxMs() {
        return PreferenceManagerLite.getInt("ride_share_video_select_max_ms", 60000);
    }

    public static int getSharePreviewVideoSelectMaxMs() {
        return PreferenceManagerLite.getInt("share_preview_video_select_max_ms", 60000);
    }

    public static boolean isConfigJump() {
        return PreferenceManagerLite.getBoolean("config_jump", false);
    }

    public static boolean isConfigEdit() {
        return PreferenceManagerLite.getBoolean("config_edit", false);
    }

    public static boolean isRideShareConfigJump() {
        return PreferenceManagerLite.getBoolean("ride_share_config_jump", false);
    }

    public static boolean isRideShareConfigEdit() {
        return PreferenceManagerLite.getBoolean("ride_share_config_edit", false);
    }

    public static boolean isSharePreviewConfigJump() {
        return PreferenceManagerLite.getBoolean("share_preview_config_jump", false);
    }

    public static boolean isSharePreviewConfigEdit() {
        return PreferenceManagerLite.getBoolean("share_preview_config_edit", false);
    }

    public static boolean isFullShareMenuEnabled() {
        return PreferenceManagerLite.getBoolean("full_share_menu_enabled", false);
    }

    public static int getShareIntervalSeconds() {
        return PreferenceManagerLite.getInt("share_interval_seconds", 0);
    }

    public static String getOneShareSignature() {
        return PreferenceManagerLite.getString("share_signature", "");
    }

    public static String getShareSignature() {
        return PreferenceManagerLite.getString("share_signature", "");
    }

    public static void setStorePraiseText(String value) {
        PreferenceManagerLite.putString("store_praise_text", value);
    }

    public static String getDefaultVerifiedDes() {
        return PreferenceManagerLite.getString("default_verified_desc", "");
    }

    public static String getDefaultVerifiedDesc() {
        return PreferenceManagerLite.getString("default_verified_desc", "");
    }

    public static String getPushActiveDialogJson() {
        return PreferenceManagerLite.getString("push_active_dialog_json", "");
    }

    public static String getH5DomainConfig() {
        return PreferenceManagerLite.getString("h5_domain_config", "");
    }

    public static String getH5UrlListConfig() {
        return PreferenceManagerLite.getString("h5_url_list_config", "");
    }

    public static boolean isH5HardwareAccelerationEnabled() {
        return PreferenceManagerLite.getBoolean("h5_hardware_acceleration", true);
    }

    public static boolean isH5PluginEnabled() {
        return PreferenceManagerLite.getBoolean("h5_plugin_enabled", true);
    }

    public static String getLevelConfig() {
        // Defaults to "{}" where the other string getters default to "", so a JSON parser fed the
        // unset value gets an empty object rather than an empty string.
        return PreferenceManagerLite.getString("level_config", "{}");
    }

    public static boolean isCheckinPopupShown() {
        return PreferenceManagerLite.getBoolean("checkin_popup_shown", false);
    }

    public static void setCheckinPopupShown(boolean value) {
        PreferenceManagerLite.putBoolean("checkin_popup_shown", value);
    }

    public static boolean isWalletFeatureEnabled() {
        return PreferenceManagerLite.getBoolean("wallet_feature_enabled", true);
    }

    public static boolean isFirstVisitMyTask() {
        return PreferenceManagerLite.getBoolean("first_visit_my_task", true);
    }

    public static void setFirstVisitMyTask(boolean value) {
        PreferenceManagerLite.putBoolean("first_visit_my_task", value);
    }

    public static boolean isFlutterPersonalPageEnabled() {
        // useFlutterPersonalPage reads the same key with the same default, so both names give one
        // answer.
        return PreferenceManagerLite.getBoolean("flutter_personal_page", false);
    }

    public static boolean useFlutterPersonalPage() {
        return PreferenceManagerLite.getBoolean("flutter_personal_page", false);
    }

    public static boolean needRefreshPersonal() {
        return PreferenceManagerLite.getBoolean("refresh_personal", false);
    }

    public static void setNeedRefreshPersonal(boolean value) {
        PreferenceManagerLite.putBoolean("refresh_personal", value);
    }

    public static int getFansGroupTab() {
        return PreferenceManagerLite.getInt("fans_group_tab", 0);
    }

    public static String getBlockedRelateIds() {
        return PreferenceManagerLite.getString("blocked_relate_ids", "");
    }

    public static String getViewedVideoIds() {
        return PreferenceManagerLite.getString("viewed_video_ids", "");
    }

    public static int getNearbyGender() {
        return PreferenceManagerLite.getInt("nearby_gender", 0);
    }

    public static boolean isMeTipEnabled() {
        return PreferenceManagerLite.getBoolean("me_tip_enabled", true);
    }

    public static boolean hasMeTip() {
        // A different key from me_tip_enabled above, with the opposite default: the tip is enabled
        // unless turned off, but counts as present only once me_tip is stored true.
        return PreferenceManagerLite.getBoolean("me_tip", false);
    }

    public static boolean isTabTipEnabled() {
        return PreferenceManagerLite.getBoolean("tab_tip_enabled", true);
    }

    public static boolean isFlowCardEnabled() {
        return PreferenceManagerLite.getBoolean("flow_card_enabled", false);
    }

    public static boolean isGuessShopEnabled() {
        return PreferenceManagerLite.getBoolean("guess_shop_enabled", false);
    }

}
