package com.bralefen.xiehou.utils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.ToastUtils;

/**
 * The one-time hints of the meet ("xiehou") cards: the guide shown on the nearby tab, the swipe
 * guide and the like tip. Each is shown once per account; reset() (on a user change) shows them again.
 */
public class XiehouUtils {

    private static final String KEY_MEET_GUIDE_SHOWN = "xiehou_meet_guide_shown";
    private static final String KEY_SWIPE_GUIDE_SHOWN = "xiehou_swipe_guide_shown";
    private static final String KEY_LIKE_TIP_SHOWN = "xiehou_like_tip_shown";

    /** Shows the meet guide once; later calls do nothing until reset(). */
    public static void showMeetGuide() {
        if (PreferenceManagerLite.getBoolean(KEY_MEET_GUIDE_SHOWN, false)) {
            return;
        }
        PreferenceManagerLite.putBoolean(KEY_MEET_GUIDE_SHOWN, true);
        ToastUtils.show(AppEnvLite.getContext(),
                AppEnvLite.getContext().getString(com.ixvavan.kuaiya.R.string.xiehou_meet_guide));
    }

    public static boolean isSwipeGuideShown() {
        return PreferenceManagerLite.getBoolean(KEY_SWIPE_GUIDE_SHOWN, false);
    }

    public static void setSwipeGuideShown(boolean shown) {
        PreferenceManagerLite.putBoolean(KEY_SWIPE_GUIDE_SHOWN, shown);
    }

    public static boolean hasShownLikeTip() {
        return PreferenceManagerLite.getBoolean(KEY_LIKE_TIP_SHOWN, false);
    }

    public static void setLikeTipShown(boolean shown) {
        PreferenceManagerLite.putBoolean(KEY_LIKE_TIP_SHOWN, shown);
    }

    /** Forgets which hints were shown, so the next user sees them all again. */
    public static void reset() {
        PreferenceManagerLite.putBoolean(KEY_MEET_GUIDE_SHOWN, false);
        PreferenceManagerLite.putBoolean(KEY_SWIPE_GUIDE_SHOWN, false);
        PreferenceManagerLite.putBoolean(KEY_LIKE_TIP_SHOWN, false);
    }
}
