package com.bralefen.profile.me;

/**
 * Callbacks a host sends to the "me" page.
 */
public interface MeFragmentListener {
    void onRefresh();
    void onLoginStateChanged(boolean isLoginSucc);
    void onResume2();
}
