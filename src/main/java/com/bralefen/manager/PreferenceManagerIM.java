package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

/**
 * Settings of private messages, in their own file so they survive a restart. The message tag and
 * hint rules use the sensitive-word list and tip that the cloud control stores.
 */
public class PreferenceManagerIM {
    private static final String FILE = "bralefen_im_preference";
    private static final String KEY_EXPOSED_USERID = "exposed_userid";
    private static final String KEY_EXPOSURE_OPEN = "exposure_open";
    private static final String KEY_EXPOSURE_TIP_SHOWN = "exposure_tip_shown";
    private static final String KEY_EXPOSED_CONTACT_MSG_NUM = "exposed_contact_msg_num";
    private static final String KEY_EXPOSED_MSG_NUM = "exposed_msg_num";
    private static final String KEY_CHATTING_UID = "chatting_uid";
    private static final String KEY_NOBLE_INVISIBLE = "noble_invisible_dialog_not_show_again";
    private static final String KEY_MOBILE_PRELOAD = "mobile_network_preload";
    private static final String KEY_CHAT_FEATURE = "chat_feature_enabled";
    private static final String KEY_SERVICE_CHAT = "sixin_kefu_display";
    private static final String KEY_FULL_INPUT = "full_input_enabled";
    /** Cloud keys, kept in PreferenceManagerLite's file. */
    private static final String KEY_SENSITIVE_WORDS = "sixin_sensitive_words_config";
    private static final String KEY_SENSITIVE_TIPS = "sixin_sensitive_words_tips_config";
    private static final String KEY_SAFE_TIP = "str_live_safe_tip_config";

    private static SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManagerLite.asBoolean(prefs(), key, defValue);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean hasExposedUserid() {
        return !TextUtils.isEmpty(PreferenceManagerLite.asString(prefs(), KEY_EXPOSED_USERID, ""));
    }

    public static void setExposedUserid(String userid) {
        prefs().edit().putString(KEY_EXPOSED_USERID, userid).apply();
    }

    /** Messages from strangers are shown (exposed) unless the user closed it. */
    public static boolean isExposureOpen() {
        return getBoolean(KEY_EXPOSURE_OPEN, true);
    }

    public static boolean isExposureEnabled() {
        return isExposureOpen();
    }

    public static int getExposedContactMsgNum() {
        return (int) PreferenceManagerLite.asLong(prefs(), KEY_EXPOSED_CONTACT_MSG_NUM, 0);
    }

    public static int getExposedMsgNum() {
        return (int) PreferenceManagerLite.asLong(prefs(), KEY_EXPOSED_MSG_NUM, 0);
    }

    public static boolean isExposureTipShown() {
        return getBoolean(KEY_EXPOSURE_TIP_SHOWN, false);
    }

    public static void setExposureTipShown() {
        putBoolean(KEY_EXPOSURE_TIP_SHOWN, true);
    }

    /** The uid of the chat open on screen. */
    public static void setChattingUid(String uid) {
        prefs().edit().putString(KEY_CHATTING_UID, uid).apply();
    }

    public static void setCurrentChatUid(String uid) {
        setChattingUid(uid);
    }

    public static boolean isMobileNetworkPreloadEnabled() {
        return getBoolean(KEY_MOBILE_PRELOAD, false);
    }

    public static boolean isChatFeatureEnabled() {
        return getBoolean(KEY_CHAT_FEATURE, true);
    }

    public static boolean isServiceChatEnabled() {
        return PreferenceManagerLite.getBoolean(KEY_SERVICE_CHAT, false);
    }

    public static boolean isFullInputEnabled() {
        return getBoolean(KEY_FULL_INPUT, false);
    }

    public static boolean isNobleInvisibleNotShowAgain() {
        return getBoolean(KEY_NOBLE_INVISIBLE, false);
    }

    public static void setNobleInvisibleNotShowAgain(boolean notShowAgain) {
        putBoolean(KEY_NOBLE_INVISIBLE, notShowAgain);
    }

    /**
     * A message from a user (not an official account) that holds one of the cloud's sensitive
     * words gets a warning tag. The list is comma separated.
     */
    public static boolean shouldShowTag(String content, boolean official, String userId, long date) {
        if (official || TextUtils.isEmpty(content)) {
            return false;
        }
        String words = PreferenceManagerLite.getString(KEY_SENSITIVE_WORDS);
        if (TextUtils.isEmpty(words)) {
            return false;
        }
        for (String word : words.split("[,，]")) {
            String w = word.trim();
            if (!w.isEmpty() && content.contains(w)) {
                return true;
            }
        }
        return false;
    }

    public static String getTagText() {
        return PreferenceManagerLite.getString(KEY_SENSITIVE_TIPS);
    }

    /** The safety hint goes under the same messages as the tag, when a hint text is set. */
    public static boolean shouldShowHint(String content, boolean official, String userId, long date) {
        return !TextUtils.isEmpty(getHintText()) && shouldShowTag(content, official, userId, date);
    }

    public static String getHintText() {
        return PreferenceManagerLite.getString(KEY_SAFE_TIP);
    }
}
