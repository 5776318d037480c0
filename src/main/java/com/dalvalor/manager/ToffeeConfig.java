/*
 * Stores two one-time hint flags in the app's preferences through PreferenceManagerLite; each
 * reads false until it is set.
 */
package com.dalvalor.manager;

import com.bralefen.manager.PreferenceManagerLite;

/** The short-video editor's settings kept across starts: which one-time hints were shown. */
public class ToffeeConfig {

    /**
     * Preference keys; renaming one makes its hint read as not shown again, because the old stored
     * value is no longer found.
     */
    private static final String KEY_EFFECT_HINT = "toffee_effect_hint_shown";
    private static final String KEY_TOUCH_HINT = "toffee_touch_hint_shown";

    public static boolean isEffectHintShown() {
        return PreferenceManagerLite.getBoolean(KEY_EFFECT_HINT, false);
    }

    public static void setEffectHintShown(boolean shown) {
        PreferenceManagerLite.setBoolean(KEY_EFFECT_HINT, shown);
    }

    public static boolean isTouchHintShown() {
        return PreferenceManagerLite.getBoolean(KEY_TOUCH_HINT, false);
    }

    public static void setTouchHintShown(boolean shown) {
        PreferenceManagerLite.setBoolean(KEY_TOUCH_HINT, shown);
    }
}
