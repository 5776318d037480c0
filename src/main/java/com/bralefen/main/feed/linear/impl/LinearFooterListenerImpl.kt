/*
 * Handles clicks on a feed item's footer: favorite, comment, more, say-hello, share, detail and
 * video download. Favorite and say-hello send users without a token to login first. The comment
 * dialog, share menu, more menu and download dialog are created lazily on first use and then
 * reused for later feeds, so their state lives as long as this listener. Opening comments scrolls
 * the list to the commented item, and the dialog's dismiss listener scrolls back by the same
 * amount. The share menu's download option starts a download of the feed the share menu currently
 * holds.
 */
package com.bralefen.main.feed.linear.impl

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.bean.feed.WebDynamicFeed
import com.bralefen.env.AppEnvLite
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.mvvm.FeedStatisticInfo
import com.bralefen.main.feed.FeedMorePopupMenu
import com.bralefen.main.feed.linear.openForwardFeedDetail
import com.bralefen.main.home.view.VideoDeletePopupMenu
import com.bralefen.manager.EventBusManager
import com.bralefen.newimchat.newsyahello.SayHelloDialogManager
import com.bralefen.share.ContentShareMenu
import com.bralefen.share.ShareToHJActivity
import com.bralefen.share.bean.ShareHJBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserHttpManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.download.DownloadVideoDialog
import com.bralefen.video.utils.VideoUtil
import com.bralefen.video.widget.FeedCommentDialogFragment
import com.bralefen.video.widget.OnBottomSheetDialogFragmentListener
import com.bralefen.voice.VoicePlayViewCloseEvent
import com.ixvavan.kuaiya.R

