/*
 * Builds the full-screen page shown after watching a live or replay: the author card with follow
 * and say-hello actions, a duration and heat summary, and a three-column grid of recommended feeds
 * shown one batch at a time. setData stores the author, clears the old page, sends a feed-list
 * request and binds the author views; the feed reply goes through showFeeds, which filters the
 * list and pages it into the adapter. Follow results come back as UserBean events on the event
 * bus, which is registered only while the view is attached. refresh and requestAuthorInfo read the
 * author field, so setData or setAnchor must run first.
 */
package com.bralefen.finish

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.ReplayFeed
import com.bralefen.immerse.getStatusBarHeight
import com.bralefen.location.Location
import com.bralefen.main.MainActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.moment.bean.MomentBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.newimchat.newsyahello.SayHelloDialogManager
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.HostLevelView
import com.bralefen.views.SexAgeView
import com.bralefen.views.TopBarView
import com.ixvavan.kuaiya.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All view fields are nullable and filled by the three-argument constructor, to which the other
 * two constructors delegate.
 */
class WatchFinishView : RelativeLayout {
    /**
     * Serves as the grid's span count and as the batch size for next-batch paging, so each batch
     * holds at most one row: 7 feeds show as 3, 3 and then 1.
     */
    private val columnCount = 3

    /**
     * Applied to the heat and duration numbers in the constructor.
     */
    private val typeface: Typeface = GlobalFunctionsLite.getNumberTypeface()

    /**
     * Set on detach and cleared on attach. It starts false, so events that arrive before the first
     * attach are still handled.
     */
    private var detached = false

    private var adapter: WatchFinishAdapter? = null

    private var author: AuchorBean? = null

    private var avatarView: GoldBorderRoundedView? = null

    private var nameText: TextView? = null

    private var sexAgeView: SexAgeView? = null

    private var hostLevelView: HostLevelView? = null

    private var followButton: TextView? = null

    private var heatText: TextView? = null

    private var heatLabel: TextView? = null

    private var durationText: TextView? = null

    private var moreText: TextView? = null

    private var emptyText: TextView? = null

    private var loadingImage: ImageView? = null

    private var loadingAnimation: AnimationDrawable? = null

