/*
 * Base fragment that shows a paged feed list in a RecyclerView and wires a click/result listener
 * for each feed kind into the adapter. When the view is created, createListenerWrapper asks one
 * registered factory per feed kind for a listener, giving each a param bundle that shares one
 * header, one footer and one statistic record. Results flow back through handler lambdas: deletes
 * toggle the progress bar and update the view model, follow and vote results update the adapter or
 * show a toast. The footer bundle holds the current RecyclerView, so it is cached per view and
 * dropped in onDestroyView.
 */
package com.bralefen.feeds.mvvm

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VoteResult
import com.bralefen.feeds.BaseFeedCallback
import com.bralefen.video.widget.FeedActivityListener
import com.bralefen.feeds.IGetFeed
import com.bralefen.feeds.LinearFeedAdapter
import com.bralefen.feeds.LinearFeedListenerWrapper
import com.bralefen.feeds.R
import com.bralefen.main.feed.linear.component.VideoAutoPlayController
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.utils.ToastUtils

abstract class LinearFeedFragment<T : IGetFeed, A : LinearFeedAdapter<T>, L : RecyclerView.LayoutManager, V : LinearFeedViewModel<T>> : MvvmRlwFragment<T, A, L, V>() {

    /**
     * Defaults returned by getPageTag and getFeedType; subclasses change behaviour by overriding
     * those getters, not these fields.
     */
    private val tag: String = "tag_mywatched"
    private val feedType: Int = 21

    open fun getPageTag(): String = tag

    open fun getStatisticLabel(): String = ""
    open fun getFeedSource(): String = ""
    open fun getFeedType(): Int = feedType
    private var listener: FeedActivityListener? = null

    open fun getStatisticType(): Int {
        return -1
    }

    /**
     * Built on first use, not during construction, so followResultHandler, declared further down,
     * is already set when this runs; the NONE mode assumes only the main thread reads it.
     */
    private val headerParams by lazy(LazyThreadSafetyMode.NONE) {
        HeaderParams(getPageTag(), getFeedSource(), followResultHandler)
    }

    /**
     * Cached per view lifecycle because it captures the current RecyclerView; it is rebuilt on the
     * first access after onDestroyView clears it.
     */
    private var footerParams: FooterParams? = null

    private fun buildFooterParams() =
        FooterParams(
                childFragmentManager,
                getRecyclerListWrapper().getRecyclerView(),
                getStatisticInfo(),
                startDeleteAction, getDeleteSuccessHandler(),
                getDeleteFailureHandler()) {
            // Reads listener when a like happens, so this does nothing until onActivityCreated
            // assigns a listener.
            listener?.onFeedLiked(it)
        }

    private val voiceParams by lazy(LazyThreadSafetyMode.NONE) {
        object : VoiceCallback {
            override fun onFocusFeedClick(feed: BaseFocusFeed, anchor: View?) {
                listener?.onFeedAction(feed, anchor)
            }
        }
    }
    /**
     * Computed once, so overrides of the four getters must already return their final values on
     * first access.
     */
    private val statisticInfo by lazy {
        FeedStatisticInfo(getPageTag(), getFeedSource(), getStatisticType(), getStatisticLabel())
    }

    fun getDeleteFailureHandler(): (Int, String?) -> Unit = deleteFailureHandler
    fun getDeleteSuccessHandler(): (Any?) -> Unit = deleteSuccessHandler
    @JvmName("headerParamsOf") private fun getHeaderParams(): HeaderParams = headerParams
    @JvmName("footerParamsOf") private fun getFooterParams(): FooterParams =
        footerParams ?: buildFooterParams().also { footerParams = it }
    @JvmName("statisticInfoOf") private fun getStatisticInfo(): FeedStatisticInfo = statisticInfo
    private fun getVoiceCallback(): VoiceCallback = voiceParams

    private var progressBar: ProgressBar? = null

    /**
     * Rebuilt from the view model's current feeds on every call, keeping only live entries; for
     * feeds [live, video, null] it returns [live].
     */
    @Suppress("UNCHECKED_CAST")
    private val liveFeedsProvider: () -> List<LiveFeed> = {
        val list = ArrayList<LiveFeed>()
        getViewModel().getFeeds().forEach {
            (it.linearFeed?.baseFeed as? LiveFeed)?.let { feed ->
                list.add(feed)
            }
        }
        list
    }

    /**
     * Paired with the success and failure handlers below, which both hide the progress bar again.
     */
    private val startDeleteAction: () -> Unit = { updateProgressBar(true) }
    /**
     * Hides the progress bar first, then has the view model remove the deleted feed.
     */
    private val deleteSuccessHandler: (Any?) -> Unit = { feed: Any? ->
        updateProgressBar(false)
        getViewModel().onFeedDeleted(feed)
    }
    /**
     * Hides the progress shown by startDeleteAction before reporting the error.
     */
    private val deleteFailureHandler: (Int, String?) -> Unit = { errno, errmsg ->
        updateProgressBar(false)
        activity?.let {
            // Runs only while attached to an activity; when detached no error is shown.
            showDeleteError(it, errno, errmsg)
        }
    }

    /**
     * Unlike liveFeedsProvider, this keeps every non-null base feed of any type.
     */
    @Suppress("UNCHECKED_CAST")
    private val videoFeedsProvider: () -> List<BaseFeed> = {
        val list = ArrayList<BaseFeed>()
        getViewModel().getFeeds().forEach {
            it.linearFeed?.baseFeed?.let { feed ->
                list.add(feed)
            }
        }
        list
    }

    private fun updateProgressBar(show: Boolean) {
        // Delete callbacks can arrive after the view is gone; this skips touching the progress bar
        // then.
        if (isViewDestroyed()) return
        if (show) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_linear_feed
    }

