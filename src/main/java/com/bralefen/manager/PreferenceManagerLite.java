/*
 * Keeps app settings in one private SharedPreferences file, reached through static methods only.
 * Every read takes a snapshot of the whole file with getAll() and converts the stored value
 * through the type-tolerant helpers asString, asLong, asFloat and asBoolean. A value written under
 * one type can therefore be read back as another, and a stored type that does not fit never
 * throws. Writes use apply(), so later reads in the same process see the new value at once while
 * the disk write finishes in the background. The package-private helpers also serve
 * PreferenceManagerIM, which passes in its own file.
 */
package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;

import java.util.Set;

/**
 * The app's main key-value store, kept in one SharedPreferences file so every value survives a
 * restart. The generic getters read a value whatever type it was written with (a number stored as
 * text is parsed, and so on), since cloud settings arrive as text. The named members are fixed keys
 * of this same file; names that different callers use for one setting share its key.
 */
public class PreferenceManagerLite {
    /**
     * Renaming this file would leave every value stored so far in the old file, and readers would
     * fall back to their defaults.
     */
    static final String FILE = "bralefen_preference";

    /**
     * Each key string is stored on disk. Changing one orphans values saved under the old string.
     * Aliases in this class share a constant on purpose so that they read and write the same
     * entry.
     */
    private static final String KEY_LIVE_NOTIFICATION_DISABLED = "live_notification_disabled";
    private static final String KEY_CHILD_MODE = "child_mode_on";
    private static final String KEY_CHILD_MODE_PASSWORD = "child_mode_password";
    private static final String KEY_CHILD_MODE_RESET = "child_mode_password_resettable";
    private static final String KEY_CHILD_MODE_LOCK_BEGIN = "child_mode_lock_begin";
    private static final String KEY_CHILD_MODE_LOCK_END = "child_mode_lock_end";
    private static final String KEY_CHILD_MODE_LOOP_MINUTES = "child_mode_loop_minutes";
    private static final String KEY_AUDIT_MODE = "audit_mode";
    private static final String KEY_XPACK = "xpack_enabled";
    private static final String KEY_HARD_DECODING = "hard_decoding";
    private static final String KEY_SELECTED_CITY = "selected_city";
    private static final String KEY_CITY_MANUAL = "city_manual_selected";
    private static final String KEY_LOCATED_CITY = "located_city";
    private static final String KEY_LOCATE_TOAST = "locate_toast_flag";
    private static final String KEY_FIRST_LOCATE = "first_locate";
    private static final String KEY_FOLLOW_LOCATION = "follow_location";
    private static final String KEY_MAGIC_LIGHTING = "magic_lighting_enabled";
    private static final String KEY_MAGIC_LIGHTING_ID = "magic_lighting_id";
    private static final String KEY_MAGICLIGHT_INDEX = "magiclight_index";
    private static final String KEY_FILL_LIGHT = "advanced_fill_light_enabled";
    private static final String KEY_FILL_LIGHT_VALUE = "fill_light_value";
    private static final String KEY_DANCING_EFFECT = "dancing_effect_enabled";
    private static final String KEY_GAME_ENABLED = "game_enabled";
    private static final String KEY_MAKEUP_SUPPORTED = "makeup_supported";
    private static final String KEY_STICKER_SUPPORTED = "sticker_supported";
    private static final String KEY_FILTER_SUPPORTED = "filter_supported";
    /**
     * Prefix only. The sticker methods append "land" or "port", giving the keys
     * "live_stickers_land" and "live_stickers_port".
     */
    private static final String KEY_STICKERS = "live_stickers_";
    private static final String KEY_WATCH_HISTORY_HIDDEN = "watch_history_hidden";
    private static final String KEY_LITE_SETTING = "lite_setting_enabled";
    private static final String KEY_CHATROOM_FLAG = "chatroom_flag";
    private static final String KEY_REGISTER_OPEN = "register_open";
    private static final String KEY_MOBILE_CERT_OPERATOR = "mobile_cert_operator";
    private static final String KEY_LOGIN_PHONE = "login_data_security_phone";
    private static final String KEY_MOBILE_CERT_READY = "mobile_cert_prelogin_success";
    private static final String KEY_MOBILE_CERT_TIME = "mobile_cert_prelogin_time";
    private static final String KEY_AGREEMENT_VERSION = "agreement_version";
    private static final String KEY_VIP_CLUB_RES_MAP = "vip_club_res_map";
    private static final String KEY_USER_BLOCKED = "user_blocked";
    private static final String KEY_IM_MESSENGER = "im_messenger_enabled";
    private static final String KEY_SMALL_GIFT_SWITCH = "small_gift_switch";
    private static final String KEY_CHAT_FORBIDDEN = "chat_forbidden";

