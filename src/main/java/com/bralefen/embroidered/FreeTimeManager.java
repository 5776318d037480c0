package com.bralefen.embroidered;

import com.bralefen.user.UserUtilsLite;

/**
 * Keeps, per signed-in user, whether the free-time state has been checked in this run: a tab
 * switch on the main page checks it once, a change of account (refresh) or a sign-out (reset)
 * asks for a new check.
 */
public class FreeTimeManager {
    private static final FreeTimeManager INSTANCE = new FreeTimeManager();

    private String checkedUid;

    private FreeTimeManager() {
    }

    public static FreeTimeManager getInstance() {
        return INSTANCE;
    }

    /** Marks the state checked for the signed-in user; nothing for a guest. */
    public synchronized boolean check() {
        if (!UserUtilsLite.isLogin()) {
            return false;
        }
        String uid = UserUtilsLite.getUid();
        if (uid != null && uid.equals(checkedUid)) {
            return false;
        }
        checkedUid = uid;
        return true;
    }

    /** Another account came in: its state is checked afresh. */
    public synchronized void refresh() {
        checkedUid = null;
    }

    /** Signed out. */
    public synchronized void reset() {
        checkedUid = null;
    }
}
