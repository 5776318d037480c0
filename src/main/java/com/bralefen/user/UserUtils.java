/*
 * Keeps the signed-in user's profile and settings as flat preference entries through
 * PreferenceManagerLite. Most setters write one key and most getters read it back with a default
 * chosen per key. saveUserInfo copies a whole AuchorMeBean into those keys, and refreshUserInfo
 * fetches that bean from the server and hands a non-null result to saveUserInfo. clearUserInfo
 * removes most of the same keys, and getCurrentUser rebuilds a partial AuchorMeBean from them when
 * a token is present. Nested beans such as equipments, voice signature, tags, VIP club and hidden
 * privilege are stored as JSON strings and parsed again on every read. The only in-memory state is
 * the singleton and the cached list_id list; saveUserInfo and clearUserInfo reset that list under
 * the class lock.
 */
package com.bralefen.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.MedalBean;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.ScoreInfo;
import com.bralefen.bean.SigninBean;
import com.bralefen.bean.Tags;
import com.bralefen.bean.UserTaskStateBean;
import com.bralefen.bean.VIPClubInfo;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.bean.VoiceSignatureBean;
import com.bralefen.bean.WallDetail;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.VoiceSignatureManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.userhelper.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.youke.YoukeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserUtils extends UserUtilsLite {
	/**
	 * Filled lazily by getListId from the "list_id" JSON entry and left null when nothing usable
	 * is stored. saveUserInfo and clearUserInfo set it back to null inside synchronized
	 * (UserUtils.class), the same monitor the static synchronized getListId holds, so a reset
	 * cannot interleave with a load.
	 */
	private static List<String> listIdCache;
	/**
	 * The single %s is filled with a uid by formatProfileUrl; the host comes from
	 * HttpConstant.HOST when the class is initialised.
	 */
	public final static String PROFILE_URL_FORMAT = "https://"
			+ HttpConstant.HOST + "/l/profile?uid=%s";
	/**
	 * Created on first call to getInstance. Only the mb region and mb code accessors need it,
	 * because every other member is static.
	 */
	private static UserUtils instance;
	/**
	 * Preference keys shared by the setters, the getters, saveUserInfo and clearUserInfo. Many
	 * other keys appear only as string literals repeated across those methods, so renaming one
	 * means changing every copy of the literal, or old and new values drift apart.
	 */
	private static String DEFAULT_TAGS_KEY = "user_default_tags";
	private static String LIVE_TAG_KEY = "user_tag_live";
	private static String OCCUPATION_TAG_KEY = "user_tag_occupation";
	private static String MAKINGS_TAG_KEY = "user_tag_makings_list";
	private static String EMPTY_TAG_KEY = "user_tag_empty_list";
	private static String WELFARE_KEY = "user_walfare";
	private static String BIND_MOBILE_KEY = "user_bind_mobile";
	private static String AUTHOR_TASK_LIMIT_KEY = "open_author_task_limit";
	private static String AUTHOR_TASK_FINISH_KEY = "open_author_task_finish";
	private static String MB_REGION_KEY = "mbregion";
	private static String MB_CODE_KEY = "mbcode";
	private static String SIGNIN_STATUS_KEY = "signin_status";
	private static String SIGNIN_OPEN_GIFT_KEY = "signin_opengift";
	private static String SIGNIN_TOTAL_DAYS_KEY = "signin_totaldays";
	private static String SINCE_REG_KEY = "sinceReg";
	private static String FLY_FREE_NUM_KEY = "fly_free_num";
	private static String EQUIPMENTS_KEY = "equipments";
	private static String VIP_CLUB_KEY = "vip_club";
	private static String MODIFY_GENDER_KEY = "is_modify_gender";
	private static String NOBLE_ID_KEY = "noble_id";
	private static String VOICE_SIGNATURE_KEY = "voice_signature";
	private static String TAGS_KEY = "tags";
	private static String MYSTERY_ID_KEY = "mystery_id";
	private static String MYSTERY_ONLINE_KEY = "mystery_online";
	/**
	 * The public keys let other code read or write the same entries directly, bypassing the
	 * accessors here.
	 */
	public static String OPTION_PENGPENG_FOLLOW = "option_pengpeng_follow";
	private static String HIDDEN_PRIVILEGE_KEY = "hidden_privilege";
	public static String SWITCH_NOTICE = "switch_notice";
	public static String OPTION_HIDDEN_ONLINE_STATUS = "option_hidden_online_status";
	public static String SCORE_INFO_TYPE = "score_info_type";
	public static String SCORE_INFO_ICON = "score_info_icon";

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private UserUtils() {

	}

	/**
	 * Static synchronized, so it locks UserUtils.class, the same monitor used by getListId and the
	 * list_id cache resets; two threads can therefore never create two instances.
	 */
	public synchronized static UserUtils getInstance() {
		if (instance == null) {
			instance = new UserUtils();
		}
		return instance;
	}

	/**
	 * These plain setters store the value unchanged, with no check for null or empty text;
	 * whatever PreferenceManagerLite does with null applies.
	 */
	public static void setLocation(String location) {
		PreferenceManagerLite.putString("location", location);
	}

	public static void setSignature(String signature) {
		PreferenceManagerLite.putString("signature", signature);
	}

	public static void setSource(String source) {
		PreferenceManagerLite.putString("source", source);
	}

	public static void setAllowLink(boolean allow) {
		PreferenceManagerLite.putBoolean("allowLink", allow);
	}

	public static void setRejectLinkInvite(boolean reject) {
		PreferenceManagerLite.putBoolean("reject_link_invite", reject);
	}

	public static void setGender(String gender) {
		PreferenceManagerLite.putString("gender", gender);
	}

	public static void setAstro(String astro) {
		PreferenceManagerLite.putString("astro", astro);
	}

	public static void setBirthday(String birthday) {
		PreferenceManagerLite.putString("birthday", birthday);
	}

	public static void setNickname(String nickname) {
		PreferenceManagerLite.putString("nickname", nickname);
	}

	/**
	 * The four avatar sizes live under "avatar", "avatar_m", "avatar_1" (digit one) and
	 * "avatar_o". saveUserInfo writes user.avatar_l into "avatar_1", and getCurrentUser reads it
	 * back into avatar_l through getAvatar1.
	 */
	public static void setAvatar(String url) {
		PreferenceManagerLite.putString("avatar", url);
	}

	public static void setAvatarMedium(String url) {
		PreferenceManagerLite.putString("avatar_m", url);
	}

	public static void setAvatarLarge(String url) {
		PreferenceManagerLite.putString("avatar_1", url);
	}

	public static void setAvatarOriginal(String url) {
		PreferenceManagerLite.putString("avatar_o", url);
	}

	public static void setPhoneNumber(String phoneNumber) {
		PreferenceManagerLite.putString("phone_number", phoneNumber);
	}

	public static void setCheckDevice(boolean check) {
		PreferenceManagerLite.putBoolean("option_check_device", check);
	}

	public static void setOptionStudent(boolean student) {
		PreferenceManagerLite.putBoolean("option_student", student);
	}

	public static void setHideRealname(boolean hide) {
		PreferenceManagerLite.putBoolean("hide_realname", hide);
	}

	public static void setHideCredentials(boolean hide) {
		PreferenceManagerLite.putBoolean("hide_credentials", hide);
	}

	/**
	 * The key carries the current uid, e.g. uid "42" gives "fly_free_num_42", so each account
	 * keeps its own count. The uid must already be stored when this runs, and clearUserInfo does
	 * not remove these per-uid entries.
	 */
	public static void setFlyFreeNum(int num) {
		PreferenceManagerLite.putInt(FLY_FREE_NUM_KEY + "_" + getUid(), num);
	}

	/**
	 * saveUserInfo calls this on every save, even when the bean's level is 0, so the stored level
	 * always mirrors the last profile.
	 */
	public static void setLevel(int level) {
		PreferenceManagerLite.putInt("level", level);
	}

	/** Same store as setLevel / setExp, under the names the exp bar uses. */
	public static void setUserLevel(int level) {
		setLevel(level);
	}

	public static void setUserExp(long exp) {
		setExp(exp);
	}

	/**
	 * Written unconditionally by saveUserInfo as well, so an exp of 0 in the bean overwrites the
	 * stored value.
	 */
	public static void setExp(long exp) {
		PreferenceManagerLite.putLong("exp", exp);
	}

	public static void setNew(boolean enabled) {
		PreferenceManagerLite.putBoolean("isnew", enabled);
	}

	public static void setNewbie(boolean enabled) {
		PreferenceManagerLite.putBoolean("newbie", enabled);
	}

	/**
	 * Stores false instead of removing the key; since isModifyGender also defaults to false, both
	 * states read the same.
	 */
	public static void clearModifyGender() {
		PreferenceManagerLite.putBoolean(MODIFY_GENDER_KEY, false);
	}

	/** A new account starts with its gender still open to choose. */
	public static void prepareRegister() {
		clearModifyGender();
	}

	public static void setVerifiedType(int type) {
		PreferenceManagerLite.putInt("verifiedtype", type);
	}

	public static void setCharmLevel(final int charmLevel) {
		PreferenceManagerLite.putInt("charmlevel", charmLevel);
	}

	public static void setTuHaoMedal(final int tuhaoMedal) {
		PreferenceManagerLite.putInt("tuhao_medal", tuhaoMedal);
	}

	public static void setCharmLinked(boolean auth) {
		PreferenceManagerLite.putBoolean("charm_linked", auth);
	}

	public static void setHasMb(boolean hasmb) {
		PreferenceManagerLite.putBoolean("hasmb", hasmb);
	}

	public static void setHasPass(boolean haspass) {
		PreferenceManagerLite.putBoolean("haspass", haspass);
	}

	public static void setRejectSayHello(boolean enable) {
		PreferenceManagerLite.putBoolean("rejectSayHi", enable);
	}

	public static void setRejectLinkPk(boolean enable) {
		PreferenceManagerLite.putBoolean("reject_linkpk", enable);
	}

	/**
	 * Kept as an int, 1 or 0, not as a boolean. isRejectOrderPk treats only 1 as true, so any
	 * other stored number reads as false.
	 */
	public static void setRejectOrderPk(boolean enable) {
		PreferenceManagerLite.putInt("reject_orderpk", enable ? 1 : 0);
	}

	public static void setOptionFollow(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_follow", enabled);
	}

	public static void setDndEnabled(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_dnd", enabled);
	}

	public static void setOptionNotice(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_notice", enabled);
	}

	/**
	 * Shares SWITCH_NOTICE with isSwitchNotice, whose default is true, so the notice switch reads
	 * as on until something writes false.
	 */
	public static void setNoticeSwitchOn(boolean enabled) {
		PreferenceManagerLite.putBoolean(SWITCH_NOTICE, enabled);
	}

	public static void setOptionReply(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_reply", enabled);
	}

	public static void setOptionMessage(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_message", enabled);
	}

	public static void setOptionSixin(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_sixin", enabled);
	}

	public static void setOptionFollowedSixin(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_followed_sixin", enabled);
	}

	public static void setOptionMention(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_mention", enabled);
	}

	public static void setTopBannerSilence(boolean enabled) {
		PreferenceManagerLite.putBoolean("top_banner_silence", enabled);
	}

	public static void setTopBannerSilenceImGift(boolean enabled) {
		PreferenceManagerLite.putBoolean("top_banner_silence_im_gift", enabled);
	}

	public static void setTopBannerSilenceImFollowed(boolean enabled) {
		PreferenceManagerLite.putBoolean("top_banner_silence_im_followed", enabled);
	}

	public static void setVerifiedResultStatus(int status) {
		PreferenceManagerLite.putInt("verifiedresultstatus", status);
	}

	public static void setHiddenNearby(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_nearby", enabled);
	}

	public static void setOptionMysteryMan(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_mystery_man", enabled);
	}

	public static void setOptionHiddenOnlineStatus(boolean enabled) {
		PreferenceManagerLite.putBoolean(OPTION_HIDDEN_ONLINE_STATUS, enabled);
	}

	public static void setHiddenLive(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_live", enabled);
	}

	public static void setHiddenFeed(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_feed", enabled);
	}

	public static void setHiddenUser(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_user", enabled);
	}

	public static void setHiddenSendAmount(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_send_amount", enabled);
	}

	public static void setHiddenTotalRank(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_total_rank", enabled);
	}

	public static void setHiddenGiftRank(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_gift_rank", enabled);
	}

	public static void setHiddenRoomAccess(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_room_access", enabled);
	}

	public static void setHiddenFollowingsStranger(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_followings_stranger", enabled);
	}

	/**
	 * Takes an int even though the parameter is named like a flag; saveUserInfo stores the
	 * profile's guard-rank option here as a number and getHiddenGuardRank returns it with default
	 * 0.
	 */
	public static void setHiddenGuardRank(int enabled) {
		PreferenceManagerLite.putInt("option_hidden_guard_rank", enabled);
	}

	/**
	 * getAuthorType falls back to 1 when this key is absent. saveUserInfo writes it as its very
	 * last step, and clearUserInfo does not remove it.
	 */
	public static void setAuthorType(int type) {
		PreferenceManagerLite.putInt("key_authore_type", type);
	}

	public static void setTalentVerifiedUrl(String url) {
		PreferenceManagerLite.putString("talent_verified_url", url);
	}

	public static void setTalentVerifiedDisplay(String display) {
		PreferenceManagerLite.putString("talent_verified_display", display);
	}

	public static void setAuthorExp(long level) {
		PreferenceManagerLite.putLong("authorexp", level);
	}

	public static void setAuthorLevel(int level) {
		PreferenceManagerLite.putInt("authorlevel", level);
	}

	public static void setOccupationTag(String occupationTag) {
		PreferenceManagerLite.putString(OCCUPATION_TAG_KEY, occupationTag);
	}

	/**
	 * Keeps at most the first three tags, separated by ";" with no trailing separator. Example
	 * with ["a","b","c","d"]: i=0 appends "a;", i=1 appends "b;", i=2 appends "c" because i<2
	 * fails, giving "a;b;c". With ["a","b"], i=1 fails i < length-1, giving "a;b". A null or empty
	 * list removes the key. A tag that itself contains ";" would come back from getMakingsTags as
	 * several tags.
	 */
	public static void setMakingsTags(List<String> makingsTags) {
		if (makingsTags != null && !makingsTags.isEmpty()) {
			int length = makingsTags.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 3 && i < length; i++) {
				sb.append(makingsTags.get(i));
				if (i < 2 && i < length - 1) {
					sb.append(";");
				}
			}
			PreferenceManagerLite.putString(MAKINGS_TAG_KEY, sb.toString());
		} else {
			PreferenceManagerLite.remove(MAKINGS_TAG_KEY);
		}
	}

	/**
	 * Same three-tag, ";"-joined encoding as setMakingsTags, read back by getEmptyTags; a null or
	 * empty list removes the key.
	 */
	public static void setEmptyTagList(List<String> emptyTagList) {
		if (emptyTagList != null && !emptyTagList.isEmpty()) {
			int length = emptyTagList.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 3 && i < length; i++) {
				sb.append(emptyTagList.get(i));
				if (i < 2 && i < length - 1) {
					sb.append(";");
				}
			}
			PreferenceManagerLite.putString(EMPTY_TAG_KEY, sb.toString());
		} else {
			PreferenceManagerLite.remove(EMPTY_TAG_KEY);
		}
	}

	public static void clearEmptyTags() {
		PreferenceManagerLite.remove(EMPTY_TAG_KEY);
	}

	public static void setAuthorTask(int isAuthorTask) {
		PreferenceManagerLite.putInt("is_author_task", isAuthorTask);
	}

	/**
	 * Limit and finish flags of the open author task. saveUserInfo fills both from
	 * open_author_task only when that object is present; otherwise the old values stay.
	 */
	public static void setOpenAuthorTaskLimit(int limit) {
		PreferenceManagerLite.putInt(AUTHOR_TASK_LIMIT_KEY, limit);
	}

	public static void setOpenAuthorTaskFinish(int flag) {
		PreferenceManagerLite.putInt(AUTHOR_TASK_FINISH_KEY, flag);
	}

	public static void setRealnameStatus(boolean status) {
		PreferenceManagerLite.putBoolean("realname_status", status);
	}

	public static void setRealnameAdult(boolean status) {
		PreferenceManagerLite.putBoolean("realname_adult", status);
	}

	public static void setHiddenReceiverAmount(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_receiver_amount", enabled);
	}

	public static void setHiddenReceiverAmountXsb(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_hidden_receiver_amount_xsb", enabled);
	}

	/**
	 * Null or empty input is ignored, so the previous region stays; getMbRegion covers the
	 * never-set case with a default.
	 */
	public void setMbRegion(String region) {
		if (!TextUtils.isEmpty(region)) {
			PreferenceManagerLite.putString(MB_REGION_KEY, region);
		}
	}

	/**
	 * Same rule as setMbRegion: empty codes are skipped, and getMbCode supplies the default.
	 */
	public void setMbCode(String mbcode) {
		if (!TextUtils.isEmpty(mbcode)) {
			PreferenceManagerLite.putString(MB_CODE_KEY, mbcode);
		}
	}

	public static void setSoundEnabled(boolean enabled) {
		PreferenceManagerLite.putBoolean("setting_sound", enabled);
	}

	public static void setTabNearbyDefaultTab(String key) {
		PreferenceManagerLite.putString("tab_nearby_default_tab", key);
	}

	/**
	 * Sign-out cleanup. Most profile, option and nested-JSON keys are removed, so their getters
	 * fall back to their defaults. type 0 also removes "haspass", "source" and "phone_number"; any
	 * other type keeps them. Keys built from the uid ("fly_free_num_", "show_live_guide_",
	 * "exposed_switch"), "LAST_SOURCE", the pic wall entries and EMPTY_TAG_KEY are not touched
	 * here.
	 */
	public static void clearUserInfo(int type) {
		// Builds its key from getUid(), so it has to run before "uid" is removed a few lines
		// below; once that key is gone, getUid() would no longer return this account's uid.
		PreferenceManagerLite.remove(getUid() + "show_game_center");
		PreferenceManagerLite.remove("option_hidden_send_amount");
		PreferenceManagerLite.remove("fake_uid");
		PreferenceManagerLite.remove("my_map_option");
		PreferenceManagerLite.remove("uid");
		PreferenceManagerLite.remove("display_uid");
		PreferenceManagerLite.remove("token");
		PreferenceManagerLite.remove("token_signature");
		PreferenceManagerLite.remove("nickname");
		PreferenceManagerLite.remove("avatar");
		PreferenceManagerLite.remove("avatar_m");
		PreferenceManagerLite.remove("avatar_1");
		PreferenceManagerLite.remove("avatar_o");
		PreferenceManagerLite.remove("signature");
		PreferenceManagerLite.remove("lives");
		PreferenceManagerLite.remove("praises");
		PreferenceManagerLite.remove("followings");
		PreferenceManagerLite.remove("followers");
		PreferenceManagerLite.remove("watches");
		PreferenceManagerLite.remove("hasmb");
		PreferenceManagerLite.remove("isnew");
		PreferenceManagerLite.remove("newbie");
		PreferenceManagerLite.remove("verifiedtype");
		PreferenceManagerLite.remove("realname");
		PreferenceManagerLite.remove("credentials");
		PreferenceManagerLite.remove("gender");
		PreferenceManagerLite.remove("location");
		PreferenceManagerLite.remove("astro");
		PreferenceManagerLite.remove("birthday");
		// Only type 0 drops the login-method entries (password flag, source, phone number); other
		// callers keep them for the next sign-in.
		if (type == 0) {
			PreferenceManagerLite.remove("haspass");
			PreferenceManagerLite.remove("source");
			PreferenceManagerLite.remove("phone_number");
		}
		PreferenceManagerLite.remove("charm_hide_receiver");
		PreferenceManagerLite.remove("charm_hide_total_rank");
		PreferenceManagerLite.remove("verified");
		PreferenceManagerLite.remove("verifiedtype");
		PreferenceManagerLite.remove("realname");
		PreferenceManagerLite.remove("credentials");
		PreferenceManagerLite.remove("option_message");
		PreferenceManagerLite.remove(SWITCH_NOTICE);
		PreferenceManagerLite.remove("reject_linkpk");
		PreferenceManagerLite.remove("option_mystery_man");
		PreferenceManagerLite.remove("option_notice");
		PreferenceManagerLite.remove("option_reply");
		PreferenceManagerLite.remove("option_dnd");
		PreferenceManagerLite.remove("option_follow");
		PreferenceManagerLite.remove("option_sixin");
		PreferenceManagerLite.remove("top_banner_silence");
		PreferenceManagerLite.remove("top_banner_silence_im_gift");
		PreferenceManagerLite.remove("top_banner_silence_im_followed");
		PreferenceManagerLite.remove("option_mention");
		PreferenceManagerLite.remove("option_followed_sixin");
		PreferenceManagerLite.remove("option_check_device");
		PreferenceManagerLite.remove("option_student");
		PreferenceManagerLite.remove("verified");
		PreferenceManagerLite.remove("verifiedresultstatus");
		PreferenceManagerLite.remove("verifiedresulturl");
		PreferenceManagerLite.remove("vs_status");
		PreferenceManagerLite.remove("vs_school");
		PreferenceManagerLite.remove("vs_verified");
		PreferenceManagerLite.remove("level");
		PreferenceManagerLite.remove("exp");
		PreferenceManagerLite.remove("charm_linked");
		PreferenceManagerLite.remove("charmlevel");
		PreferenceManagerLite.remove("qrcode");
		// Delegates clearing of YoukeHelper's own state for YoukeHelper.current() to that helper.
		YoukeHelper.clear(YoukeHelper.current());
		PreferenceManagerLite.remove("option_group_message_notice");
		PreferenceManagerLite.remove("realname_status");
		PreferenceManagerLite.remove("realname_adult");
		PreferenceManagerLite.remove(DEFAULT_TAGS_KEY);
		PreferenceManagerLite.remove(LIVE_TAG_KEY);
		PreferenceManagerLite.remove(MAKINGS_TAG_KEY);
		PreferenceManagerLite.remove(OCCUPATION_TAG_KEY);
		PreferenceManagerLite.remove("authorlevel");
		PreferenceManagerLite.remove("authorexp");
		PreferenceManagerLite.remove("is_author_task");
		PreferenceManagerLite.remove("option_hidden_nearby");
		PreferenceManagerLite.remove("allowLink");
		PreferenceManagerLite.remove("reject_link_invite");
		PreferenceManagerLite.remove(BIND_MOBILE_KEY);
		PreferenceManagerLite.remove(AUTHOR_TASK_LIMIT_KEY);
		PreferenceManagerLite.remove(AUTHOR_TASK_FINISH_KEY);
		PreferenceManagerLite.remove(MB_REGION_KEY);
		PreferenceManagerLite.remove(MB_CODE_KEY);
		PreferenceManagerLite.remove(WELFARE_KEY);
		PreferenceManagerLite.remove(SINCE_REG_KEY);
		PreferenceManagerLite.remove(SIGNIN_STATUS_KEY);
		PreferenceManagerLite.remove(SIGNIN_OPEN_GIFT_KEY);
		PreferenceManagerLite.remove(SIGNIN_TOTAL_DAYS_KEY);
		PreferenceManagerLite.remove(EQUIPMENTS_KEY);
		PreferenceManagerLite.remove(VOICE_SIGNATURE_KEY);
		PreferenceManagerLite.remove(TAGS_KEY);
		PreferenceManagerLite.remove(VIP_CLUB_KEY);
		PreferenceManagerLite.remove(HIDDEN_PRIVILEGE_KEY);
		PreferenceManagerLite.remove("option_hidden_room_access");
		PreferenceManagerLite.remove("option_hidden_gift_rank");
		PreferenceManagerLite.remove("option_hidden_followings");
		PreferenceManagerLite.remove("option_hidden_followings_stranger");
		PreferenceManagerLite.remove(OPTION_PENGPENG_FOLLOW);
		PreferenceManagerLite.remove("option_mystery_man");
		PreferenceManagerLite.remove(MODIFY_GENDER_KEY);
		PreferenceManagerLite.remove(NOBLE_ID_KEY);
		PreferenceManagerLite.remove(MYSTERY_ID_KEY);
		PreferenceManagerLite.remove("noble_invisible_dialog_not_show_again");
		PreferenceManagerLite.remove(SCORE_INFO_TYPE);
		PreferenceManagerLite.remove(SCORE_INFO_ICON);
		// The stored list goes first, then the cache, so the next getListId finds nothing to parse
		// and returns null.
		PreferenceManagerLite.remove("list_id");
		synchronized (UserUtils.class) {
			listIdCache = null;
		}
		PreferenceManagerLite.remove("tab_nearby_default_tab");
	}

	/**
	 * The getters below return the stated default whenever the key was never written or has been
	 * removed by clearUserInfo.
	 */
	public static int getAuthorTask() {
		return PreferenceManagerLite.getInt("is_author_task", 0);
	}

	public static int getAuthorType() {
		return PreferenceManagerLite.getInt("key_authore_type", 1);
	}

	public static int getAuthorLevel() {
		return PreferenceManagerLite.getInt("authorlevel", 0);
	}

	/**
	 * No default is passed, so the result is whatever PreferenceManagerLite.getString returns for
	 * a missing key; saveUserInfo writes this key only when verifiedresult is present.
	 */
	public static String getVerifiedResultUrl() {
		return PreferenceManagerLite.getString("verifiedresulturl");
	}

	/**
	 * Status 0 when no verification result was ever saved; getAnchorStatus returns this same
	 * value.
	 */
	public static int getVerifiedResultStatus() {
		return PreferenceManagerLite.getInt("verifiedresultstatus", 0);
	}

	public static String getOccupationTag() {
		return PreferenceManagerLite.getString(OCCUPATION_TAG_KEY);
	}

	public static int getCharmLevel() {
		return PreferenceManagerLite.getInt("charmlevel", 0);
	}

	public static boolean isCharmLinked() {
		return PreferenceManagerLite.getBoolean("charm_linked", false);
	}

	public static boolean isHasPass() {
		return PreferenceManagerLite.getBoolean("haspass", false);
	}

	/**
	 * Defaults to true, so sound counts as enabled until setSoundEnabled(false) is stored;
	 * clearUserInfo does not remove it.
	 */
	public static boolean isSoundEnabled() {
		return PreferenceManagerLite.getBoolean("setting_sound", true);
	}

	public static String getSource() {
		return PreferenceManagerLite.getString("source");
	}

	/**
	 * saveUserInfo writes this together with "source", but clearUserInfo never removes it, so it
	 * still reports the last login source after sign-out, even when type 0 cleared "source".
	 */
	public static String getLastSource() {
		return PreferenceManagerLite.getString("LAST_SOURCE");
	}

	public static boolean isNicknameCustomized() {
		String location = getLocation();
		if (!TextUtils.isEmpty(location)
				&& !StringUtilsLite.getString(R.string.talent_verified_default).equals(location)) {
			return true;
		}
		return false;
	}

	public static boolean isNew() {
		return PreferenceManagerLite.getBoolean("isnew", false);
	}

	public static boolean isVsVerified() {
		return PreferenceManagerLite.getBoolean("vs_verified", false);
	}

	/**
	 * Defaults to true when unset. saveUserInfo always writes it from the bean's isadult, and
	 * clearUserInfo removes it again.
	 */
	public static boolean isRealnameAdult() {
		return PreferenceManagerLite.getBoolean("realname_adult", true);
	}

	public static boolean isSigninStatus() {
		return PreferenceManagerLite.getBoolean(SIGNIN_STATUS_KEY, false);
	}

	/**
	 * Defaults to true when unset; saveUserInfo overwrites it only when the profile carries a
	 * signin object.
	 */
	public static boolean isSigninOpenGift() {
		return PreferenceManagerLite.getBoolean(SIGNIN_OPEN_GIFT_KEY, true);
	}

	/**
	 * Falls back to a built-in page address when saveUserInfo never received a talent_verification
	 * object.
	 */
	public static String getTalentVerifiedUrl() {
		return PreferenceManagerLite
				.getString("talent_verified_url",
						"http://h.app.example/static/html/author/index.html");
	}

	/**
	 * Defaults to the talent_verified_default string resource, which isNicknameCustomized also
	 * compares against.
	 */
	public static String getTalentVerifiedDisplay() {
		return PreferenceManagerLite.getString("talent_verified_display",
				StringUtilsLite.getString(R.string.talent_verified_default));
	}

	public static String getBirthday() {
		return PreferenceManagerLite.getString("birthday");
	}

	/**
	 * Parses the stored JSON on every call, so each call returns a new bean. Null is returned when
	 * nothing is stored, for example after clearUserInfo or after a profile that had no
	 * equipments.
	 */
	public static EquipmentsBean getEquipments() {
		String equipmentsJson = PreferenceManagerLite.getString(EQUIPMENTS_KEY);
		if (!TextUtils.isEmpty(equipmentsJson)) {
			return JSONUtils.fromJson(EquipmentsBean.class, equipmentsJson);
		}
		return null;
	}

	public static VIPClubInfo getVipClubInfo() {
		String json = PreferenceManagerLite.getString(VIP_CLUB_KEY);
		if (!TextUtils.isEmpty(json)) {
			return JSONUtils.fromJson(VIPClubInfo.class, json);
		}
		return null;
	}

	public static HiddenPrivilegeBean getHiddenPrivilege() {
		String json = PreferenceManagerLite.getString(HIDDEN_PRIVILEGE_KEY);
		if (!TextUtils.isEmpty(json)) {
			return JSONUtils.fromJson(HiddenPrivilegeBean.class, json);
		}
		return null;
	}

	public static VoiceSignatureBean getVoiceSignature() {
		String voiceSignatureBean = PreferenceManagerLite
				.getString(VOICE_SIGNATURE_KEY);
		if (!TextUtils.isEmpty(voiceSignatureBean)) {
			return JSONUtils.fromJson(VoiceSignatureBean.class, voiceSignatureBean);
		}
		return null;
	}

	public static Tags getTags() {
		String json = PreferenceManagerLite.getString(TAGS_KEY);
		if (!TextUtils.isEmpty(json)) {
			return JSONUtils.fromJson(Tags.class, json);
		}
		return null;
	}

	/**
	 * Always returns a non-null, modifiable list, empty when nothing is stored. "a;b;c" gives [a,
	 * b, c]. String.split drops trailing empty pieces, but setEmptyTagList never writes a trailing
	 * ";".
	 */
	public static List<String> getEmptyTags() {
		List<String> emptyTagList = new ArrayList<>();
		String emptyTagString = PreferenceManagerLite.getString(EMPTY_TAG_KEY);
		if (!TextUtils.isEmpty(emptyTagString)) {
			String[] temp = emptyTagString.split(";");
			emptyTagList.addAll(Arrays.asList(temp));
		}
		return emptyTagList;
	}

	/**
	 * Decodes what setMakingsTags stored, with at most three entries in their stored order;
	 * returns an empty list, never null, when the key is absent.
	 */
	public static List<String> getMakingsTags() {
		List<String> makingsTagList = new ArrayList<>();
		String makingsTagString = PreferenceManagerLite.getString(MAKINGS_TAG_KEY);
		if (!TextUtils.isEmpty(makingsTagString)) {
			String[] temp = makingsTagString.split(";");
			makingsTagList.addAll(Arrays.asList(temp));
		}
		return makingsTagList;
	}

	/**
	 * Linking is allowed by default. saveUserInfo overwrites this from profiles.getAllowLink()
	 * whenever profiles is present.
	 */
	public static boolean isAllowLink() {
		return PreferenceManagerLite.getBoolean("allowLink", true);
	}

	public static boolean isRejectSayHi() {
		return PreferenceManagerLite.getBoolean("rejectSayHi", false);
	}

	public static boolean isRejectLinkInvite() {
		return PreferenceManagerLite.getBoolean("reject_link_invite", false);
	}

	public static boolean isRejectLinkPk() {
		return PreferenceManagerLite.getBoolean("reject_linkpk", false);
	}

	public static boolean isRejectOrderPk() {
		// Only the int 1 written by setRejectOrderPk(true) counts as true; 0, a missing key or any
		// other number gives false.
		int rejectOrderPk = PreferenceManagerLite.getInt("reject_orderpk", 0);
		return rejectOrderPk == 1 ? true : false;
	}

	public static boolean isOptionFollow() {
		return PreferenceManagerLite.getBoolean("option_follow", true);
	}

	/**
	 * Defaults to true, so do-not-disturb reads as on until a profile or setDndEnabled stores
	 * false; isDndEnabled returns this value.
	 */
	public static boolean isOptionDnd() {
		return PreferenceManagerLite.getBoolean("option_dnd", true);
	}

	public static boolean isOptionNotice() {
		return PreferenceManagerLite.getBoolean("option_notice", false);
	}

	public static boolean isSwitchNotice() {
		return PreferenceManagerLite.getBoolean(SWITCH_NOTICE, true);
	}

	/** Do-not-disturb (option_dnd) is on. */
	public static boolean isDndEnabled() {
		return isOptionDnd();
	}

	/** Live-start notices (switch_notice) are on. */
	public static boolean isNoticeSwitchOn() {
		return isSwitchNotice();
	}

	/** Live-start reminders from rooms other than the followed ones are on. */
	public static boolean isOtherLiveRemindEnabled() {
		// Defaults to true; neither saveUserInfo nor clearUserInfo touches this key, so only
		// setOtherLiveRemindEnabled changes it.
		return PreferenceManagerLite.getBoolean("option_other_live_remind", true);
	}

	public static void setOtherLiveRemindEnabled(boolean enabled) {
		PreferenceManagerLite.putBoolean("option_other_live_remind", enabled);
	}

	/** The comment mute state the server last reported for the signed-in user; 0 is not muted. */
	public static void setMuteState(int state) {
		PreferenceManagerLite.putInt("mute_state", state);
	}

	/** A noble online in mystery mode speaks under fake_uid (mystery_online from the profile). */
	public static boolean useFakeUid() {
		// Reads MYSTERY_ONLINE_KEY, which saveUserInfo sets from noble.mystery_online and removes
		// when there is no noble, so the result falls back to false.
		return PreferenceManagerLite.getBoolean(MYSTERY_ONLINE_KEY, false);
	}

	/** A verified student (vs_status 2), whether or not the student label is shown. */
	public static boolean isStudent() {
		return getStudentStatus() == 2;
	}

	/** The server does not ask this account to bind a mobile number (bindmobile off). */
	public static boolean isBindMobileExempt() {
		// BIND_MOBILE_KEY defaults to true here, so with no stored value, for example after
		// clearUserInfo, the account is not exempt and this returns false.
		return !PreferenceManagerLite.getBoolean(BIND_MOBILE_KEY, true);
	}

	/** The student verification state (vs_status) of the signed-in user; 2 means verified. */
	public static int getStudentStatus() {
		return getVsStatus();
	}

	/** A verified student still shows as one (option_student). */
	public static boolean isStudentValid() {
		// option_student defaults to true, so a user with vs_status 2 and no stored option still
		// counts as valid.
		return getStudentStatus() == 2 && isOptionStudent();
	}

	/** The anchor (real-name) verification state: the verification result's status. */
	public static int getAnchorStatus() {
		return getVerifiedResultStatus();
	}

	public static boolean isOptionReply() {
		return PreferenceManagerLite.getBoolean("option_reply", true);
	}

	public static boolean isOptionSixin() {
		return PreferenceManagerLite.getBoolean("option_sixin", true);
	}

	public static boolean isOptionFollowedSixin() {
		return PreferenceManagerLite.getBoolean("option_followed_sixin", false);
	}

	public static boolean isOptionMention() {
		return PreferenceManagerLite.getBoolean("option_mention", true);
	}

	public static boolean isOptionMessage() {
		return PreferenceManagerLite.getBoolean("option_message", true);
	}

	/**
	 * saveUserInfo fills this from user.isShowSchool(), not from a profiles getter, but only
	 * inside the profiles != null block.
	 */
	public static boolean isOptionStudent() {
		return PreferenceManagerLite.getBoolean("option_student", true);
	}

	public static boolean isTopBannerSilence() {
		return PreferenceManagerLite.getBoolean("top_banner_silence", true);
	}

	public static boolean isTopBannerSilenceImGift() {
		return PreferenceManagerLite.getBoolean("top_banner_silence_im_gift", true);
	}

	public static boolean isTopBannerSilenceImFollowed() {
		return PreferenceManagerLite.getBoolean("top_banner_silence_im_followed", true);
	}

	public static boolean isCheckDevice() {
		return PreferenceManagerLite.getBoolean("option_check_device", false);
	}

	public static boolean isHiddenNearby() {
		return PreferenceManagerLite.getBoolean("option_hidden_nearby", false);
	}

	/**
	 * Defaults to true. saveUserInfo writes this key twice: first from profiles, then from
	 * hidden_privilege, so the hidden-privilege value wins. When hidden_privilege is null the key
	 * is removed and this reads true again.
	 */
	public static boolean isMysteryMod() {
		return PreferenceManagerLite.getBoolean("option_mystery_man", true);
	}

	public static boolean isOptionHiddenOnlineStatus() {
		return PreferenceManagerLite.getBoolean(OPTION_HIDDEN_ONLINE_STATUS, false);
	}

	public static boolean isHiddenFeed() {
		return PreferenceManagerLite.getBoolean("option_hidden_feed", false);
	}

	public static boolean isHiddenLive() {
		return PreferenceManagerLite.getBoolean("option_hidden_live", false);
	}

	public static boolean isHiddenUser() {
		return PreferenceManagerLite.getBoolean("option_hidden_user", false);
	}

	public static boolean isHiddenReceiverAmount() {
		return PreferenceManagerLite.getBoolean("option_hidden_receiver_amount", false);
	}

	public static boolean isHiddenReceiverAmountXsb() {
		return PreferenceManagerLite
				.getBoolean("option_hidden_receiver_amount_xsb", false);
	}

	/**
	 * Like option_mystery_man, the value from profiles is overwritten by the hidden-privilege
	 * value in saveUserInfo, or removed when there is no hidden privilege, which makes this read
	 * false.
	 */
	public static boolean isHiddenSendAmount() {
		return PreferenceManagerLite.getBoolean("option_hidden_send_amount", false);
	}

	public static boolean isHiddenTotalRank() {
		return PreferenceManagerLite.getBoolean("option_hidden_total_rank", false);
	}

	public static boolean isHiddenGiftRank() {
		return PreferenceManagerLite.getBoolean("option_hidden_gift_rank", false);
	}

	public static boolean isHiddenRoomAccess() {
		return PreferenceManagerLite.getBoolean("option_hidden_room_access", false);
	}

	public static boolean isHiddenFollowingsStranger() {
		return PreferenceManagerLite
				.getBoolean("option_hidden_followings_stranger", false);
	}

	public static int getHiddenGuardRank() {
		return PreferenceManagerLite.getInt("option_hidden_guard_rank", 0);
	}

	/**
	 * 0 when never stored. saveUserInfo writes the bean's vs_status unconditionally, and
	 * getStudentStatus and isStudent read through here.
	 */
	public static int getVsStatus() {
		return PreferenceManagerLite.getInt("vs_status", 0);
	}

	public static String getIdenSource() {
		return PreferenceManagerLite.getString("iden_source", "");
	}

	public static int getTuHaoMedal() {
		return PreferenceManagerLite.getInt("tuhao_medal", 0);
	}

	/**
	 * Reads the per-uid key written by setFlyFreeNum, so the result depends on the uid stored at
	 * call time and is 0 for an account that never stored a count.
	 */
	public static int getFlyFreeNum() {
		return PreferenceManagerLite.getInt(FLY_FREE_NUM_KEY + "_" + getUid(), 0);
	}

	/**
	 * Removes nulls in place through the iterator, which is the only way to remove during
	 * iteration without a ConcurrentModificationException. A null or empty collection is a no-op,
	 * and the collection must support Iterator.remove.
	 */
	public static <T> void removeNullElements(Collection<T> collection) {
		if (collection == null || collection.isEmpty()) {
			return;
		}
		for (Iterator<T> iterator = collection.iterator(); iterator.hasNext(); ) {
			T element = iterator.next();
			if (element == null) {
				iterator.remove();
			}
		}
	}

	/**
	 * Falls back to StringUtilsLite.getDefaultMbRegion() when nothing or an empty string is
	 * stored. The default is not written back, so later calls compute it again.
	 */
	public String getMbRegion() {
		String mbregion = PreferenceManagerLite.getString(MB_REGION_KEY);
		if (TextUtils.isEmpty(mbregion)) {
			mbregion = StringUtilsLite.getDefaultMbRegion();
		}
		return mbregion;
	}

	/**
	 * Same fallback rule as getMbRegion, using StringUtilsLite.getDefaultMbCode().
	 */
	public String getMbCode() {
		String mbcode = PreferenceManagerLite.getString(MB_CODE_KEY);
		if (TextUtils.isEmpty(mbcode)) {
			mbcode = StringUtilsLite.getDefaultMbCode();
		}
		return mbcode;
	}

	/**
	 * Parses "list_id" only while the cache is null. An absent, empty or empty-array value leaves
	 * the cache null, so the next call parses again. The cached list itself is returned, not a
	 * copy, so callers that modify it change what later calls see.
	 */
	public synchronized static List<String> getListId() {
		if (listIdCache == null) {
			String listIdJson = PreferenceManagerLite.getString("list_id");
			if (!TextUtils.isEmpty(listIdJson)) {
				List<String> listId = JSONUtils.fromJsonArray(String[].class, listIdJson);
				if (listId != null && !listId.isEmpty()) {
					listIdCache = listId;
				}
			}
		}
		return listIdCache;
	}

	/** Fetches the signed-in user's profile again and stores it (saveUserInfo). */
	public static void refreshUserInfo() {
		// Only onAsyncResponse stores anything, and only for a non-null bean. onResponse and
		// onFailure are empty, so a failed request leaves every stored value as it was.
		ModelRequest request = new ModelRequest(1, HttpConstant.Login.GET_ME, new ModelRequestListener<AuchorMeBean>() {
			@Override
			public void onAsyncResponse(AuchorMeBean bean) {
				if (bean != null) {
					saveUserInfo(bean);
				}
			}

			@Override
			public void onResponse(AuchorMeBean bean) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, AuchorMeBean bean) {
			}
		});
		request.addPostParameter("need", "knight");
		// The request is only queued here; the method returns before any response arrives.
		HttpClient.addRequest(request);
	}

	/**
	 * The bean must be non-null, because its fields are read at once. Empty strings and zero
	 * counts are skipped, so the previous stored value survives; booleans are always written; a
	 * nested object that is null usually removes its key. Example: a bean with lives 0 keeps the
	 * old "lives" value, while verified false always overwrites.
	 */
	public static void saveUserInfo(AuchorMeBean user) {
		// display_uid is removed before the check, so unlike the other string fields an empty
		// display_uid in the bean clears the stored one.
		PreferenceManagerLite.remove("display_uid");
		if (!TextUtils.isEmpty(user.display_uid)) {
			PreferenceManagerLite.putString("display_uid",
					user.display_uid);
		}

		if (!TextUtils.isEmpty(user.fake_uid)) {
			PreferenceManagerLite.putString("fake_uid", user.fake_uid);
		}

		if (!TextUtils.isEmpty(user.token)) {
			PreferenceManagerLite.putString("token", user.token);
		}

		// The token signature goes through setTokenSignature instead of a direct key write, and
		// only when sign is non-empty.
		if (!TextUtils.isEmpty(user.sign)) {
			setTokenSignature(user.sign);
		}

		if (!TextUtils.isEmpty(user.nickname)) {
			PreferenceManagerLite.putString("nickname", user.nickname);
		}

		if (!TextUtils.isEmpty(user.avatar)) {
			PreferenceManagerLite.putString("avatar", user.avatar);
		}

		if (!TextUtils.isEmpty(user.avatar_l)) {
			PreferenceManagerLite.putString("avatar_1", user.avatar_l);
		}

		if (!TextUtils.isEmpty(user.avatar_o)) {
			PreferenceManagerLite.putString("avatar_o", user.avatar_o);
		}

		if (!TextUtils.isEmpty(user.signature)) {
			PreferenceManagerLite.putString("signature", user.signature);
		}

		// Counts of exactly 0 are treated as absent, so a count that has really dropped to 0 still
		// shows the previous non-zero number.
		if (user.lives != 0) {
			PreferenceManagerLite.putInt("lives", user.lives);
		}

		if (user.praises != 0) {
			PreferenceManagerLite.putLong("praises", user.praises);
		}

		if (user.followings != 0) {
			PreferenceManagerLite.putInt("followings", user.followings);
		}

		if (user.followers != 0) {
			PreferenceManagerLite.putInt("followers", user.followers);
		}

		if (user.watches != 0) {
			PreferenceManagerLite.putInt("watches", user.watches);
		}

		// Also copied to LAST_SOURCE, which clearUserInfo keeps, so the last login source outlives
		// sign-out.
		if (!TextUtils.isEmpty(user.source)) {
			PreferenceManagerLite.putString("source", user.source);
			PreferenceManagerLite.putString("LAST_SOURCE", user.source);
		}

		if (!TextUtils.isEmpty(user.qrcode)) {
			PreferenceManagerLite.putString("qrcode", user.qrcode);
		}

		if (user.since_reg != 0) {
			PreferenceManagerLite.putLong(SINCE_REG_KEY, user.since_reg);
		}
		// Both real-name flags are written on every save, whether or not the bean carried them.
		setRealnameStatus(user.iscert);
		setRealnameAdult(user.isadult);

		PreferenceManagerLite.putBoolean("verified", user.verified);
		PreferenceManagerLite.putBoolean("haspass", user.haspass);
		PreferenceManagerLite
				.putBoolean("charm_hide_receiver", user.charm_hide_receiver);
		PreferenceManagerLite.putBoolean("charm_hide_total_rank",
				user.charm_hide_total_rank);

		PreferenceManagerLite.putBoolean("verified", user.verified);

		// The settings below are written only when profiles is present; a bean without profiles
		// leaves all of them as they were.
		if (user.profiles != null) {
			PreferenceManagerLite.putBoolean("option_follow",
					user.profiles.getOptionFollow());
			PreferenceManagerLite.putBoolean("option_dnd",
					user.profiles.getOptionDnd());
			PreferenceManagerLite.putBoolean("option_notice",
					user.profiles.getOptionNotice());
			PreferenceManagerLite.putBoolean("option_reply",
					user.profiles.getOptionReply());
			PreferenceManagerLite.putBoolean("option_message",
					user.profiles.getOptionOfficial());
			PreferenceManagerLite.putBoolean("reject_linkpk",
					user.profiles.getRejectLinkPk());
			PreferenceManagerLite.putInt("option_hidden_guard_rank",
					user.profiles.getOptionHiddenGuardRank());
			PreferenceManagerLite.putBoolean("option_sixin",
					user.profiles.getOptionSiXin());
			PreferenceManagerLite.putBoolean("top_banner_silence",
					user.profiles.getOptionBanner());
			PreferenceManagerLite.putBoolean("top_banner_silence_im_gift",
					user.profiles.getOptionBannerImGift());
			PreferenceManagerLite.putBoolean("top_banner_silence_im_followed",
					user.profiles.getOptionBannerImFollowed());
			PreferenceManagerLite.putBoolean("option_check_device",
					user.profiles.getCheckDevice());
			PreferenceManagerLite.putString("timezone", user.profiles.timezone);
			PreferenceManagerLite.putBoolean("option_followed_sixin",
					user.profiles.getOptionFollowedSiXin());
			PreferenceManagerLite.putBoolean("option_student", user.isShowSchool());
			PreferenceManagerLite.putBoolean("option_hidden_nearby",
					user.profiles.getOptionHiddenNearby());
			PreferenceManagerLite.putBoolean("allowLink", user.profiles.getAllowLink());
			// The raw rejectLinkInvite string is checked first, so an absent value keeps the
			// stored flag instead of resetting it through the getter.
			if (!TextUtils.isEmpty(user.profiles.rejectLinkInvite)) {
				PreferenceManagerLite.putBoolean("reject_link_invite",
						user.profiles.getRejectLinkInvite());
			}
			PreferenceManagerLite.putBoolean(
					OPTION_HIDDEN_ONLINE_STATUS,
					user.profiles.getOptionHiddenOnlineStatus());
			PreferenceManagerLite.putBoolean(SWITCH_NOTICE,
					user.profiles.getSwitchNotice());
			PreferenceManagerLite.putBoolean("option_mystery_man",
					user.profiles.getOptionMysteryMan());
			// These hidden options go through the public setters; option_hidden_send_amount is
			// overwritten or removed again by the hidden-privilege block further down.
			setHiddenSendAmount(user.profiles.getOptionHiddenGiveBeans());
			setHiddenLive(user.profiles.getOptionHiddenNearbyLive());
			setHiddenFeed(user.profiles.getOptionHiddenNearbyFeed());
			setHiddenUser(user.profiles.getOptionHiddenNearbyUser());
			UserUtilsLite.setRecommendEnabled(user.profiles
					.getOptionUseRecommend());
			PreferenceManagerLite.putBoolean(OPTION_PENGPENG_FOLLOW,
					user.profiles.getOptionPengpengFollow());
			setHiddenReceiverAmount(user.profiles.getOptionHiddenGetGold());
			setHiddenReceiverAmountXsb(user.profiles.getOptionHiddenGetValue());
			setHiddenTotalRank(user.profiles.getOptionHiddenTotalTank());
			PreferenceManagerLite.putBoolean("rejectSayHi", user.profiles.getRejectSayHello());
			// The key is suffixed with the uid read from preferences at this moment, e.g.
			// "exposed_switch42". The value is true only when im_individual is exactly 1.
			PreferenceManagerLite.putBoolean("exposed_switch" + UserUtilsLite.getUid(), user.profiles.im_individual == 1);
		}
		// Both branches store the verified type and name through the bean's getters. With no
		// verifiedinfo, credentials are blanked and official forced to false instead of keeping
		// old values.
		if (user.verifiedinfo != null) {
			PreferenceManagerLite.putInt("verifiedtype", user.getVerifiedType());
			PreferenceManagerLite.putString("realname", user.getVerifiedName());
			PreferenceManagerLite
					.putString("credentials", user.getVerifiedDes());
			PreferenceManagerLite.putBoolean("official", user.isOfficial());
		} else {
			PreferenceManagerLite.putInt("verifiedtype", user.getVerifiedType());
			PreferenceManagerLite.putString("realname", user.getVerifiedName());
			PreferenceManagerLite.putString("credentials", "");
			PreferenceManagerLite.putBoolean("official", false);
		}
		// Only a present talent_verification updates the URL and display text; otherwise the
		// getters keep the earlier value or their defaults.
		if (user.talent_verification != null) {
			setTalentVerifiedUrl(user.talent_verification.url);
			setTalentVerifiedDisplay(user.talent_verification.display);
		}

		if (!TextUtils.isEmpty(user.gender)) {
			PreferenceManagerLite.putString("gender", user.gender);
		}

		if (!TextUtils.isEmpty(user.astro)) {
			PreferenceManagerLite.putString("astro", user.astro);
		}

		if (!TextUtils.isEmpty(user.birthday)) {
			PreferenceManagerLite.putString("birthday", user.birthday);
		}

		if (!TextUtils.isEmpty(user.location)) {
			PreferenceManagerLite.putString("location", user.location);
		}
		// Level and exp are written unconditionally, unlike authorlevel and charmlevel, which skip
		// 0.
		setLevel(user.level);

		// The medal count is taken through getTuHaoMedal() only when the medal list exists;
		// otherwise the old tuhao_medal stays.
		if (user.medal != null) {
			setTuHaoMedal(user.getTuHaoMedal());
		}

		setExp(user.exp);
		if (user.verifiedresult != null) {
			PreferenceManagerLite.putInt("verifiedresultstatus",
					user.verifiedresult.status);
			PreferenceManagerLite.putString("verifiedresulturl",
					user.verifiedresult.url);
		}

		if (!TextUtils.isEmpty(user.usign)) {
			setUsign(user.usign);
		}

		// vs_verified is true only for vs_status 2, and vs_school is kept only when status is 2
		// and a school is given. Any other case stores an empty school, so an unverified account
		// never keeps an old school name.
		if (user.vs_status == 2) {
			PreferenceManagerLite.putBoolean("vs_verified", true);
		} else {
			PreferenceManagerLite.putBoolean("vs_verified", false);
		}
		PreferenceManagerLite.putInt("vs_status", user.vs_status);
		if (user.vs_status == 2 && !TextUtils.isEmpty(user.vs_school)) {
			PreferenceManagerLite.putString("vs_school", user.vs_school);
		} else {
			PreferenceManagerLite.putString("vs_school", "");
		}
		// A null iden_source is stored as an empty string, matching getIdenSource's default.
		if (user.iden_source != null) {
			PreferenceManagerLite.putString("iden_source", user.iden_source);
		} else {
			PreferenceManagerLite.putString("iden_source", "");
		}

		// The three single-value tag keys are cleared first, so a profile without tags, or with an
		// empty tag category, leaves nothing behind. Only the first live and first occupation tag
		// are kept, and makings are trimmed to three by setMakingsTags, e.g. [x, y, z, w] becomes
		// "x;y;z".
		PreferenceManagerLite.remove(LIVE_TAG_KEY);
		PreferenceManagerLite.remove(MAKINGS_TAG_KEY);
		PreferenceManagerLite.remove(OCCUPATION_TAG_KEY);
		if (user.tags != null) {
			if (user.tags.live != null && user.tags.live.size() > 0) {
				PreferenceManagerLite.putString(LIVE_TAG_KEY, user.tags.live.get(0));
			}
			if (user.tags.makings != null && user.tags.makings.size() > 0) {
				setMakingsTags(user.tags.makings);
			}
			if (user.tags.occupation != null && user.tags.occupation.size() > 0) {
				PreferenceManagerLite.putString(OCCUPATION_TAG_KEY,
						user.tags.occupation.get(0));
			}
		}

		// 0 counts as absent for author level and exp, so the previous values remain.
		if (user.authorlevel != 0) {
			setAuthorLevel(user.authorlevel);
		}

		if (user.authorexp != 0) {
			setAuthorExp(user.authorexp);
		}
		setCharmLinked(user.charm_linked);
		if (user.charmlevel != 0) {
			setCharmLevel(user.charmlevel);
		}

		setAuthorTask(user.is_author_task);

		// Welfare and bindmobile are always written. bindmobile false is what makes
		// isBindMobileExempt return true.
		PreferenceManagerLite.putInt(WELFARE_KEY, user.is_welfare);
		PreferenceManagerLite.putBoolean(BIND_MOBILE_KEY, user.bindmobile);
		UserTaskStateBean openAuthorTask = user.open_author_task;
		if (openAuthorTask != null) {
			PreferenceManagerLite.putInt(AUTHOR_TASK_LIMIT_KEY, openAuthorTask.limit);
			PreferenceManagerLite.putInt(AUTHOR_TASK_FINISH_KEY, user.open_author_task.finish);
		}

		// Written as received, even when empty; getMbRegion and getMbCode fall back to their
		// defaults for an empty value, whereas setMbRegion and setMbCode skip empty input.
		PreferenceManagerLite.putString(MB_REGION_KEY, user.mbregion);
		PreferenceManagerLite.putString(MB_CODE_KEY, user.mbcode);

		// Sign-in keys change only when the profile has a signin object; otherwise they keep their
		// old values.
		SigninBean signin = user.signin;
		if (signin != null) {
			PreferenceManagerLite.putBoolean(SIGNIN_STATUS_KEY, signin.status);
			PreferenceManagerLite.putBoolean(SIGNIN_OPEN_GIFT_KEY, user.signin.openGift);
			PreferenceManagerLite.putInt(SIGNIN_TOTAL_DAYS_KEY, user.signin.totaldays);
		}
		// Each nested bean is stored as JSON. A null bean removes its key, while a bean that
		// serialises to empty text leaves the previous JSON untouched.
		EquipmentsBean equipments = user.equipments;
		if (equipments != null) {
			String equipmentsJson = JSONUtils.toJson(equipments);
			if (!TextUtils.isEmpty(equipmentsJson)) {
				PreferenceManagerLite.putString(EQUIPMENTS_KEY, equipmentsJson);
			}
		} else {
			PreferenceManagerLite.remove(EQUIPMENTS_KEY);
		}
		VoiceSignatureBean voiceSignatureBean = user.voiceSignature;
		if (voiceSignatureBean != null) {
			String voiceSignatureJson = JSONUtils.toJson(voiceSignatureBean);
			if (!TextUtils.isEmpty(voiceSignatureJson)) {
				PreferenceManagerLite.putString(VOICE_SIGNATURE_KEY, voiceSignatureJson);
			}
		} else {
			PreferenceManagerLite.remove(VOICE_SIGNATURE_KEY);
		}
		Tags tags = user.tags;
		if (tags != null) {
			String tagsJson = JSONUtils.toJson(tags);
			if (!TextUtils.isEmpty(tagsJson)) {
				PreferenceManagerLite.putString(TAGS_KEY, tagsJson);
			}
		} else {
			PreferenceManagerLite.remove(TAGS_KEY);
		}

		VIPClubInfo vipclub = user.vip_club;
		if (vipclub != null) {
			String vipclubJson = JSONUtils.toJson(vipclub);
			if (!TextUtils.isEmpty(vipclubJson)) {
				PreferenceManagerLite.putString(VIP_CLUB_KEY, vipclubJson);
			}
		} else {
			PreferenceManagerLite.remove(VIP_CLUB_KEY);
		}

		HiddenPrivilegeBean hiddenPrivilege = user.hidden_privilege;
		if (hiddenPrivilege != null) {
			String hiddenPrivilegeJson = JSONUtils.toJson(hiddenPrivilege);
			if (!TextUtils.isEmpty(hiddenPrivilegeJson)) {
				PreferenceManagerLite.putString(HIDDEN_PRIVILEGE_KEY, hiddenPrivilegeJson);
			}
			// Each flag is derived from hidden_profiles by checking for "Y" (any case). The
			// "_ishow" entry only records that the send-amount key exists. Example:
			// {"option_hidden_send_amount":"N"} stores option_hidden_send_amount false and
			// option_hidden_send_amount_ishow true.
			PreferenceManagerLite.putBoolean(
					"option_hidden_room_access",
					isHiddenRoomAccessProfile(user.hidden_privilege.hidden_profiles));
			PreferenceManagerLite.putBoolean("option_hidden_gift_rank",
					isHiddenGiftRankProfile(user.hidden_privilege.hidden_profiles));
			PreferenceManagerLite.putBoolean(
					"option_hidden_followings",
					isHiddenFollowingsProfile(user.hidden_privilege.hidden_profiles));
			PreferenceManagerLite.putBoolean("option_hidden_followings_stranger",
					isHiddenFollowingsStrangerProfile(user.hidden_privilege.hidden_profiles));
			PreferenceManagerLite.putBoolean("option_mystery_man",
					isHiddenMysteryManProfile(user.hidden_privilege.hidden_profiles));
			PreferenceManagerLite.putBoolean("option_hidden_send_amount",
					isHiddenSendAmountProfile(user.hidden_privilege.hidden_profiles));
			PreferenceManagerLite.putBoolean("option_hidden_send_amount_ishow",
					containsHiddenSendAmount(user.hidden_privilege.hidden_profiles));
		} else {
			// Without hidden_privilege, every derived key is removed, so isMysteryMod reads its
			// default true and isHiddenSendAmount its default false, whatever profiles said above.
			PreferenceManagerLite.remove(HIDDEN_PRIVILEGE_KEY);
			PreferenceManagerLite.remove("option_hidden_room_access");
			PreferenceManagerLite.remove("option_hidden_gift_rank");
			PreferenceManagerLite.remove("option_hidden_followings");
			PreferenceManagerLite.remove("option_hidden_followings_stranger");
			PreferenceManagerLite.remove("option_mystery_man");
			PreferenceManagerLite.remove("option_hidden_send_amount");
			PreferenceManagerLite.remove("option_hidden_send_amount_ishow");
		}
		// Always written, so the latest profile decides whether the gender may still be changed.
		PreferenceManagerLite.putBoolean(MODIFY_GENDER_KEY, user.is_modify_gender);

		// The noble id, mystery id and the mystery_online flag read by useFakeUid are kept or
		// removed together.
		NobleBean nobleBean = user.noble;
		if (nobleBean != null) {
			PreferenceManagerLite.putString(NOBLE_ID_KEY, nobleBean.id);
			PreferenceManagerLite.putString(MYSTERY_ID_KEY, user.noble.mystery_id);
			PreferenceManagerLite
					.putBoolean(MYSTERY_ONLINE_KEY, user.noble.mystery_online);
		} else {
			PreferenceManagerLite.remove(NOBLE_ID_KEY);
			PreferenceManagerLite.remove(MYSTERY_ID_KEY);
			PreferenceManagerLite.remove(MYSTERY_ONLINE_KEY);
		}

		// Score info keys are updated only when score_info is present and are not cleared when it
		// is absent; clearUserInfo removes them.
		ScoreInfo scoreInfo = user.score_info;
		if (scoreInfo != null) {
			PreferenceManagerLite.putInt(SCORE_INFO_TYPE, scoreInfo.type);
			PreferenceManagerLite.putString(SCORE_INFO_ICON, user.score_info.icon);
		}

		// list_id is stored as a JSON array or removed when empty. The cache is reset further
		// down, so getListId parses the new value.
		if (user.list_id != null && !user.list_id.isEmpty()) {
			PreferenceManagerLite.putString("list_id",
					JSONUtils.toJson(user.list_id));
		} else {
			PreferenceManagerLite.remove("list_id");
		}

		// 照片墙
		if (user.wall != null && !user.wall.isEmpty()) {
			// Null entries are stripped from user.wall in place before saving, so the caller's
			// bean is changed too. A null or empty wall leaves the stored pic_wall untouched.
			removeNullElements(user.wall);
			savePicWall(user.wall);
		}
		// Details are saved as given, without removing nulls; a null or empty list keeps the
		// previously stored details.
		if (user.wallDetail != null && !user.wallDetail.isEmpty()) {
			savePicWallDetail(user.wallDetail);
		}
		// Reset after "list_id" has been rewritten, so a getListId call after this point sees the
		// new list.
		synchronized (UserUtils.class) {
			listIdCache = null;
		}
		// Runs after all preference writes, so the voice signature manager receives the same bean
		// whose voice signature was just stored.
		VoiceSignatureManager.setVoiceSignatureFromAnchor(user);
		setAuthorType(user.author_type);
	}

	@Nullable
	/** The current user as JSON (for the Flutter pages), "null" when logged out. */
	public static String getUserJson() {
		return JSONUtils.toJson(getCurrentUser());
	}

	/**
	 * Returns null when there is no token. Otherwise it builds a partial AuchorMeBean from stored
	 * values; fields not filled below keep the bean's own defaults.
	 */
	public static AuchorBean getCurrentUser() {
		AuchorMeBean user = null;
		if (hasToken()) {
			user = new AuchorMeBean();
			user.uid = getUid();
			user.display_uid = getDisplayUid();
			user.nickname = getNickname();
			user.avatar = getAvatar();
			user.avatar_m = getAvatarM();
			user.avatar_l = getAvatar1();
			user.signature = getSignature();
			user.vs_status = getVsStatus();
			user.equipments = getEquipments();
			user.voiceSignature = getVoiceSignature();
			user.tags = getTags();
			user.vip_club = getVipClubInfo();
			user.hidden_privilege = getHiddenPrivilege();
			// vehicle_enable is always set to true for the user built here.
			user.vehicle_enable = true;
			user.newbiew = isNewbie();
			// Per-uid flag, read for the uid currently stored.
			user.show_live_guide = getShowLiveGuide();
			// A noble entry is built only when a noble id is stored. Its mystery_online is read
			// from option_mystery_man, not from MYSTERY_ONLINE_KEY, which only useFakeUid reads.
			if (!TextUtils.isEmpty(getNobleId())) {
				NobleBean noblebBean = new NobleBean();
				noblebBean.id = getNobleId();
				noblebBean.mystery_online = isMysteryMod();
				noblebBean.mystery_id = getMysteryId();
				user.noble = noblebBean;
			}
			// Verification info is attached only when isVerified() is true. Credentials and
			// realname come from getCredentialsOrSignature and getRealnameOrNickname.
			if (isVerified()) {
				user.verifiedinfo = new VerifiedBean();
				user.verifiedinfo.type = getVerifiedType();
				user.verifiedinfo.credentials = getCredentialsOrSignature();
				user.verifiedinfo.realname = getRealnameOrNickname();
			}
			// A single "tuhao" medal carrying the count as text is added only for counts above 0.
			int tuhaoNum = getTuHaoMedal();
			if (tuhaoNum > 0) {
				ArrayList<MedalBean> list = new ArrayList<>();
				MedalBean bean = new MedalBean("tuhao", String.valueOf(tuhaoNum));
				list.add(bean);
				user.medal = list;
			}
			user.is_modify_gender = isModifyGender();

			// Score info is rebuilt only when an icon is stored; its type defaults to 1 through
			// getScoreInfoType.
			String iconUrl = getScoreInfoIcon();
			if (!TextUtils.isEmpty(iconUrl)) {
				ScoreInfo info = new ScoreInfo();
				info.icon = iconUrl;
				info.type = getScoreInfoType();
				user.score_info = info;
			}
		}
		return user;
	}

	/**
	 * A source of exactly "mobile" counts as bound even when "hasmb" is false or missing.
	 */
	public static boolean isMobileBound() {
		if (TextUtils.equals(getSource(), "mobile")) {
			return true;
		}
		return PreferenceManagerLite.getBoolean("hasmb", false);
	}

	/**
	 * The helpers below test one hidden_profiles entry against "Y", ignoring case. So "y" is true,
	 * while "N", a missing key or a null map are all false.
	 */
	public static boolean isHiddenFollowingsProfile(HashMap<String, String> map) {
		if (map != null
				&& "Y".equalsIgnoreCase(map.get("option_hidden_followings"))) {
			return true;
		} else {
			return false;
		}
	}

	/** True when the user's hidden privileges hide the followings list from profiles. */
	public static boolean isFollowingsHidden(AuchorBean user) {
		return user != null && user.hidden_privilege != null
				&& isHiddenFollowingsProfile(user.hidden_privilege.hidden_profiles);
	}

	public static boolean isHiddenMysteryManProfile(HashMap<String, String> map) {
		if (map != null
				&& "Y".equalsIgnoreCase(map.get("option_mystery_man"))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isHiddenRoomAccessProfile(HashMap<String, String> map) {
		if (map != null
				&& "Y".equalsIgnoreCase(map.get("option_hidden_room_access"))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isHiddenGiftRankProfile(HashMap<String, String> map) {
		if (map != null
				&& "Y".equalsIgnoreCase(map.get("option_hidden_gift_rank"))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isHiddenFollowingsStrangerProfile(
			HashMap<String, String> map) {
		if (map != null
				&& "Y".equalsIgnoreCase(map
				.get("option_hidden_followings_stranger"))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isHiddenSendAmountProfile(HashMap<String, String> map) {
		return map != null
				&& "Y".equalsIgnoreCase(map
				.get("option_hidden_send_amount"));
	}

	/**
	 * The uid is inserted without URL encoding; a null uid becomes the text "null" through
	 * String.format.
	 */
	public static String formatProfileUrl(String uid) {
		return String.format(PROFILE_URL_FORMAT, uid);
	}

	/**
	 * Null or empty content leaves the clipboard unchanged and shows only the copy_empty toast.
	 * Otherwise the content is copied under the clipboard_label text, and the given toast, or
	 * copy_success when it is empty, is shown.
	 */
	public static void copyToClipboard(String content, String toast) {
		if (!TextUtils.isEmpty(content)) {
			ClipboardManager cm = (ClipboardManager) AppEnvLite.getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(
					StringUtilsLite.getString(R.string.clipboard_label), content));

			if (!TextUtils.isEmpty(toast)) {
				ToastUtils.showToast(AppEnvLite.getContext(), toast);
			} else {
				ToastUtils.showToast(AppEnvLite.getContext(),
						R.string.copy_success);
			}
		} else {
			ToastUtils.showToast(AppEnvLite.getContext(), R.string.copy_empty);
		}
	}

	/**
	 * Per-uid key, e.g. "show_live_guide_42", so each account keeps its own flag; clearUserInfo
	 * does not remove it.
	 */
	public static void setShowLiveGuide(int flag) {
		PreferenceManagerLite.putInt("show_live_guide_" + getUid(), flag);
	}

	public static int getShowLiveGuide() {
		return PreferenceManagerLite.getInt("show_live_guide_" + getUid(), 0);
	}

	/**
	 * Tests only whether the key exists, whatever its value. The loop over keySet gives the same
	 * result as map.containsKey for that key.
	 */
	public static boolean containsHiddenSendAmount(HashMap<String, String> map) {
		if (map != null) {
			Set<String> keySet = map.keySet();
			for (String key : keySet) {
				if ("option_hidden_send_amount".equals(key)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * False for a null user, for the signed-in user viewing themselves, and for users without
	 * hidden_privilege. Otherwise it is true only when user.isfaned is false and
	 * option_hidden_followings_stranger is "Y".
	 */
	public static boolean isHiddenToViewer(AuchorBean user) {
		if (user == null) {
			return false;
		}
		if (TextUtils.equals(user.getUid(), getUid())) {
			return false;
		}
		HiddenPrivilegeBean hiddenPrivilegeBean = user.hidden_privilege;
		if (hiddenPrivilegeBean == null) {
			return false;
		}
		return !user.isfaned && UserUtils.isHiddenFollowingsStrangerProfile(hiddenPrivilegeBean.hidden_profiles);
	}

	/**
	 * The whole list replaces the stored wall as one JSON string.
	 */
	public static void savePicWall(List<String> pics) {
		PreferenceManagerLite.putString("pic_wall", JSONUtils.toJson(pics));
	}

	public static void savePicWallDetail(List<WallDetail> details) {
		PreferenceManagerLite.putString("pic_wall_detail", JSONUtils.toJson(details));
	}

	/**
	 * Returns null only when getString gives null; any other stored text is handed to
	 * JSONUtils.fromJsonArray as is.
	 */
	public static List<WallDetail> getPicWallDetail() {
		String json = PreferenceManagerLite.getString("pic_wall_detail");
		if (json != null) {
			return JSONUtils.fromJsonArray(WallDetail[].class, json);
		}
		return null;
	}

	public static boolean isModifyGender() {
		return PreferenceManagerLite.getBoolean(MODIFY_GENDER_KEY, false);
	}

	public static String getNobleId() {
		return PreferenceManagerLite.getString(NOBLE_ID_KEY);
	}

	public static String getMysteryId() {
		return PreferenceManagerLite.getString(MYSTERY_ID_KEY);
	}

	/**
	 * Explicit null default, which getCurrentUser relies on to skip building score info.
	 */
	public static String getScoreInfoIcon() {
		return PreferenceManagerLite.getString(SCORE_INFO_ICON, null);
	}

	/**
	 * Defaults to 1 when no score info type was stored.
	 */
	public static int getScoreInfoType() {
		return PreferenceManagerLite.getInt(SCORE_INFO_TYPE, 1);
	}
}
