package com.bralefen.user;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Per-user flags kept in the preferences, grouped by feature.
 */
public class UserPreferencesUtil {

    /** Say-hello cards. */
    public static class SayHello {
        private static String key() {
            return "say_hello_swipe_guide_shown_" + UserUtilsLite.getUid();
        }

        /** Whether the swipe guide of the say-hello cards was shown to this user. */
        public static boolean isSwipeGuideShown() {
            return PreferenceManagerLite.getBoolean(key(), false);
        }

        public static void setSwipeGuideShown(boolean shown) {
            PreferenceManagerLite.putBoolean(key(), shown);
        }
    }
}
