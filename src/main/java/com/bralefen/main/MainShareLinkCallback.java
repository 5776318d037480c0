package com.bralefen.main;

import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.sharelink.ShareLinkManager;

import java.lang.ref.WeakReference;

/**
 * When the clipboard share link has been handled on the main screen, the child-mode prompt may
 * show (it waits while a share link is pending; see MainActivity.onEventAsync(ChangeUserBean)).
 */
class MainShareLinkCallback implements ShareLinkManager.ShareLinkRequestCallback {

    private final WeakReference<MainActivity> activityRef;

    MainShareLinkCallback(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onFinished() {
        MainActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ChildModeDialogHelper.Companion.getInstance(activity).showIfNeeded();
    }
}
