package com.bralefen.cover;

import android.app.Activity;

import com.bralefen.base.BaseApplication;
import com.bralefen.main.MainActivity;

/**
 * When the user refuses the permissions (or picks guest mode on the login screen), the app still
 * opens in its basic form: the application is set up without them and the main screen is shown.
 * The caller closes its own screen.
 */
public class PermissionFallback {

    public static void start(Activity activity, String source) {
        BaseApplication.getInstance().initBaseApplication();
        activity.startActivity(MainActivity.createIntent(activity, null));
    }
}
