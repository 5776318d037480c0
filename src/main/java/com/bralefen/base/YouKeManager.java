package com.bralefen.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bralefen.manager.PreferenceManagerLite;

import java.lang.ref.WeakReference;

/**
 * Guest ("youke") mode: a user who declines to sign in can still browse, without an account.
 * The choice is kept across restarts. Entering the app opens the main screen; the login screen is
 * opened for features that need an account.
 */
public class YouKeManager {
    static final String MAIN_ACTIVITY = "com.bralefen.main.MainActivity";
    static final String LOGIN_ACTIVITY = "com.bralefen.user.LoginAndRegisterActivity";
    private static final String KEY_GUEST_MODE = "youke_mode";
    private static final int REQUEST_LOGIN = 0x7e0;

    /** Guest mode is on (read by loadData). */
    public static volatile boolean guestMode;

    private static final YouKeManager INSTANCE = new YouKeManager();

    private WeakReference<Activity> host = new WeakReference<>(null);

    private YouKeManager() {
    }

    public static YouKeManager getInstance() {
        return INSTANCE;
    }

    /** The screen that handles guest-mode steps (the cover or the login screen). */
    public void init(Activity activity) {
        host = new WeakReference<>(activity);
    }

    public void release(Activity activity) {
        if (host.get() == activity) {
            host.clear();
        }
    }

    public void loadData() {
        guestMode = PreferenceManagerLite.getBoolean(KEY_GUEST_MODE, false);
    }

    /** Browse without an account: no sign-in happens. */
    public void visitorLogin(Context context) {
        setGuestMode(true);
    }

    /** Turns guest mode on and opens the main screen. */
    public void enterGuestMode(Activity activity) {
        visitorLogin(activity);
        openMain(activity, 0, false);
    }

    public void loginAsGuest(Activity activity) {
        enterGuestMode(activity);
    }

    /** Leaves the cover for the main screen with the login outcome, and closes the cover. */
    public void openMainAndFinish(Activity activity, int loginState, boolean cleanToken) {
        openMain(activity, loginState, cleanToken);
        activity.finish();
    }

    public void showLogin(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, LOGIN_ACTIVITY);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /** A successful login from the login screen ends guest mode. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            setGuestMode(false);
        }
    }

    /** After logging out the user browses as a guest again, from the main screen. */
    public void onLogout(Activity activity) {
        enterGuestMode(activity);
    }

    private static void setGuestMode(boolean on) {
        guestMode = on;
        PreferenceManagerLite.putBoolean(KEY_GUEST_MODE, on);
    }

    private static void openMain(Activity activity, int loginState, boolean cleanToken) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, MAIN_ACTIVITY);
        intent.putExtra("login_state", loginState);
        intent.putExtra("clean_token", cleanToken);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
