package com.bralefen.user;

import com.ixvavan.kuaiya.R;

/**
 * Each policy answer here is a fixed constant.
 */
public class LoginManager {
    public static boolean isLoginBlocked() {
        return false;
    }

    public static boolean isLoginAllowed() {
        return true;
    }

    public static int getLoginIcon() {
        return R.drawable.aqd;
    }

    public static boolean isOneKeyLoginDisabled() {
        return false;
    }

    public static boolean isBanNoticeEnabled() {
        return true;
    }

    /** Signed-out users may browse; the main page does not send them to sign in. */
    public static boolean needForceLogin() {
        return false;
    }
}
