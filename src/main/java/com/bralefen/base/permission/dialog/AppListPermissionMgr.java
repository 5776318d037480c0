package com.bralefen.base.permission.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.ixvavan.kuaiya.R;

/**
 * Whether the user allows the app to read the list of installed apps (used against fraud). The
 * privacy configuration sets the starting answer. A feature that wants it asks through
 * checkPermission: when not allowed yet, an activity shows a dialog once per login, and the
 * caller goes on (onFinish) whatever the answer.
 */
public class AppListPermissionMgr {
    public enum CALL_TYPE {
        CALL_TYPE_TASK_CENTER
    }

    public interface Listener {
        void onFinish();
    }

    public static final AppListPermissionMgr INSTANCE = new AppListPermissionMgr();
    public static final AppListPermissionMgr instance = INSTANCE;
    public static final Companion Companion = new Companion();

    private static volatile boolean allowed;
    private boolean askedThisLogin;

    private AppListPermissionMgr() {
    }

    public static class Companion {
        public boolean isAllowed() {
            return allowed;
        }

        public void setAllowed(boolean value) {
            allowed = value;
        }
    }

    public void checkPermission(CALL_TYPE type, Context context, final Listener listener) {
        if (allowed || askedThisLogin || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            finish(listener);
            return;
        }
        askedThisLogin = true;
        new AlertDialog.Builder(context)
                .setMessage(R.string.base_app_list_permission)
                .setPositiveButton(R.string.base_allow, (d, w) -> {
                    allowed = true;
                    finish(listener);
                })
                .setNegativeButton(R.string.base_deny, (d, w) -> finish(listener))
                .setCancelable(false)
                .show();
    }

    /** A new account is asked again. */
    public void onLoginFinished() {
        askedThisLogin = false;
    }

    private static void finish(Listener listener) {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
