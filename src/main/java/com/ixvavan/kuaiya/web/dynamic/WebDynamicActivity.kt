/*
 * Shows a web-based dynamic post inside an H5 container page, with a bottom bar for favoriting,
 * commenting on and sharing that post. The feed comes in as a parcelable extra, and onCreate uses
 * it to set the bar's selected state and counters. Clicks go through onClick. A favorite tap calls
 * toggleFavorite, which issues the bind or unbind call, and only after it returns true does
 * onClick flip the local flag and counter. Both comment taps use one reused dialog, and share
 * builds a bean from the post's web info.
 */
package com.ixvavan.kuaiya.web.dynamic

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.WebDynamicFeed
import com.bralefen.share.bean.ShareHJBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserHttpManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.widget.FeedCommentDialogFragment
import com.bralefen.R
import com.bralefen.dispatch.ActivityH5Inner
import com.bralefen.share.ShareToHJActivity

@Route(path = "/activity/webdynamic")
class WebDynamicActivity : ActivityH5Inner(){

    /**
     * Passed as the "from" value to the comment dialog and to the favorite analytics event.
     */
    private val fromTag: String = "web_dynamic"

    /**
     * Read from the "parcelable" extra; the favorite handler changes its favorited and praises
     * fields in place.
     */
    private var focusFeed : BaseFocusFeed ?=null // 来源 其他page的动态

    private var praiseCountView: TextView? = null


    private var favoriteButton: RelativeLayout? = null


    private var replyCountView: TextView? = null


    /**
     * 评论弹窗，创建后复用同一实例.
     */
    private var commentDialog: FeedCommentDialogFragment ?= null

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cj_ -> {      //favorite
                focusFeed?.let {
                    // Local state changes only when toggleFavorite returns true; a logged-out user
                    // is sent to login instead.
                    if (toggleFavorite(it, v!!)) {
                        val favorited = it.favorited
                        it.favorited = !favorited
                        // Example: an already favorited post with 1 praise drops to 0 when
                        // unfavorited, and the label is blanked instead of showing zero.
                        if (favorited) {
                            it.praises--
                            if (it.praises > 0) {
                                praiseCountView?.text = NumberUtils.formatCount(it.praises)
                            } else {
                                praiseCountView?.text = ""
                            }
                        } else {
                            if (praiseCountView != null) {
                                it.praises++
                                praiseCountView?.text = NumberUtils.formatCount(it.praises)
                            }
                        }
                        // Selected shows the new state, the opposite of the value captured before
                        // the flip.
                        favoriteButton?.isSelected = !favorited
                    }
                }
            }

            R.id.a1e -> {  // comment
                focusFeed?.let {
                    showCommentDialog(it, fromTag,false)
                }
            }

            R.id.aj3 -> { // share
                shareFeed(focusFeed, v!!)
            }

            R.id.db4 -> { // comment, opening the input
                // Opens the same dialog as the reply count tap, but with the input field opened on
                // show.
                showCommentDialog(focusFeed!!,fromTag,true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The feed is read before the parent's onCreate runs, so it is already set for that setup
        // and for the view lookups below.
        focusFeed = intent.extras?.getParcelable("parcelable")
        super.onCreate(savedInstanceState)

        praiseCountView = findViewById(R.id.bbr)

        favoriteButton = findViewById(R.id.cj_)
        favoriteButton?.setOnClickListener(this)

        replyCountView = findViewById(R.id.a1e)
        replyCountView!!.setOnClickListener(this)

        findViewById<TextView>(R.id.aj3)?.setOnClickListener(this)
        // 获取评论布局
       findViewById<TextView>(R.id.db4)?.setOnClickListener(this)


        // Counts of zero or less show an empty label, the same as in the favorite handler.
        focusFeed?.let {
            favoriteButton?.isSelected = it.favorited
            praiseCountView!!.text = if (it.praises > 0) NumberUtils.formatCount(it.praises) else ""
            replyCountView!!.text = if (it.replies > 0) NumberUtils.formatCount(it.replies) else ""
        }
    }

    /**
     * Maps the feed's numeric type to the label sent with the favorite event, so type 4 gives
     * "video". Any other type gives null, and no event is sent.
     */
    private fun feedTypeName(feed: BaseFocusFeed): String? {
        val type = feed.type
        return if (type == 3) {
            "image"
        } else if (type == 4) {
            "video"
        } else if (type == 17) {
            "text"
        } else if (type == 16) {
            "vote"
        } else {
            null
        }
    }

    /**
     * The bean carries the relate id and, when web info is present, its image as the picture path,
     * or empty if the image is null. The real feed is cast to WebDynamicFeed.
     */
    private fun shareFeed(feed: BaseFocusFeed?, v: View) {
        val bean = ShareHJBean()
        feed?.let {
            val f = it.realFeed as WebDynamicFeed
            if(f.h5Info != null){
                bean.picPath = f.h5Info.image ?: ""
            }
        }
        bean.relateId = feed?.relateid
        ShareToHJActivity.startFromActivity(this@WebDynamicActivity,bean)
    }

    /**
     * The dialog is created on the first call; later calls only update its arguments, so every
     * comment tap reuses one fragment. An exception thrown while showing it is swallowed.
     */
    fun showCommentDialog(feed: BaseFocusFeed, from: String,openinput: Boolean) {
        if(commentDialog == null){
            commentDialog = FeedCommentDialogFragment.newInstance(feed.relateid,feed.type.toString(),0,feed.author.uid,from)
        }else{
            commentDialog?.updateArguments(feed.relateid,feed.type.toString(),feed.author.uid,from)
        }
        commentDialog!!.setOpenInput(openinput);
        try {
            commentDialog?.showDialog(supportFragmentManager)
        } catch (e: Exception) {
            return
        }

    }

    /**
     * Returns false only when the user is not logged in, after opening the login screen. Otherwise
     * it issues the bind or unbind call based on the current flag, before the caller flips it, and
     * returns true.
     */
    fun toggleFavorite(focusFeed: BaseFocusFeed, v: View): Boolean {
        if (!UserUtilsLite.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity(v.context as Activity)
            return false
        }
        val relateid = focusFeed.relateid
        var originrelateiid: String? = null
        // For a forwarded feed, the origin's relate id is passed along too.
        if (focusFeed is ForwardFeed) {
            val origin = focusFeed.origin as BaseFeed
            originrelateiid = origin.relateid
        }
        if (!focusFeed.favorited) {
            UserHttpManager.getInstance().bindRelateIdDefault(relateid, originrelateiid)
            val feedtype = feedTypeName(focusFeed)
            if (feedtype != null) {
                val event = HashMap<String, String>()
                event["type"] = feedtype
                event["from"] = fromTag
                event["relateid"] = focusFeed.relateid
                EventAgentWrapper.onEvent(v.context, "feed_favorite", event)
            }
        } else {
            UserHttpManager.getInstance().unbindRelateIdDefault(relateid, originrelateiid)
            // Unfavoriting shows a toast, while favoriting logs an analytics event instead.
            ToastUtils.showToast(v.context, StringUtils.getString(R.string.a5n))
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fe;
    }
}