    /**
     * Looks the file up by name on every call and relies on AppEnvLite.getContext() supplying a
     * context. Nothing is cached in this class.
     */
    static SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    // ---- generic access ----

    public static boolean contains(String key) {
        // True whenever the key exists, whatever type its value has, including a value that a
        // typed getter would turn into its default.
        return prefs().contains(key);
    }

    public static boolean hasKey(String key) {
        return contains(key);
    }

    public static String getString(String key) {
        // The default is the empty string, so a missing key and a stored "" look the same to
        // callers.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return asString(prefs(), key, defValue);
    }

    public static String getStringOrDefault(String key, String defValue) {
        return getString(key, defValue);
    }

    public static String getPreferenceString(String key) {
        return getString(key);
    }

    public static void putString(String key, String value) {
        // apply() returns before the disk write ends. Writing a key replaces any value of another
        // type already stored under it.
        prefs().edit().putString(key, value).apply();
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static int getInt(String key, int defValue) {
        // Parses through asLong and then narrows to int. A stored "3000000000" becomes the long
        // 3000000000, and the cast wraps it to -1294967296.
        return (int) asLong(prefs(), key, defValue);
    }

    public static void putInt(String key, int value) {
        // Stores a real int. A value that cloud sync had stored as text is replaced by the int,
        // and later reads take the Number branch.
        prefs().edit().putInt(key, value).apply();
    }

    public static void setInt(String key, int value) {
        putInt(key, value);
    }

    public static long getLong(String key, long defValue) {
        return asLong(prefs(), key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void setLong(String key, long value) {
        putLong(key, value);
    }

    public static float getFloat(String key, float defValue) {
        // Goes through asFloat, so a boolean stored under the key yields defValue instead of 1 or
        // 0.
        return asFloat(prefs(), key, defValue);
    }

    public static void setFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return asBoolean(prefs(), key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void remove(String key) {
        // Later reads of the key return the caller's default.
        prefs().edit().remove(key).apply();
    }

    public static void removeKey(String key) {
        remove(key);
    }

    // ---- type-tolerant reads, shared with the other preference files ----

    static String asString(SharedPreferences sp, String key, String defValue) {
        // The lookup goes through getAll() rather than the typed getters, which would throw
        // ClassCastException when the stored type differs from the one asked for.
        Object value = sp.getAll().get(key);
        // A missing key or a string set gives defValue. Any other value is rendered with
        // String.valueOf, so Boolean true becomes "true" and an int 5 becomes "5".
        return value == null ? defValue : (value instanceof Set ? defValue : String.valueOf(value));
    }

    static long asLong(SharedPreferences sp, String key, long defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Number) {
            // Fractional numbers are truncated: a stored float 2.7 gives 2.
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            // Booleans map to 1 and 0, so a flag can be read as a count.
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                // Whitespace is trimmed first, so "42 " gives 42. Text with a fraction or exponent
                // fails here and goes on to the double parse below.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    // The cast truncates toward zero: " 3.9" gives 3, "-3.9" gives -3, and "1e3"
                    // gives 1000.
                    return (long) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException e2) {
                    return defValue;
                }
            }
        }
        // Reached for a missing key and for string sets.
        return defValue;
    }

    static float asFloat(SharedPreferences sp, String key, float defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Number) {
            // Numbers of any width are converted, so a stored int 7 reads as 7.0f.
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                // A stored "0.25" gives 0.25f. Unparseable text gives defValue.
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    static boolean asBoolean(SharedPreferences sp, String key, boolean defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Boolean) {
            // A real Boolean is returned as stored, whatever defValue is.
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Compares the int part with zero. A stored float 0.5 has intValue 0 and reads as
            // false, while 2 reads as true.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            // The match ignores case, so "TRUE" and "True" also count as true.
            if (s.equalsIgnoreCase("true")) {
                return true;
            }
            if (s.equalsIgnoreCase("false") || s.isEmpty()) {
                // Handles both cases of the combined test: blank or whitespace-only text gives
                // defValue, and "false" in any case gives false.
                return s.isEmpty() ? defValue : false;
            }
            try {
                // Numeric text follows the same zero rule as numbers: "0" gives false and "1.5"
                // gives true. Other words, such as "yes", fall back to defValue.
                return Double.parseDouble(s) != 0;
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        // Reached for a missing key and for string sets.
        return defValue;
    }

    // ---- start-up, audit and xpack ----

    public static boolean isLiveNotificationDisabled() {
        return getBoolean(KEY_LIVE_NOTIFICATION_DISABLED, false);
    }

    /** Stores whether this install runs in store-audit mode (set on every start by the cover screen). */
    public static void setAuditMode(boolean auditMode) {
        putBoolean(KEY_AUDIT_MODE, auditMode);
    }

    /** True in store-audit mode. */
    public static boolean isAuditMode() {
        return getBoolean(KEY_AUDIT_MODE, false);
    }

    /** True when the reduced (xpack) variant of the app is switched on. */
    public static boolean isXpackEnabled() {
        return getBoolean(KEY_XPACK, false);
    }

    // ---- child (teen) mode ----

    public static void setChildMode(boolean on) {
        putBoolean(KEY_CHILD_MODE, on);
    }

    public static boolean isChildMode() {
        return getBoolean(KEY_CHILD_MODE, false);
    }

    public static boolean isChildModeOn() {
        return isChildMode();
    }

    public static boolean isChildModeEnabled() {
        return isChildMode();
    }

    public static boolean isChildModeOpen() {
        return isChildMode();
    }

    public static boolean isTeenMode() {
        return isChildMode();
    }

    public static String getChildModePassword() {
        return getString(KEY_CHILD_MODE_PASSWORD);
    }

    public static boolean canResetChildModePassword() {
        return getBoolean(KEY_CHILD_MODE_RESET, false);
    }

    public static String getChildModeLockBeginTime() {
        return getString(KEY_CHILD_MODE_LOCK_BEGIN);
    }

    public static String getChildModeLockEndTime() {
        return getString(KEY_CHILD_MODE_LOCK_END);
    }

    public static int getChildModeLoopMinutes(int defMinutes) {
        // The caller supplies the default, and text stored by the cloud, such as "30", is parsed.
        return getInt(KEY_CHILD_MODE_LOOP_MINUTES, defMinutes);
    }

    // ---- playback ----

    public static boolean isHardDecoding() {
        // Defaults to true, so hardware decoding is on until something stores false.
        return getBoolean(KEY_HARD_DECODING, true);
    }

    public static boolean isHardDecodingEnabled() {
        return isHardDecoding();
    }

    // ---- city and location ----

    public static void setSelectedCity(String city) {
        putString(KEY_SELECTED_CITY, city);
    }

    public static void setSelectedCityName(String city) {
        setSelectedCity(city);
    }

    public static String getSelectedCity() {
        return getString(KEY_SELECTED_CITY);
    }

    /** A city picked by hand; the automatic location leaves the choice alone while this is set. */
    public static void setCityManualSelected(boolean manual) {
        putBoolean(KEY_CITY_MANUAL, manual);
    }

    public static void setSelectedCityManually(boolean manual) {
        setCityManualSelected(manual);
    }

    public static void setCityAutoLocate(boolean autoLocate) {
        // Stores the inverse, so auto-locate true writes manual false to the same key that
        // setCityManualSelected uses.
        setCityManualSelected(!autoLocate);
    }

    public static boolean isLocationSelected() {
        return getBoolean(KEY_CITY_MANUAL, false);
    }

    public static boolean isAutoLocateDisabled() {
        return isLocationSelected();
    }

    public static String getLocatedCity() {
        return getString(KEY_LOCATED_CITY);
    }

    public static void setLocatedCity(String city) {
        putString(KEY_LOCATED_CITY, city);
    }

    /** The "city located" toast is shown while the flag is set (it is set by default). */
    public static void setLocateToastFlag(boolean show) {
        putBoolean(KEY_LOCATE_TOAST, show);
    }

    public static void setLocateFlag(boolean show) {
        setLocateToastFlag(show);
    }

    public static boolean isLocateToastMuted() {
        // The stored flag means "show", so muted is its inverse. With nothing stored the default
        // true makes this false.
        return !getBoolean(KEY_LOCATE_TOAST, true);
    }

    public static boolean isLocateToastDisabled() {
        return isLocateToastMuted();
    }

    public static boolean isFirstLocate() {
        return getBoolean(KEY_FIRST_LOCATE, true);
    }

    public static void setFirstLocate(boolean first) {
        putBoolean(KEY_FIRST_LOCATE, first);
    }

    public static boolean isFollowLocation() {
        return getBoolean(KEY_FOLLOW_LOCATION, false);
    }

    // ---- live tools ----

    public static void setMagicLightingEnabled(boolean enabled) {
        putBoolean(KEY_MAGIC_LIGHTING, enabled);
    }

    /** The chosen magic lighting effect, or 0 when none is on. */
    public static int getMagicLightingId() {
        // The stored id counts only while the enable flag is set. If the flag is on but no id was
        // ever saved, the result is still 0.
        return getBoolean(KEY_MAGIC_LIGHTING, false) ? getInt(KEY_MAGIC_LIGHTING_ID, 0) : 0;
    }

    public static int getMagiclightIndex() {
        return getInt(KEY_MAGICLIGHT_INDEX, 0);
    }

    public static void setMagiclightIndex(int index) {
        // Writes the index and the id together so that getMagiclightIndex and getMagicLightingId
        // agree. The id is still hidden until setMagicLightingEnabled(true) is called.
        putInt(KEY_MAGICLIGHT_INDEX, index);
        putInt(KEY_MAGIC_LIGHTING_ID, index);
    }

    public static void setAdvancedFillLightEnabled(boolean enabled) {
        putBoolean(KEY_FILL_LIGHT, enabled);
    }

    public static boolean isFillLightOn() {
        return getBoolean(KEY_FILL_LIGHT, false);
    }

    /** Fill light strength as a slider progress, 0 to 100. */
    public static int getFillLightValue() {
        // With nothing stored the default is 50. The stored value is returned without clamping.
        return getInt(KEY_FILL_LIGHT_VALUE, 50);
    }

    /** Fill light strength as a level from 0 to 1. */
    public static float getFillLightLevel() {
        // Float division keeps the fraction: the default 50 gives 0.5, and a stored 75 gives 0.75.
        // Nothing clamps the result, so a stored 150 would give 1.5.
        return getFillLightValue() / 100f;
    }

    public static void setDancingEffectEnabled(boolean enabled) {
        putBoolean(KEY_DANCING_EFFECT, enabled);
    }

    public static boolean isGameEnabled() {
        return getBoolean(KEY_GAME_ENABLED, true);
    }

    public static boolean isMakeupSupported() {
        return getBoolean(KEY_MAKEUP_SUPPORTED, true);
    }

    public static boolean isStickerSupported() {
        return getBoolean(KEY_STICKER_SUPPORTED, true);
    }

    public static boolean isFilterSupported() {
        return getBoolean(KEY_FILTER_SUPPORTED, true);
    }

    /** Stickers are kept apart for landscape and portrait lives. */
    public static void saveStickers(boolean landscape, String json) {
        // One entry per orientation. Saving landscape stickers leaves the portrait entry
        // untouched.
        putString(KEY_STICKERS + (landscape ? "land" : "port"), json);
    }

    public static void clearStickers(boolean landscape) {
        // After removal, getStickers returns "" for that orientation.
        remove(KEY_STICKERS + (landscape ? "land" : "port"));
    }

    public static String getStickers(boolean landscape) {
        return getString(KEY_STICKERS + (landscape ? "land" : "port"));
    }

    // ---- settings ----

    public static boolean isWatchHistoryHidden() {
        return getBoolean(KEY_WATCH_HISTORY_HIDDEN, false);
    }

    public static boolean isLiteSettingEnabled() {
        return getBoolean(KEY_LITE_SETTING, false);
    }

    public static void setLiteSettingEnabled(boolean enabled) {
        putBoolean(KEY_LITE_SETTING, enabled);
    }

    public static boolean isLiteSwitchOn() {
        return isLiteSettingEnabled();
    }

    public static void setLiteSwitchOn(boolean on) {
        setLiteSettingEnabled(on);
    }

    public static boolean getChatroomFlag() {
        return getBoolean(KEY_CHATROOM_FLAG, false);
    }

    public static boolean isImMessengerEnabled() {
        return getBoolean(KEY_IM_MESSENGER, false);
    }

    public static void setImMessengerEnabled(boolean enabled) {
        putBoolean(KEY_IM_MESSENGER, enabled);
    }

    public static boolean isSmallGiftSwitchEnabled() {
        return getBoolean(KEY_SMALL_GIFT_SWITCH, false);
    }

    public static void setSmallGiftSwitchEnabled(boolean enabled) {
        putBoolean(KEY_SMALL_GIFT_SWITCH, enabled);
    }

    public static boolean isChatForbidden() {
        return getBoolean(KEY_CHAT_FORBIDDEN, false);
    }

    public static boolean isUserBlocked() {
        return getBoolean(KEY_USER_BLOCKED, false);
    }

    public static void setVipClubResMap(String json) {
        putString(KEY_VIP_CLUB_RES_MAP, json);
    }

    public static String getVipClubResMap() {
        return getString(KEY_VIP_CLUB_RES_MAP);
    }

    // ---- login and register ----

    /** Registration is open unless the server turned it off. */
    public static void setRegisterOpen(boolean open) {
        putBoolean(KEY_REGISTER_OPEN, open);
    }

    public static boolean isRegisterEnabled() {
        // The default is true, so registration counts as open until false is stored.
        return getBoolean(KEY_REGISTER_OPEN, true);
    }

    public static boolean isRegisterEntryEnabled() {
        return isRegisterEnabled();
    }

    public static boolean isRegisterClosed() {
        // Inverse of isRegisterEnabled over the same key, so with nothing stored this is false.
        return !isRegisterEnabled();
    }

    public static boolean isRegisterDisabled() {
        return isRegisterClosed();
    }

    public static String getMobileCertOperator() {
        return getString(KEY_MOBILE_CERT_OPERATOR);
    }

    public static String getLoginPhone() {
        return getString(KEY_LOGIN_PHONE);
    }

    public static String getLoginDataSecurityPhone() {
        return getLoginPhone();
    }

    /** Clearing the flag also forgets when the one-key pre-login succeeded. */
    public static void setMobileCertReady(boolean ready) {
        putBoolean(KEY_MOBILE_CERT_READY, ready);
        // The time is wall-clock milliseconds taken when ready is set. Clearing the flag writes 0,
        // so readers cannot tell a cleared flag from one that was never set.
        putLong(KEY_MOBILE_CERT_TIME, ready ? System.currentTimeMillis() : 0);
    }

    public static void setMobileCertPreloginSuccess(boolean success) {
        setMobileCertReady(success);
    }

    public static boolean isMobileCertReady() {
        return getBoolean(KEY_MOBILE_CERT_READY, false);
    }

    public static boolean isMobileCertPreloginSuccess() {
        return isMobileCertReady();
    }

    public static long getMobileCertTime() {
        // Returns 0 both before any pre-login and after the flag is cleared.
        return getLong(KEY_MOBILE_CERT_TIME, 0);
    }

    public static long getMobileCertPreloginTime() {
        return getMobileCertTime();
    }

    public static int getAgreementVersion() {
        // Returns 0 when no version is stored. A version the cloud stored as text is parsed
        // through asLong.
        return getInt(KEY_AGREEMENT_VERSION, 0);
    }
}