    /**
     * Diffs only when a callback exists and the new list has items; a first page with no old list
     * gets a null callback and falls back to the base rendering.
     */
    override fun renderPageList(pageList: PageList<T>) {
        val updateList = pageList.getNewList()
        val callback = createDiffCallback(pageList)
        if (updateList != null && callback != null && !updateList.isEmpty()) {
            getListAdapter().updateList(updateList, callback)
        } else {
            super.renderPageList(pageList)
        }
    }

    /**
     * Returns null when either list is missing, which sends renderPageList to the base rendering.
     */
    open fun createDiffCallback(pageList: PageList<T>): DiffUtil.Callback? {
        val oldList = pageList.getOldList()
        val newList = pageList.getNewList()
        if (oldList != null && newList != null) {
            return BaseFeedCallback(oldList, newList)
        } else {
            return null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        // Stays null if the activity does not implement the interface, making like and voice
        // clicks no-ops.
        if (activity is FeedActivityListener) {
            listener = activity
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after super so the adapter exists; also the point where the footer params
        // first read the recycler view.
        getListAdapter().setListener(createListenerWrapper())
        progressBar = view.findViewById(R.id.progress_bar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the footer bundle and its RecyclerView reference so the next view builds a fresh
        // one.
        footerParams = null
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(VideoAutoPlayController())
    }

    /**
     * Each create*Params call builds new cover params but reuses the same header and footer
     * instances.
     */
    open fun createVoteParams() = LinearFeedImplParams(
            getHeaderParams(), VoteCoverParams(voteResultHandler), getFooterParams())

    open fun createWebParams() = LinearFeedImplParams(
            getHeaderParams(), WebCoverParams(), getFooterParams())

    open fun createVoiceParams() = LinearFeedImplParams(
            getHeaderParams(), VoiceCoverParams(Unit, getVoiceCallback()), getFooterParams())

    open fun createTextParams() = LinearFeedImplParams(
            getHeaderParams(), TextCoverParams(), getFooterParams())

    open fun createImageParams() = LinearFeedImplParams(
            getHeaderParams(), ImageCoverParams(), getFooterParams())

    open fun createReplayParams() = LinearFeedImplParams(
            getHeaderParams(),
            ReplayCoverParams(getStatisticInfo()), getFooterParams())

    open fun createReplayCollectionParams() = ReplayCollectionParams()

    open fun createLiveParams() = LinearFeedImplParams(
            getHeaderParams(), LiveCoverParams(getStatisticInfo(), liveFeedsProvider), getFooterParams())

    @Suppress("UNCHECKED_CAST")
    private val offsetProvider: () -> String? = { getViewModel().offset }

    @Suppress("UNCHECKED_CAST")
    private val hasMoreProvider: () -> Boolean = {
        val result = (getViewModel().getPageListData().value as? PageList<*>)?.hasMore()
        result ?: false
    }

    open fun createVideoParams() = LinearFeedImplParams(
            getHeaderParams(), VideoCoverParams(getPageTag(), getFeedType(), getFeedSource(),
            videoFeedsProvider, offsetProvider, hasMoreProvider), getFooterParams())

    open fun createDeleteParams() = LinearFeedImplParams(
            getHeaderParams(), DeleteCoverParams(), getFooterParams())

    /**
     * When a factory's get() returns null, the safe call skips invoke, so that kind's params are
     * never built and its slot in the wrapper is null.
     */
    open fun createListenerWrapper() = LinearFeedListenerWrapper(
            LinearLiveListenerFactory.get()?.invoke(createLiveParams()),
            LinearReplayListenerFactory.get()?.invoke(createReplayParams()),
            LinearVideoListenerFactory.get()?.invoke(createVideoParams()),
            LinearImageListenerFactory.get()?.invoke(createImageParams()),
            LinearWebListenerFactory.get()?.invoke(createWebParams()),
            LinearDeleteListenerFactory.get()?.invoke(createDeleteParams()),
            LinearReplayCollectionFactory.get()?.invoke(createReplayCollectionParams()),
            LinearVoteFactory.get()?.invoke(createVoteParams()),
            LinearTextFactory.get()?.invoke(createTextParams()),
            LinearVoiceFactory.get()?.invoke(createVoiceParams()))

    /**
     * The failure branch shows no toast while detached.
     */
    private val followResultHandler: (Either<Failure, LinearFollowResult>) -> Unit = {
        it.fold({
            // The elvis to Unit keeps the failure branch's type Unit when the activity is null.
            activity?.let { context ->
                ToastUtils.showToast(context.applicationContext, R.string.follow_failed)
            } ?: Unit
        }, { result ->
            getListAdapter().updateFollowState(result)
        })
    }

    /**
     * Only MsgFailure shows a toast with its message; other failures are silent, and successes
     * update the adapter.
     */
    private val voteResultHandler: (Either<Failure, VoteResult>) -> Unit = {
        it.fold({ failure ->
            activity?.let { context ->
                if (failure is Failure.MsgFailure) {
                    ToastUtils.showToastText(context, failure.message)
                }
            } ?: Unit
        }, { result ->
            getListAdapter().updateVoteResult(result)
        })
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        // Without an activity there are no resources, so null is returned and no decoration is
        // added.
        val resources = activity?.resources
        var itemDecoration: RecyclerView.ItemDecoration? = null
        if (resources != null) {
            val bottom = resources.getDimensionPixelOffset(R.dimen.linear_feed_bottom)
            val left = resources.getDimensionPixelOffset(R.dimen.linear_feed_left)
            val right = resources.getDimensionPixelOffset(R.dimen.linear_feed_right)
            itemDecoration = LinearFeedItemDecoration(bottom, left, right)
        }
        return itemDecoration
    }

}
