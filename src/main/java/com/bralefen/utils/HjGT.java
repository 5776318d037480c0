package com.bralefen.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.qchatkit.activity.PepperGroupChatActivity;

/**
 * Opens a group chat (a fan group the live room points to) by its id, in the chat kit's group
 * chat screen.
 */
public class HjGT {

    public static void jump(Activity activity, String groupId) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(activity, PepperGroupChatActivity.class);
        intent.putExtra("chat_id", NumberUtils.parseLong(groupId, 0L));
        activity.startActivity(intent);
    }
}
