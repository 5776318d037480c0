package com.bralefen.im

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.user.LoginAndRegisterActivity
import com.bralefen.utils.ActivityJumpUtils

/**
 * Where the chat and club screens send the user: sign-in, a live room by its id, a user's
 * personal page.
 */
object ActivityJumpHelper {

    /**
     * Opens sign-in. With throttle, a start from an Activity within 500 ms of the last one is
     * dropped (LoginAndRegisterActivity.start); any other context starts it in a new task.
     */
    @JvmStatic
    fun jumpToLogin(context: Context?, throttle: Boolean) {
        if (context == null) return
        if (throttle && context is Activity) {
            LoginAndRegisterActivity.start(context, null)
        } else {
            val intent = Intent()
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            LoginAndRegisterActivity.startFromContext(context, intent)
        }
    }

    /** Opens the live room liveId; from is where the user came from, onlineCount the room's audience. */
    @JvmStatic
    fun jump(context: Context?, liveId: String?, from: String?, onlineCount: Int) {
        openLive(context, liveId, from, onlineCount, false)
    }

    /** Opens the live room liveId, with the room's opening animation when needAnim. */
    @JvmStatic
    fun jumpToLive(context: Context?, liveId: String?, needAnim: Boolean) {
        openLive(context, liveId, "", 0, needAnim)
    }

    private fun openLive(context: Context?, liveId: String?, from: String?, onlineCount: Int, needAnim: Boolean) {
        if (context == null || liveId.isNullOrEmpty()) return
        val feed = LiveFeed()
        feed.relateid = liveId
        ActivityJumpUtils.gotoWatchesListActivity(context, feed, from, "", onlineCount, needAnim, "", "", null)
    }

    /** Opens the personal page of uid. */
    @JvmStatic
    fun startPersonalActivity(context: Context?, uid: String?, from: String?, flag: Int) {
        if (context == null || uid == null) return
        PersonalActivity.launch(context, uid, from, flag)
    }

    @JvmStatic
    fun openUserPage(context: Context?, uid: String?, from: String?, flag: Int) {
        startPersonalActivity(context, uid, from, flag)
    }

    @JvmStatic
    fun openPersonalPage(context: Context?, uid: String?, from: String?, flag: Int) {
        startPersonalActivity(context, uid, from, flag)
    }
}
