package com.bralefen.live.effect;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import java.util.HashMap;
import java.util.Map;

/**
 * The beauty mode the host chose (0: normal beauty, 1: pro beauty of the byte effect engine), kept
 * in the preferences, and the pro beauty's values by item. The renderers get the mode as their
 * beauty type.
 */
public class EffectConstant {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PRO = 1;

    static final String KEY_EFFECT_TYPE = "beauty_effect_type";
    /** The filter chosen in the normal beauty panel. */
    static final String KEY_FILTER = "qh_select_filter";

    private static final Map<String, Float> beautyValues = new HashMap<>();

    /** The chosen beauty mode; it indexes the panel's tabs, so only 0 or 1. */
    public static int getEffectType() {
        int type = PreferenceManagerLite.getInt(KEY_EFFECT_TYPE, TYPE_NORMAL);
        return type == TYPE_PRO ? TYPE_PRO : TYPE_NORMAL;
    }

    public static void setEffectType(int type) {
        PreferenceManagerLite.setInt(KEY_EFFECT_TYPE, type == TYPE_PRO ? TYPE_PRO : TYPE_NORMAL);
    }

    public static boolean isProBeauty() {
        return getEffectType() == TYPE_PRO;
    }

    public static int getBeautyType() {
        return getEffectType();
    }

    public static int getItemType() {
        return getEffectType();
    }

    public static int getDefaultConfig() {
        return getEffectType();
    }

    public static int getBeautyMode() {
        return getEffectType();
    }

    /** The pro beauty's values by item key (a copy). */
    public static Map<String, Float> getBeautyValues() {
        synchronized (beautyValues) {
            return new HashMap<>(beautyValues);
        }
    }

    public static void setBeautyValues(Map<String, Float> values) {
        synchronized (beautyValues) {
            beautyValues.clear();
            if (values != null) {
                beautyValues.putAll(values);
            }
        }
    }

    /** The filter the host chose last, at full strength; null while none was chosen. */
    public static DefaultEffectFilter getDefaultEffectFilter() {
        String name = PreferenceManagerLite.getString(KEY_FILTER, null);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return new DefaultEffectFilter(name, 1f, 1f);
    }
}