    /**
     * May be null; it runs before the hosting Activity is finished when the close icon is tapped.
     */
    var closeCallback: Listener? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout is inflated with attachToRoot true, so the findViewById calls below find children
     * of this view. A null context throws at context!!.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_watch_finish, this, true)
        setBackgroundColor(context!!.resources.getColor(com.qihoo.qchat.R.color.color_gray_333333))
        // Top padding of the status bar height keeps the top bar below the status bar.
        setPadding(0, getStatusBarHeight(), 0, 0)

        val topBarView = findViewById<TopBarView>(R.id.top_bar_view)
        // With the left button hidden, the close icon on the right is the only exit in the top
        // bar.
        topBarView.mLeft.visibility = View.GONE
        topBarView.mCenter.text = StringUtils.getString(R.string.watch_finish_title)
        topBarView.mCenter.setTextColor(context.resources?.getColor(com.qihoo.qchatkit.R.color.white) ?: 0)
        topBarView.mCenter.textSize = 18F;
        topBarView.rightImageView.visibility = View.VISIBLE
        topBarView.rightImageView.setImageResource(com.qihoo.qchatkit.R.drawable.common_icon_close_big)
        topBarView.rightImageView.setOnClickListener {
            context?.apply {
                // The callback runs first; the Activity is finished only when the context is an
                // Activity.
                closeCallback?.onClose()
                (context as? Activity)?.finish()
            }
        }
        topBarView.setBackgroundResource(com.qihoo.qchat.R.color.color_gray_333333)

        adapter = WatchFinishAdapter()
        val recommendList = findViewById<RecyclerView>(R.id.rcv_recommend)
        recommendList.adapter = adapter
        recommendList.layoutManager = GridLayoutManager(context, columnCount, GridLayoutManager.VERTICAL, false)

        val gridItemDecoration: WatchFinishAdapter.GridItemDecoration = WatchFinishAdapter.GridItemDecoration()
        // The height is changed in place on the inflated layout params before any layout pass,
        // which sets the list height to one grid item's width.
        recommendList.layoutParams.height = gridItemDecoration.getItemWidth()
        recommendList.addItemDecoration(gridItemDecoration)

        val focus: TextView = findViewById(R.id.tv_go_hot)
        // opens the main page on its hot tab
        focus.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("just_skipto_hot", true)
            MainActivity.startWithBundle(context, bundle)
        }
        val saySayHello: TextView = findViewById(R.id.tv_say_hello)
        saySayHello.setOnClickListener {
            sayHello()
        }

        avatarView = findViewById(R.id.avatar_view)
        nameText = findViewById(R.id.tv_name)
        sexAgeView = findViewById(com.qihoo.qchatkit.R.id.sex_age_view)
        hostLevelView = findViewById(com.qihoo.qchatkit.R.id.host_level_view)
        followButton = findViewById(R.id.tv_follow)
        heatText = findViewById(R.id.tv_heat)
        heatText?.setTypeface(typeface)
        heatLabel = findViewById(R.id.tv_heat_label)
        durationText = findViewById(R.id.tv_duration)
        durationText?.setTypeface(typeface)
        emptyText = findViewById(R.id.tv_recommend_title)
        moreText = findViewById(R.id.tv_more)
        loadingImage = findViewById(com.qihoo.qchatkit.R.id.iv_loading)

        // INVISIBLE rather than GONE keeps the space these views take. showFeeds still fills the
        // adapter, but it makes the more button visible only while recommendations are enabled.
        if (!UserUtilsLite.isRecommendEnabled()) {
            recommendList.visibility = View.INVISIBLE
            moreText?.visibility = View.INVISIBLE
            emptyText?.visibility = View.INVISIBLE
        }
        // This cast requires the image's drawable to be an AnimationDrawable. A null or other
        // drawable makes the constructor throw.
        loadingAnimation = loadingImage?.drawable as AnimationDrawable
    }

    /**
     * Updates the follow state after a follow or unfollow request finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        // Unregistering on detach stops new events, and this flag also drops any event delivered
        // after detaching.
        if (detached) {
            return
        }
        // Other types are ignored. A success is applied only when it is for the shown author, but
        // an error shows a toast whoever it was for.
        when (userBean.type) {
            3 -> {
                // follow result
                if (userBean.errno == 0 && TextUtils.equals(userBean.mUserId, author?.uid)) {
                    author?.followed = true
                    updateFollowButton()
                } else if (userBean.errno != 0) {
                    if (!TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showText(context, userBean.errmsg)
                    } else {
                        // Follow errors fall back to a generic message when errmsg is empty;
                        // unfollow errors always use the generic message.
                        ToastUtils.showToast(context, R.string.operation_failed)
                    }
                }
            }
            4 -> {
                // unfollow result
                if (userBean.errno == 0 && TextUtils.equals(userBean.mUserId, author?.uid)) {
                    ToastUtils.showToast(context, R.string.unfollow_success)
                    author?.followed = false
                    updateFollowButton()
                } else if (userBean.errno != 0) {
                    ToastUtils.showToast(context, R.string.operation_failed)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check stops a second register when the view is attached again, because EventBus
        // throws if the same subscriber registers twice.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this)
        }
        detached = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this)
        }
        detached = true
    }

    /**
     * Removes filtered feeds from the caller's list itself. Removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    fun showFeeds(feeds: MutableList<BaseFeed>) {
        hideLoadingIndicator()
        // the "花椒台" category is not recommended here
        val it = feeds.iterator()
        while (it.hasNext()) {
            val feed: BaseFeed? = it.next()
            if (feed is BaseFocusFeed && feed.live_cate == "花椒台") {
                it.remove()
            }
        }

        // The size is taken after filtering, so the title and the paging see only the feeds that
        // remain.
        val size = feeds.size
        emptyText?.text = if (size > 0) StringUtils.getString(R.string.recommend_title) else ""

        // each click shows the next page of columnCount feeds, wrapping around at the end
        var offset = 0
        moreText?.apply {
            if (size > 0) {
                // With columnCount feeds or fewer the button is hidden, but its listener is still
                // set and clicked below, so that single batch is shown.
                if (size > columnCount) {
                    if (UserUtilsLite.isRecommendEnabled()) {
                        visibility = View.VISIBLE
                    }
                    text = StringUtils.getString(R.string.next_batch)
                    setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(com.qihoo.qchatkit.R.drawable.ic_in_batches), null, null, null)
                } else {
                    visibility = View.GONE
                }
                // The lambda captures offset, so each showFeeds call starts paging from 0 and
                // replaces the previous listener along with its offset.
                setOnClickListener {
                    // The end is clamped to size. With 7 feeds the clicks show [0,3), then [3,6),
                    // then [6,7).
                    val curOffset = (offset + columnCount).let {
                        if (it > size) {
                            size
                        } else {
                            it
                        }
                    }
                    adapter?.setDatas(ArrayList(feeds.subList(offset, curOffset)))
                    // After the last partial batch the offset wraps to 0, so the next click shows
                    // the first batch again.
                    offset = if (curOffset >= size) {
                        0
                    } else {
                        curOffset
                    }
                }
                // performClick calls the listener whatever the visibility, so the first batch
                // shows at once.
                performClick()
            } else {
                visibility = View.GONE
                setOnClickListener(null)
            }
        }
    }

    /**
     * Asks for 9 live feeds from offset 0 near the current location, which is up to three batches
     * of three. The reply is applied even if the view has been detached.
     */
    private fun requestFocusFeeds() {
        val listener = object : ModelRequestListener<FocusData?> {
            override fun onAsyncResponse(response: FocusData?) {
            }

            // A null reply is routed to onFailure, which only hides the loading indicator and
            // leaves the page as clearViews left it.
            override fun onResponse(data: FocusData?) {
                hideLoadingIndicator()
                data?.apply {
                    showFeeds(feeds)
                } ?: onFailure(null, 0, null, data)
            }

            override fun onFailure(error: HttpError?, code: Int, desc: String?, response: FocusData?) {
                hideLoadingIndicator()
            }
        }
        val request = ModelAdapterRequest<FocusData>(0, HttpConstant.FEED.FEED_LIST, listener)
        request.setParser(FocusData.FocusDataParser())
        request.addGetParameter("num", "9")
        request.addGetParameter("name", "live")
        request.addGetParameter("offset", "0")
        request.addGetParameter("province", Location.getProvince())
        request.addGetParameter("city", Location.getCity())
        request.addGetParameter("district", Location.getDistrict())
        HttpClient.addRequest(request)
    }

    /**
     * Does nothing for an empty uid or a context that is not an Activity; otherwise opens the
     * profile and logs home_click.
     */
    private fun openProfileActivity(uid: String) {
        if (TextUtils.isEmpty(uid)) {
            return
        }

        context?.let {
            if (it is Activity) {
                PersonalActivity.start(it, uid, "", 0)
                EventAgentWrapper.onEvent(it, "home_click")
            }
        }
    }

    /**
     * Does nothing without an author or an Activity context. A user without a token is sent to
     * login instead of getting the dialog.
     */
    private fun sayHello() {
        author?.let {
            context?.let { context ->
                if (context is Activity) {
                    if (!UserUtilsLite.hasToken()) {
                        ActivityJumpUtils.jumpLoginActivity(context)
                        return
                    }
                    val uid: String = it.getUid()
                    SayHelloDialogManager(context, uid).showDialog()
                }
            }
        }
    }

    /**
     * Toggles by the bean's current followed flag. Nothing here changes followed or the button;
     * that happens only when onEventMainThread gets a matching UserBean. Without a token the
     * context is cast to Activity, which throws for any other context.
     */
    private fun followAuthor(auchor: AuchorBean?) {
            if (UserUtilsLite.hasToken()) {
                if (auchor != null) {
                    auchor.let {
                        if (it.followed) {
                            UserNetHelper.unfollow(it.getUid().toString())
                        } else {
                            UserNetHelper.followUser(it.getUid().toString(), "0")
                        }
                    }
                }
            } else {
                ActivityJumpUtils.jumpLoginActivity(context as Activity);
        }
    }

    /**
     * Posts the current author's uid. Failures are ignored, so the card keeps its earlier binding.
     */
    fun requestAuthorInfo() {
        val listener = object : ModelRequestListener<AuchorBean> {
            override fun onAsyncResponse(response: AuchorBean?) {
            }

            override fun onResponse(response: AuchorBean?) {
                val responseUid = response?.getUid()
                val uid = author?.getUid()
                // A reply for a uid other than the current author is dropped, so a late reply
                // cannot overwrite a newer author set by setData.
                if (TextUtils.equals(responseUid, uid)) {
                    author = response
                    bindAuthorViews(author)
                }
            }

            override fun onFailure(error: HttpError, code: Int, desc: String, response: AuchorBean?) {
            }

        }
        val request: HttpRequest<*> = ModelRequest(1, HttpConstant.Login.USER_INFO, listener)
        val uid = author?.getUid()
        // Sends the author set by the last setData, so call this after setData.
        request.addPostParameter("uid", uid)
        HttpClient.addRequest(request)
    }

    /**
     * The click listeners capture b, so following acts on the bean bound here, while
     * updateFollowButton reads the author field. A null b clears the card and detaches its
     * listeners.
     */
    private fun bindAuthorViews(b: AuchorBean?) {
        if (b != null) {
            avatarView?.setAuthor(b, b.avatar, b.getVerifiedType(), b.getTuHaoMedal())
            avatarView?.setOnClickListener { openProfileActivity(b.uid) }

            nameText?.text = b.getVerifiedName()

            sexAgeView?.setSexAge(b.gender, 0)

            updateFollowButton()

            followButton?.setOnClickListener {
                followAuthor(b)
            }

            hostLevelView?.setLevel(b.charmlevel)
            hostLevelView?.visibility = View.VISIBLE
        } else {
            avatarView?.setAuthor(null, "", 0, 0)
            avatarView?.setOnClickListener(null)

            nameText?.text = ""

            sexAgeView?.visibility = View.GONE

            hostLevelView?.visibility = View.GONE

            followButton?.isSelected = false
            updateFollowButton()
            followButton?.setOnClickListener(null)
        }
    }

    private fun updateFollowButton() {
        followButton?.let {
            // A null author shows as not followed, and the button text follows the selected state.
            it.isSelected = author?.followed ?: false
            it.text = StringUtils.getString(if (it.isSelected) R.string.followed else R.string.follow)
        }
    }

    /**
     * The author is stored before bindAuthorViews because updateFollowButton reads the field.
     * clearViews runs before the request so the old batch is gone while new feeds load. Stats: a
     * ReplayFeed uses its own duration and highest heat; a LiveFeed uses watchTime and heatNumStr;
     * any other feed type leaves the heat text as it was; a null feed shows highest heat 0.
     */
    fun setData(relateid: String, liveFeed: BaseFocusFeed?, author: AuchorBean, watchTime: Long?, heatNumStr: String?, canScroll: Boolean) {
        this.author = author
        adapter?.setRelateid(relateid)
        clearViews()
        requestFocusFeeds()
        bindAuthorViews(author)
        var watchTimeSecond = 0L
        liveFeed?.apply {
            if (this is ReplayFeed) {
                watchTimeSecond = duration
                heatText?.text = NumberUtils.formatNumber(highest_heat)
                heatLabel?.text = StringUtils.getString(R.string.highest_heat)
            } else if (this is LiveFeed) {
                watchTime?.let {
                    watchTimeSecond = it
                }
                heatText?.text = heatNumStr
                heatLabel?.text = StringUtils.getString(R.string.current_heat)
            }
        } ?: run {
            heatLabel?.text = StringUtils.getString(R.string.highest_heat)
            heatText?.text = 0.toString()
        }
        // watchTimeSecond stays 0 when watchTime is null or the feed is neither a replay nor a
        // live.
        durationText?.text = TimeUtils.formatDuration(watchTimeSecond, ":")
        findViewById<LottieAnimationView>(R.id.lottie_scroll_tip).visibility = if (canScroll) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.tv_scroll_tip).visibility = if (canScroll) View.VISIBLE else View.INVISIBLE
    }

    /** Shows the anchor of the live that ended (WatchFinishActivity), without asking for feeds. */
    fun setAnchor(anchor: AuchorBean?) {
        // Stats and feeds are left as they are, and a later refresh asks for this anchor's uid.
        author = anchor
        bindAuthorViews(anchor)
    }

    /** The ended live's highlight clips (WatchFinishActivity), in a row under the finish page. */
    fun setMoments(relateId: String?, moments: MomentBean) {
        // The moments row is created once, added at the parent's bottom, and reused by later
        // calls.
        val view = momentView ?: LiveFinishMomentView(context).also {
            momentView = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { addRule(ALIGN_PARENT_BOTTOM) })
        }
        view.setRelateId(relateId)
        // The whole list is passed, from 0 to its size; a null list gives a count of 0.
        view.setMoments(moments.list, 0, moments.list?.size ?: 0)
    }

    /**
     * Null until the first setMoments call adds the row.
     */
    private var momentView: LiveFinishMomentView? = null

    /** Asks again for the shown author (whose follow state may have changed) and the recommended feeds. */
    fun refresh() {
        // Both requests rely on the author and location set earlier, and the author reply is
        // dropped if the author changed meanwhile.
        requestAuthorInfo()
        requestFocusFeeds()
    }

    /**
     * Only the recommendation area is reset; the author card and the stats keep their values.
     */
    private fun clearViews() {
        emptyText?.text = ""
        moreText?.visibility = View.GONE
        adapter?.clear()
    }

    /**
     * Called on the feed reply, on failure and in showFeeds. Running it more than once has no
     * further effect.
     */
    private fun hideLoadingIndicator() {
        loadingImage?.visibility = View.GONE
        loadingAnimation?.stop()
    }

    /**
     * Lets the host act when the close icon is tapped, before the Activity finishes.
     */
    interface Listener {
        fun onClose()
    }
}
