package com.bralefen.main.exploretag.hot.active;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bralefen.user.net.UserNetHelper;

/**
 * "Follow this user?" asked for an activity page (H5 "activeFollow"); yes follows the user
 * (unless blocked), with the source of the request.
 */
public class FollowDialogManager {

    private static final FollowDialogManager INSTANCE = new FollowDialogManager();

    public static FollowDialogManager getInstance() {
        return INSTANCE;
    }

    private FollowDialogManager() {
    }

    /** from: 1 an activity page. */
    public void showFollowDialog(Activity activity, final int from, final String uid) {
        if (activity == null || activity.isFinishing() || uid == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("关注TA，第一时间收到开播提醒")
                .setPositiveButton("关注", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserNetHelper.followIfNotBlocked(uid, null, "active_" + from);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
