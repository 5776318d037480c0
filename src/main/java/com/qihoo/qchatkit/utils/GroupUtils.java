package com.qihoo.qchatkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.profile.ta.PersonalActivity;
import com.qihoo.qchatkit.activity.GroupActiveMarkActivity;

/** The chat kit's group helpers: display names and the pages a group screen opens. */
public class GroupUtils {
    static final int DEFAULT_NAME_LENGTH = 10;

    /** The nickname cut to maxLength characters, "…" marking a cut; null reads as "". */
    public static String nickName2DisplayName(String nickname, int maxLength) {
        if (TextUtils.isEmpty(nickname)) {
            return "";
        }
        return nickname.length() > maxLength ? nickname.substring(0, maxLength) + "…" : nickname;
    }

    public static String nickName2DisplayName(String nickname) {
        return nickName2DisplayName(nickname, DEFAULT_NAME_LENGTH);
    }

    public static void gotoPersonalActivity(Context context, long uid) {
        gotoPersonalActivity(context, String.valueOf(uid));
    }

    public static void gotoPersonalActivity(Context context, String uid) {
        if (context != null && !TextUtils.isEmpty(uid)) {
            PersonalActivity.launch(context, uid, "group_chat", 0);
        }
    }

    /** The group's members by today's activity. */
    public static void gotoGroupActiveMarkActivity(Activity activity, long groupId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, GroupActiveMarkActivity.class);
        intent.putExtra(GroupActiveMarkActivity.EXTRA_GROUP_ID, groupId);
        activity.startActivity(intent);
    }
}
