/*
 * Handles clicks on a feed item's header: follow, author, header body and topic. Following
 * requires a token; the outcome is reported through onFollowResult. On failure it sends a Left
 * with a fixed message; on success it sends a Right carrying the feed, posted to the UI thread
 * from the async response. Author clicks open the live room when the author has a nonzero living
 * id and the profile otherwise, and voice feeds log a separate event for each path.
 */
package com.bralefen.main.feed.linear.impl

import android.app.Activity
import android.view.View
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.mvvm.LinearFollowResult
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.linear.openForwardFeedDetail
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.StringUtils
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean

class LinearHeaderImpl(
    val tag: String,
    private val from: String,
    val onFollowResult: (Either<Failure, LinearFollowResult>) -> Unit
) : LinearHeaderView.Listener {

    override fun onFollowClick(feed: BaseFocusFeed?, view: View?) {
        feed ?: return
        view ?: return
        val context = view?.context

        // Without a token the user is sent to login and no request is made.
        if (UserUtilsLite.hasToken()) {
            val uid = feed.authorId
            UserNetHelper.tryFollow(uid, "", "", object :
                ModelRequestListener<BaseBean> {
                // Success is handled in onAsyncResponse; this callback does nothing.
                override fun onResponse(baseBean: BaseBean?) {

                }

                // Error details from the server are dropped; the caller only sees a fixed
                // localized string.
                override fun onFailure(error: HttpError, errno: Int, msg: String, result: BaseBean?) {
                    val errMsg = StringUtils.getString(R.string.che)
                    onFollowResult(Either.Left(Failure.MsgFailure(errMsg)))
                }

                // The result callback is moved to the UI thread, while the follow event with the
                // header tag is logged on the calling thread.
                override fun onAsyncResponse(baseBean: BaseBean?) {
                    ThreadUtils.runOnUiThread(Runnable {
                        onFollowResult(Either.Right(LinearFollowResult(feed)))
                    })
                    EventAgentWrapper.onEvent(context, "focuse_event", "from", tag)
                }
            })
        } else {
            ActivityJumpUtils.jumpLoginActivity(context as? Activity)
        }
    }

    override fun onAuthorClick(feed: BaseFocusFeed?, auchor: AuchorBean?, view: View?) {
        auchor ?: return
        feed ?: return
        val context = view?.context ?: return
        // A living id of 0 counts as not live. For example, 0 becomes null and opens the profile,
        // while 123 launches the room with "123".
        var liveid = feed.author?.living
        if (liveid?.toLong() == 0L) {
            liveid = null
        }
        if (liveid != null) {
            ActivityJumpCenter.launchByUser(context, feed.author.uid, liveid.toString(), from)
            if (feed.realFeed is VoiceFeed) {
                EventAgentWrapper.onEvent(context, "yuyindongtai_jinzhibojian")
            }
        } else {
            ActivityJumpUtils.jumpPersonal(context, auchor.uid)
            if (feed.realFeed is VoiceFeed) {
                EventAgentWrapper.onEvent(context, "yuyindongtai_jingerenye")
            }
        }
    }

    override fun onHeaderClick(focusFeed: BaseFocusFeed, v: View) {
        openForwardFeedDetail(focusFeed, v)
    }

    override fun onTopicClick(feed: BaseFocusFeed?, topic: String?, view: View?) {
        feed ?: return
        topic ?: return
        val context = view?.context ?: return
        JumpActivityUtils.jump(context, topic)
    }

}