class LinearFooterListenerImpl(
    private val fragmentManager: FragmentManager,
    val recyclerView: RecyclerView?,
    private val feedStatisticInfo: FeedStatisticInfo,
    private val deleteListener: VideoDeletePopupMenu.DeleteVideoListener,
    private val onPraiseClick: (BaseFocusFeed) -> Unit
) : LinearFooterView.Listener {
    /**
     * Created on the first comment click and reused; later clicks only update its arguments.
     */
    private var commentDialog: FeedCommentDialogFragment? = null
    private var shareMenu: ContentShareMenu? = null
    private var morePopupMenu: FeedMorePopupMenu? = null
    private var downloadDialog: DownloadVideoDialog? = null
    /**
     * Returns false when the view or feed is null, or when there is no token (after opening
     * login); returns true once the bind or unbind request is issued.
     */
    override fun onFavoriteClick(feed: BaseFocusFeed?, view: View?): Boolean {
        view ?: return false

        feed ?: return false
        val context = view.context

        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(context as Activity)
            return false
        }

        val feedId = feed.relateid
        // For a forward feed the original feed's relateid is sent alongside the forward's own id;
        // for other feeds it stays null.
        var feedForwardId: String? = null
        if (feed is ForwardFeed) {
            feedForwardId = feed.origin.relateid
        }
        // The favorited flag is read as it was before this click: false means this click
        // favorites, true means it unfavorites and shows a toast. The flag itself is not changed
        // here.
        if (!feed.favorited) {
            UserHttpManager.getInstance().bindRelateIdDefault(feedId, feedForwardId)
            val type = getFeedTypeName(feed)
            // Types other than 3, 4, 16 and 17 give null, so no statistics event is logged for
            // them.
            if(type != null){
                val map = HashMap<String, String>()
                map["type"] = type
                map["from"] = feedStatisticInfo.getTagName()
                map["relateid"] = feed.relateid
                EventAgentWrapper.onEvent(context, "feed_favorite",map)
            }
        } else {
            UserHttpManager.getInstance().unbindRelateIdDefault(feedId, feedForwardId)
            ToastUtils.showToast(context, StringUtils.getString(R.string.a92))
        }

        // Voice feeds also call onPraiseClick with the wrapper feed, in both the favorite and the
        // unfavorite case.
        if(feed.realFeed is VoiceFeed){
            onPraiseClick(feed)
        }
        return true
    }

    // Maps the feed type code to its name in the statistics event.
    private fun getFeedTypeName(feed: BaseFocusFeed):String? {
        if(feed.type == 3){
            return "image"
        }else if(feed.type == 4){
            return "video"
        }else if(feed.type == 17){
            return "text"
        }else if(feed.type == 16){
            return "vote"
        }
        // Any other type code yields null.
        return null;
    }
    override fun onCommentClick(feed: BaseFocusFeed?, view: View?, position: Int) {
        feed ?: return

        // On reuse, updateArguments receives the same values as newInstance except the 0 that only
        // newInstance takes.
        if (commentDialog != null) {
            commentDialog!!.updateArguments(feed.relateid, feed.type.toString(), feed.author.uid, "me")
        } else {
            commentDialog = FeedCommentDialogFragment.newInstance(
                feed.relateid,
                feed.type.toString(),
                0,
                feed.author.uid,
                "me"
            )
        }
        commentDialog?.show(fragmentManager, FeedCommentDialogFragment.getFragmentTag())
        // Scrolls the commented item up; the sheet listener scrolls it back by the same offset.
        var offset = 0
        val linearLayoutManager: LinearLayoutManager? =
            recyclerView?.layoutManager as? LinearLayoutManager
        linearLayoutManager?.let {
            // The offset is the item's top relative to the RecyclerView; it stays 0 if the item at
            // position is not laid out.
            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            linearLayoutManager.findViewByPosition(position)?.let {
                offset = it.top
            }
            // Example: with position 2 and first visible 5, the list jumps to item 2. With
            // position 7 and a top of 400, it smooth-scrolls up by 400 px so the item reaches the
            // top.
            if (position <= firstVisibleItemPosition) {
                recyclerView?.scrollToPosition(position)
            } else {
                recyclerView?.smoothScrollBy(0, offset)
            }
        }
        // The listener is replaced on every click and captures this click's offset, so dismissing
        // scrolls by -offset (e.g. -400) to undo that scroll.
        commentDialog?.setDismissListener(object : OnBottomSheetDialogFragmentListener {
            override fun onDismiss() {
                recyclerView?.smoothScrollBy(0, -offset)
            }
        })
    }


    override fun onVideoDetailClick(feed: BaseFocusFeed?, view: View?) {
        // The view's context, or null, and the feed are passed on unchecked.
        VideoUtil.openFocusVideoDetailAt(view?.context, feed, null, 0)
    }

    override fun onFooterClick(feed: BaseFocusFeed?, view: View?) {
        feed ?: return
        view ?: return
        openForwardFeedDetail(feed, view)
    }

    override fun onMoreClick(feed: BaseFocusFeed?, view: View?) {
        val context = view?.context ?: return
        feed ?: return
        // The delete listener is attached only when the menu is created. The forward listener and
        // data are replaced on every click because they capture the current feed and view.
        if (morePopupMenu == null) {
            morePopupMenu = FeedMorePopupMenu()
            morePopupMenu?.setDeleteVideoListener(deleteListener)
        }
        morePopupMenu?.setOnForwardListener(object : FeedMorePopupMenu.OnForwardListener {
            override fun onForward() {
                onShareClick(feed, view)
            }
        })
        // isHis is computed against the signed-in uid and passed to the menu along with the real
        // feed's type.
        val isHis = feed.isHis(UserUtilsLite.getUid())
        morePopupMenu?.setData(feed.relateid, feed, isHis, 0, feed.getRealFeed().type)

        morePopupMenu?.show(context)
    }

    override fun onSayHelloClick(feed: BaseFocusFeed?, view: View?) {
        if(view == null || feed == null) return
        if (!UserUtilsLite.hasToken()) {
            val context = view.context
            ActivityJumpUtils.jumpLoginActivity(context as Activity)
            return
        }
        // A VoicePlayViewCloseEvent is posted on the shared event bus before the dialog opens.
        EventBusManager.getInstance().getEventBus().post(VoicePlayViewCloseEvent())
        SayHelloDialogManager(view.context as Activity, feed.author.uid).showDialog()
    }

    override fun onShareClick(feed: BaseFocusFeed?, view: View?) {
        if (feed == null || view == null) return
        val realFeed = feed.getRealFeed()
        // Works on the real feed and its author, and returns silently when either is null.
        if (realFeed?.author == null) return
        // Web dynamic feeds go to ShareToHJActivity with a bean holding the relate id and, when
        // h5Info exists, its image. They never reach the share menu.
        if (realFeed is WebDynamicFeed) {
            val bean = ShareHJBean()
            val h5Info = realFeed.h5Info
            if (h5Info != null) {
                bean.picPath = h5Info.image
            }

            bean.relateId = realFeed.relateid
            ShareToHJActivity.startFromContext(view.context, bean)
            return
        }

        val tag = feedStatisticInfo.tag
        val from = feedStatisticInfo.from
        val tagPosition = feedStatisticInfo.tagPosition
        val subTag = feedStatisticInfo.subTag

        // The menu is built with the first click's context and from value, then reused for every
        // later share.
        if (shareMenu == null) {
            shareMenu = ContentShareMenu(view.context, from)
        }
        if (shareMenu != null) {
            shareMenu!!.prepareShareWithFlag(realFeed.type,
                realFeed,
                realFeed.author.uid,
                realFeed.author.verifiedName,
                realFeed.author,
                feed.isForwardMultiImage
            )
            // Set again on each share so the menu's download option routes to downloadVideo.
            shareMenu!!.setDownloadListener(downloadListener)
            shareMenu!!.show2()
        }
    }

    /**
     * The download option logs a share-button statistics event, then starts the download.
     */
    private var downloadListener: ContentShareMenu.DownloadVideoListener =
        object : ContentShareMenu.DownloadVideoListener {
            override fun onDownloadClick() {
                EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "video_download")
                downloadVideo()
            }
        }

    /**
     * Does nothing until a share menu exists. The dialog is built once with the share menu's
     * context and then reused.
     */
    private fun downloadVideo() {
        if (shareMenu != null) {
            if (downloadDialog == null) {
                downloadDialog = DownloadVideoDialog(shareMenu!!.context)
            }
            val feed: BaseFocusFeed? = shareMenu!!.feed
            // The feed held by the share menu comes from the most recent prepareShareWithFlag; a
            // non-video feed becomes null through the safe cast.
            downloadDialog!!.startDownload(feed as? VideoFeed)
        }
    }
}
