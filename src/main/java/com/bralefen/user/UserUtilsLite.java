/*
 * Reads and writes the signed-in user's profile, session and option values as static helpers with
 * no instance state, most of them kept through PreferenceManagerLite under fixed string keys.
 * Getters return the stored value directly, or fall back to a second key when the first is empty.
 * Setters for the token, token signature and fake uid skip empty input, so an existing value is
 * never overwritten with nothing. Two values live only in static memory for the life of the
 * process: the cached uid, filled by setCachedUid or lazily by ensureLoaded from the stored uid,
 * and the watched live id.
 */
package com.bralefen.user;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.youke.YoukeHelper;

public class UserUtilsLite {
    /**
     * Returns true when the stored uid, passed through NumberUtils.toNumber and turned back into
     * text, ends with any of the given suffixes, stopping at the first match. A missing or empty
     * uid, or an empty suffix array, gives false. For example, if the converted text is 10086 and
     * the suffixes are {"3", "6"}, "3" fails, "6" matches and the result is true.
     */
    public static boolean uidEndsWithAny(String[] endWiths) {
        boolean result = false;
        String uid = getUid();
        if (uid == null || uid.length() == 0) {
            return false;
        } else {
            String validUid = String.valueOf(NumberUtils.toNumber(uid));
            for (String e : endWiths) {
                if (validUid.endsWith(e)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    public UserUtilsLite() {
    }

    /**
     * Any non-empty stored token counts; null or an empty string gives false.
     */
    public static boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    /** A user counts as logged in while a token is stored (a guest has none). */
    public static boolean isLogin() {
        return hasToken();
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    /** The logged-in user's uid, as stored at login. */
    public static String getUserId() {
        return getUid();
    }

    public static boolean isNewbie() {
        return PreferenceManagerLite.getBoolean("newbie", false);
    }

    public static boolean isOfficial() {
        return PreferenceManagerLite.getBoolean("official", false);
    }

    /**
     * The key is the current uid followed by the suffix, so each account keeps its own flag. A
     * read after the uid changes sees the new account's value, or false when that account never
     * set one.
     */
    public static boolean isShowGameCenter() {
        return PreferenceManagerLite.getBoolean(getUid() + "show_game_center", false);
    }

    public static void setOptionLivePush(boolean isChecked) {
        PreferenceManagerLite.setBoolean("option_live_push", isChecked);
    }

    /**
     * Writes under the same uid-prefixed key that isShowGameCenter reads, so it must be called
     * while the intended uid is stored.
     */
    public static void setShowGameCenter(boolean isChecked) {
        PreferenceManagerLite.setBoolean(getUid() + "show_game_center", isChecked);
    }

    public static void setRecommendEnabled(boolean isChecked) {
        PreferenceManagerLite.setBoolean("option_recommend", isChecked);
    }

    public static void setFakeUid(String fakeUid) {
        if (!TextUtils.isEmpty(fakeUid)) {
            PreferenceManagerLite.setString("fake_uid", fakeUid);
        }
    }

    /**
     * Null or empty input is ignored and the previous token stays stored, so this cannot clear it.
     * setFakeUid and setTokenSignature behave the same way.
     */
    public static void setToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            PreferenceManagerLite.setString("token", token);
        }
    }

    public static void setTokenSignature(String tokenSignature) {
        if (!TextUtils.isEmpty(tokenSignature)) {
            PreferenceManagerLite.setString("token_signature", tokenSignature);
        }
    }

    /**
     * Unlike setToken, this writes whatever is passed, empty values included.
     */
    public static void setUsign(String usign) {
        PreferenceManagerLite.setString("usign", usign);
    }

    /**
     * In-memory copy of the uid, empty at class load and separate from the stored uid. It changes
     * only through setCachedUid or ensureLoaded and is lost when the process ends.
     */
    private static String cachedUid = "";
    public static void setCachedUid(String uid) {
        cachedUid = uid;
    }
    public static String getCachedUid() {
        return cachedUid;
    }

    /**
     * Maps the stored gender letter to a code: "F" gives 2 and "M" gives 1. Null, any other value,
     * or a different case such as "f" gives 0.
     */
    public static int getGenderCode() {
        int gender = 0;
        String gender1 = getGender();
        if (gender1 != null) {
            if ("F".equals(gender1)) {
                gender = 2;
            } else if ("M".equals(gender1)) {
                gender = 1;
            } else {
                gender = 0;
            }
        }

        return gender;
    }

    /**
     * Defaults to true when the option was never saved, so live push counts as on until
     * setOptionLivePush(false) is called; isRecommendEnabled defaults the same way.
     */
    public static boolean isLivePushEnabled() {
        return PreferenceManagerLite.getBoolean("option_live_push", true);
    }

    public static boolean isRealnameVerified() {
        return PreferenceManagerLite.getBoolean("realname_status", false);
    }

    public static boolean isRecommendEnabled() {
        return PreferenceManagerLite.getBoolean("option_recommend", true);
    }

    public static String getAstro() {
        return PreferenceManagerLite.getString("astro");
    }

    public static String getAvatar() {
        return PreferenceManagerLite.getString("avatar");
    }

    public static String getAvatar1() {
        return PreferenceManagerLite.getString("avatar_1");
    }

    /**
     * Falls back to the plain avatar when the avatar_m key holds null or an empty string;
     * otherwise it reads avatar_m a second time to return it.
     */
    public static String getAvatarM() {
        return TextUtils.isEmpty(PreferenceManagerLite.getString("avatar_m")) ? getAvatar() : PreferenceManagerLite.getString("avatar_m");
    }

    public static String getDisplayUid() {
        return PreferenceManagerLite.getString("display_uid");
    }

    public static long getExp() {
        return PreferenceManagerLite.getLong("exp", 0L);
    }

    /** Same as getExp: the signed-in user's experience points. */
    public static long getUserExp() {
        return getExp();
    }

    public static String getFakeUid() {
        return PreferenceManagerLite.getString("fake_uid");
    }

    public static String getGender() {
        return PreferenceManagerLite.getString("gender");
    }

    public static String getUid() {
        return PreferenceManagerLite.getString("uid");
    }

    public static int getLevel() {
        return PreferenceManagerLite.getInt("level", 0);
    }

    /** Same as getLevel: the signed-in user's level. */
    public static int getUserLevel() {
        return getLevel();
    }

    public static String getLocation() {
        return PreferenceManagerLite.getString("location");
    }

    public static String getNickname() {
        return PreferenceManagerLite.getString("nickname");
    }

    public static String getSignature() {
        return PreferenceManagerLite.getString("signature");
    }

    public static String getToken() {
        return PreferenceManagerLite.getString("token");
    }

    public static String getTokenSignature() {
        return PreferenceManagerLite.getString("token_signature");
    }

    public static String getUsign() {
        return PreferenceManagerLite.getString("usign");
    }

    /**
     * Prefers the credentials value. Only when that is null or empty does it read the signature
     * key instead, which may itself be empty.
     */
    public static String getCredentialsOrSignature() {
        String credentials = PreferenceManagerLite.getString("credentials");
        return TextUtils.isEmpty(credentials) ? PreferenceManagerLite.getString("signature") : credentials;
    }

    /**
     * Same fallback pattern: realname first, nickname only when realname is null or empty.
     */
    public static String getRealnameOrNickname() {
        String realname = PreferenceManagerLite.getString("realname");
        return TextUtils.isEmpty(realname) ? PreferenceManagerLite.getString("nickname") : realname;
    }

    public static boolean isVerified() {
        return PreferenceManagerLite.getBoolean("verified", false);
    }

    public static int getVerifiedType() {
        return PreferenceManagerLite.getInt("verifiedtype", 0);
    }

    /** The verified (real) name the profile was verified under. */
    public static String getRealName() {
        return PreferenceManagerLite.getString("realname");
    }

    /** The verification description saved with the real name. */
    public static String getCredentials() {
        return PreferenceManagerLite.getString("credentials");
    }

    /** The signature, or the server's default signature text while none is set. */
    public static String getSignatureOrDefault() {
        String signature = getSignature();
        return TextUtils.isEmpty(signature) ? PreferenceManagerLite.getString("user_default_signature_config", "") : signature;
    }

    /** Whole years since the stored birthday (yyyy-MM-dd); 0 when none is stored or it cannot be read. */
    public static int getAge() {
        String birthday = PreferenceManagerLite.getString("birthday");
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        try {
            java.util.Calendar born = java.util.Calendar.getInstance();
            born.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(birthday));
            java.util.Calendar now = java.util.Calendar.getInstance();
            // Starts from the plain difference in years and subtracts one below when this year's
            // birthday has not come yet. A birthday 24 years back that falls tomorrow gives 24 - 1
            // = 23; one that fell yesterday or today stays at 24.
            int age = now.get(java.util.Calendar.YEAR) - born.get(java.util.Calendar.YEAR);
            if (now.get(java.util.Calendar.MONTH) < born.get(java.util.Calendar.MONTH)
                    || (now.get(java.util.Calendar.MONTH) == born.get(java.util.Calendar.MONTH)
                    && now.get(java.util.Calendar.DAY_OF_MONTH) < born.get(java.util.Calendar.DAY_OF_MONTH))) {
                age--;
            }
            // A birthday later than today makes the difference negative, and that is clamped to 0.
            return Math.max(age, 0);
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The role badge the room last gave the signed-in user, shown on the user's own messages. */
    public static String getRoleIcon() {
        return PreferenceManagerLite.getString("role_icon");
    }

    public static void setRoleIcon(String roleIcon) {
        PreferenceManagerLite.setString("role_icon", roleIcon);
    }

    /** The live room being watched, "" when none; held in memory only. */
    private static String watchingLiveId = "";
    public static void setWatchingLiveId(String liveId) {
        watchingLiveId = liveId;
    }

    /** Fills the in-memory uid from the stored one if it has not been set yet. */
    public static void ensureLoaded() {
        // TextUtils.isEmpty treats null and "" alike, so a cached uid cleared with
        // setCachedUid(null) or "" is reloaded here. A non-empty cached uid is kept even if the
        // stored uid has changed since.
        if (TextUtils.isEmpty(cachedUid)) {
            cachedUid = getUid();
        }
    }

    public static String getYoukeId() {
        return YoukeHelper.getYoukeId();
    }
}
