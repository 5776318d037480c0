package com.qihoo.qchatkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.activity.GroupActiveMarkActivity;
import com.qihoo.qchatkit.activity.GroupChooseMembersActivity;
import com.qihoo.qchatkit.activity.JoinGroupControlActivity;
import com.qihoo.qchatkit.manager.GroupManagerController;

import java.util.Map;

/** The chat kit's group helpers: group types, display names, the member grid's extra cells and the pages a group screen opens. */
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

    /** The room that the member (uid) is live in (liveId). */
    public static void gotoWatchesActivity(Context context, String liveId, String uid) {
        if (context == null || TextUtils.isEmpty(liveId)) {
            return;
        }
        LiveFeed feed = new LiveFeed();
        feed.relateid = liveId;
        feed.author = new AuchorBean();
        feed.author.uid = uid;
        ActivityJumpUtils.jumpLiveActivity(context, feed, "group_chat", "group_chat", 0, "", "");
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

    public static boolean isNormalGroup(int groupType) {
        return groupType == GroupManagerController.GROUP_TYPE_NORMAL;
    }

    public static boolean isKnightGroup(int groupType) {
        return groupType == GroupManagerController.GROUP_TYPE_KNIGHT;
    }

    public static boolean isBossClubGroup(int groupType) {
        return groupType == GroupManagerController.GROUP_TYPE_BOSSCLUB;
    }

    public static boolean containsGroup(long groupId, Map<Long, QHGroup> groups) {
        return groups != null && groups.containsKey(groupId);
    }

    /** The member grid's "add" cell. */
    public static QHGroupMember createAddItem() {
        QHGroupMember item = new QHGroupMember();
        item.isAdd = true;
        return item;
    }

    /** The member grid's "remove" cell. */
    public static QHGroupMember createDeleteItem() {
        QHGroupMember item = new QHGroupMember();
        item.isDelete = true;
        return item;
    }

    /** People join through their requests: the group's join requests. */
    public static void gotoGroupAddPersonActivity(Activity activity, long groupId) {
        activity.startActivity(new Intent(activity, JoinGroupControlActivity.class).putExtra(JoinGroupControlActivity.EXTRA_CHAT_ID, groupId));
    }

    /** Picks members to remove; the result says how many went. */
    public static void gotoGroupClearPersonActivity(Activity activity, long groupId, int groupType, long userId, int requestCode) {
        activity.startActivityForResult(GroupChooseMembersActivity.intent(activity, GroupChooseMembersActivity.MODE_CLEAR, groupId, groupType, userId), requestCode);
    }

    /** The owner picks members to make admins. */
    public static void gotoGroupManagementActivity(Activity activity, long groupId, int groupType) {
        activity.startActivity(GroupChooseMembersActivity.intent(activity, GroupChooseMembersActivity.MODE_ADMIN, groupId, groupType, 0));
    }
}
