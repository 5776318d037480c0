package com.bralefen.cloudcontrol;

import android.os.Build;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import org.json.JSONArray;

/**
 * Device-model lists sent by cloud control (which phones may or may not use a feature). Each list
 * is kept as the text the cloud sent: a JSON array or comma separated models; this phone is in a
 * list when its model (or manufacturer + " " + model) is named, case ignored.
 */
public final class BlackWhiteList {

    static final String EAR_FEEDBACK_WHITE = "bwl_ear_feedback_white";
    static final String PBR_BLACK = "bwl_pbr_black";
    static final String CAMERA_PLUGIN_BLACK = "bwl_camera_plugin_black";
    static final String TOFFEE_PLUGIN_BLACK = "bwl_toffee_plugin_black";
    static final String NOT_USE_HW_BLACK = "bwl_not_use_hw_black";
    static final String SIZE_CHANGE_WHITE = "bwl_size_change_white";
    static final String ENCODE_720_BLACK = "bwl_encode_720_black";
    static final String ENCODE_H265_WHITE = "bwl_encode_h265_white";
    static final String ENCODE_H265_BLACK = "bwl_encode_h265_black";
    static final String LOW_VERSION_WHITE = "bwl_low_version_white";
    static final String LOCAL_VIDEO_IOS_PLAY_ERROR = "bwl_local_video_ios_play_error";
    static final String NOT_SET_PREVIEW_TEXTURE_NULL = "bwl_not_set_preview_texture_null";
    static final String NOT_USE_CUSTOM_NOTIFICATION_BLACK = "bwl_not_use_custom_notification_black";

    private BlackWhiteList() {
    }

    public static void setEarFeedBackWhiteList(String list) { save(EAR_FEEDBACK_WHITE, list); }

    public static void setPbrBlackList(String list) { save(PBR_BLACK, list); }

    public static void setCameraPluginBlackList(String list) { save(CAMERA_PLUGIN_BLACK, list); }

    public static void setToffeePluginBlackList(String list) { save(TOFFEE_PLUGIN_BLACK, list); }

    public static void setNotUseHwBlackList(String list) { save(NOT_USE_HW_BLACK, list); }

    public static void setSizeChangeWhiteList(String list) { save(SIZE_CHANGE_WHITE, list); }

    public static void setEncode720BlackList(String list) { save(ENCODE_720_BLACK, list); }

    public static void setEncodeH265WhiteList(String list) { save(ENCODE_H265_WHITE, list); }

    public static void setEncodeH265BlackList(String list) { save(ENCODE_H265_BLACK, list); }

    public static void setLowVersionWhiteList(String list) { save(LOW_VERSION_WHITE, list); }

    public static void setLocalVideoIosPlayErrorList(String list) { save(LOCAL_VIDEO_IOS_PLAY_ERROR, list); }

    public static void setNotSetPreviewTextureNullList(String list) { save(NOT_SET_PREVIEW_TEXTURE_NULL, list); }

    public static void setNotUseCustomNotificationBlackList(String list) { save(NOT_USE_CUSTOM_NOTIFICATION_BLACK, list); }

    /** 720p encoding is allowed unless this phone is on the 720 encode black list. */
    public static boolean isHighResolutionEnabled() {
        return !contains(ENCODE_720_BLACK);
    }

    /** Phones whose encoded frames break playback on iOS get the zero tail trimmed. */
    public static boolean isTrimTrailingZerosEnabled() {
        return contains(LOCAL_VIDEO_IOS_PLAY_ERROR);
    }

    /** Phones on the short-video (toffee) plugin black list. */
    public static boolean isInList() {
        return contains(TOFFEE_PLUGIN_BLACK);
    }

    /** Below Android 5, hardware encoding only for phones on the low version white list. */
    public static boolean isLegacyHardwareAllowed() {
        return contains(LOW_VERSION_WHITE);
    }

    /** Phones told not to use hardware encoding. */
    public static boolean isHardwareBlocked() {
        return contains(NOT_USE_HW_BLACK);
    }

    /** Phones on the PBR (3D rendering) black list. */
    public static boolean isBlackListed() {
        return contains(PBR_BLACK);
    }

    private static void save(String key, String list) {
        PreferenceManagerLite.setString(key, list == null ? "" : list);
    }

    static boolean contains(String key) {
        return listContains(PreferenceManagerLite.getString(key, ""), Build.MANUFACTURER, Build.MODEL);
    }

    static boolean listContains(String list, String manufacturer, String model) {
        if (TextUtils.isEmpty(list) || TextUtils.isEmpty(model)) {
            return false;
        }
        String full = (manufacturer == null ? "" : manufacturer + " ") + model;
        String trimmed = list.trim();
        if (trimmed.startsWith("[")) {
            try {
                JSONArray arr = new JSONArray(trimmed);
                for (int i = 0; i < arr.length(); i++) {
                    if (matches(arr.optString(i), model, full)) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
            return false;
        }
        for (String item : trimmed.split(",")) {
            if (matches(item, model, full)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String item, String model, String full) {
        String s = item == null ? "" : item.trim();
        return !s.isEmpty() && (s.equalsIgnoreCase(model) || s.equalsIgnoreCase(full));
    }
}
