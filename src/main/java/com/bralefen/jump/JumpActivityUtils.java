package com.bralefen.jump;

import android.app.Activity;
import android.content.Context;

import com.bralefen.utils.ActivityJumpUtils;

/** Opens a topic's page and the sign-in screen for the feed, search and swipe cards. */
public class JumpActivityUtils {

    /** The feeds under the topic (its name without the leading '#'). */
    public static void jump(Context context, String topic) {
        ActivityJumpUtils.jumpTopicListCategoryActivity(context, topic, "", "", false, false);
    }

    public static void jumpTopic(Context context, String topic) {
        jump(context, topic);
    }

    public static void jumpToTopic(Context context, String topic) {
        jump(context, topic);
    }

    public static void jumpToLogin(Activity activity) {
        ActivityJumpUtils.jumpLoginActivity(activity);
    }
}
