/*
 * Shows a dynamic's detail as one list: the focus feed at position 0, a comment-count title row at
 * position 1, and top-level comments from position 2 on. Two lists are kept side by side.
 * displayList backs every row, while commentList holds only the comments, so comment index i sits
 * at display position i + 2. onRefreshData rebuilds both lists, onLoadMoreData appends unseen
 * comments, and the add, remove, toggle and update methods edit both lists before notifying. Small
 * changes are sent as payloads (0 for replies, 1 for favorite, 3 for vote), which the
 * three-argument onBindViewHolder uses to rebind only that part of the row.
 */
package com.ixvavan.kuaiya.dynamic

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.TitleFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.bean.feed.VoteResult
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.AdapterUtils
import com.bralefen.main.feed.linear.LinearTitleView
import com.bralefen.main.feed.stagged.component.FeedGridView
import com.bralefen.manager.EventBusManager
import com.bralefen.video.view.CommentListener
import com.bralefen.video.view.FeedCommentView
import com.bralefen.video.widget.CommentDataChange
import com.bralefen.video.widget.CommentTotalNumberUpdate

class DynamicDetailAdapter(
    loadingClickListener: AdapterLoadingView.Listener?,
    context: Context?, private val feedStateManager: LinearFeedStateManager,
    private val commentListener: CommentListener,
    val linearFeedListener: DynamicLinearFeedListener
) : RecyclerListViewWrapper.RefreshAdapter<DynamicDetailBean, FeedCommentItemList>(
    loadingClickListener, context
) {
    /**
     * Passed to every comment view in setData along with the comment.
     */
    var commentSourceId: String? = null
    /**
     * Count shown in the title row; it is set from the bean on refresh and shifted by
     * addCommentCount.
     */
    private var commentCount: Int = 0
    private var loadingListener: AdapterLoadingView.Listener? = null
    private val context: Context?
    private val recyclerView: RecyclerView
    private val listWrapper: RecyclerListViewWrapper<List<FeedCommentItem>, List<FeedCommentItem>>
    val displayList = ArrayList<Any>()
    /**
     * One instance is reused across refreshes, so renaming it and notifying position 1 updates the
     * title row.
     */
    private var titleFeed: TitleFeed = TitleFeed("评论 0")
    /**
     * Holds comments only, in display order, and must stay aligned with displayList from position
     * 2 on.
     */
    private var commentList: ArrayList<FeedCommentItem> = ArrayList()

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        return when (viewType) {
            0 -> {
                val gridView = FeedGridView(mContext)
                gridView.setDetailMode(true)
                return FeedViewHolder(gridView)
            }
            // Forwarded feeds carry a high flag on top of their base view type
            in 0xff00000..Int.MAX_VALUE -> AdapterUtils.onCreateDataViewHolder(
                mContext,
                parent,
                viewType - 0xff00000,
                linearFeedListener
            )
            -10 -> {
                val commentView = FeedCommentView(parent?.context, 0)
                FeedViewHolder(commentView)
            }
            -2 -> {
                val titleView = LinearTitleView(mContext)
                return FeedViewHolder(titleView)
            }
            else -> AdapterUtils.onCreateDataViewHolder(mContext, parent, viewType, linearFeedListener)
        }
    }

    /**
     * Adds a signed delta, so a count of 5 with count -1 becomes 4, then rewrites the title row at
     * position 1.
     */
    fun addCommentCount(count: Int) {
        commentCount += count
        titleFeed.title = "评论 $commentCount"
        notifyItemChanged(1)
    }

    init {
        this.loadingListener = loadingClickListener
        this.context = context
        // The loading listener must be this adapter's list wrapper, or the cast throws; the
        // generic arguments are not checked at runtime.
        listWrapper =
            loadingListener as RecyclerListViewWrapper<List<FeedCommentItem>, List<FeedCommentItem>>
        recyclerView = listWrapper.getRecyclerView()
    }

    override fun getDataItemCount(): Int {
        return displayList.size
    }

    // Comment rows start after the focus feed and the title row, hence the offset of 2
    fun toggleFavorite(id: String?) {
        // Every comment with this id is toggled, not just the first. A favorited comment loses one
        // favorite and an unfavorited one gains one.
        commentList.forEachIndexed { index, feedCommentItem ->
            if (!TextUtils.equals(feedCommentItem.comment_id, id)) return@forEachIndexed
            if (feedCommentItem.isfavorite) {
                feedCommentItem.isfavorite = false
                feedCommentItem.favorite -= 1
            } else {
                feedCommentItem.isfavorite = true
                feedCommentItem.favorite += 1
            }
            // Payload 1 makes the partial bind call updateFavorite only.
            notifyItemChanged(index + 2, 1)
        }
    }

    fun removeComment(id: String?) {
        if (TextUtils.isEmpty(id)) return

        val iterator = commentList.iterator()
        while (iterator.hasNext()) {
            val feedCommentItem = iterator.next()
            if (!TextUtils.equals(feedCommentItem.comment_id, id)) continue
            // The position is read before removal because it gives the display offset of the row
            // being removed.
            val position = commentList.indexOf(feedCommentItem)
            // Counts the comment plus its replies, so a comment with total 3 lowers the posted
            // total by 4.
            val count = feedCommentItem.total + 1
            iterator.remove()
            displayList.remove(feedCommentItem)
            notifyItemRangeRemoved(position + 2, 1)
            EventBusManager.getInstance().getBus().post(CommentTotalNumberUpdate(-count))
            break
        }
    }


    override fun onRefreshData(bean: DynamicDetailBean?) {
        // A null bean, or a bean with no focus feed, leaves the list untouched.
        val focusBean = bean?.focusBean ?: return
        commentCount = bean.total

        titleFeed.title = "评论 ${commentCount}"
        // Both lists are rebuilt from scratch, with the focus feed and title first, to keep the
        // offset of 2.
        displayList.clear()
        commentList.clear()
        displayList.add(focusBean)
        displayList.add(titleFeed)

        val comments = bean.commentItems
        if (comments != null) {
            displayList.addAll(comments)
            commentList.addAll(comments)
        }
        notifyDataSetChanged()
        linearFeedListener.onFocusFeedBound(focusBean)
    }

    override fun onLoadMoreData(list: FeedCommentItemList?) {
        val newData = list?.comments_first ?: return
        // Comments that are already shown are dropped by id, so overlapping pages do not duplicate
        // rows.
        val temp = filterNewComments(commentList, newData)
        val startIndex = displayList.size
        displayList.addAll(temp)
        commentList.addAll(temp)
        // For example, with 12 rows and 5 loaded comments of which 2 are already shown, 3 rows are
        // inserted from position 12.
        val size = displayList.size - startIndex
        if (size > 0) {
            notifyItemRangeInserted(startIndex, size)
        }
    }

    override fun onBindItemViewHolder(holder: FeedViewHolder?, position: Int) {
        val itemView = holder?.itemView
        val feed = displayList[position]
        val viewType = getDataItemViewType(position)
        if (feed is BaseFeed) {
            when (viewType) {
                0 -> {
                    // The click handler reads displayList at click time, using the position
                    // captured at bind time.
                    itemView?.setOnClickListener {
                        linearFeedListener.onFeedClick(displayList[position] as BaseFocusFeed, itemView)
                    }
                    (itemView as FeedGridView).bindFeed(feed as BaseFocusFeed)
                }
                -2 -> {
                    (itemView as LinearTitleView).setText((feed as TitleFeed).title)
                }
                else -> {
                    // Other feed types get their state by position from the shared state manager
                    // and are bound in the detail layout.
                    val feedState = feedStateManager.getState(position)
                    AdapterUtils.onBindDataViewHolder(
                        feed,
                        holder,
                        position,
                        feedState,
                        LinearShowConfig.DETAIL
                    )
                }
            }
        } else if (feed is FeedCommentItem) {
            (itemView as FeedCommentView).let {
                // commentListener must implement both FeedCommentView listener interfaces and
                // context must be an Activity, or these casts throw.
                it.setOnFeedCommentReplyClickListener(commentListener as FeedCommentView.OnFeedCommentReplyClickListener)
                it.setData(context as Activity, feed, commentSourceId)
                it.setOnFeedCommentClickListener(commentListener as FeedCommentView.OnFeedCommentClickListener)
            }
        }
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int, payloads: List<Any?>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        // Only the first payload is read. Values other than 0, 1 and 3 leave the row unchanged.
        when (payloads[0]) {
            0 -> {
                holder.itemView.let {
                    (it as FeedCommentView).updateReplies(displayList[position] as FeedCommentItem)
                }
            }

            1 -> {
                holder.itemView.let {
                    (it as FeedCommentView).updateFavorite(displayList[position] as FeedCommentItem)
                }
            }

            3 -> {
                holder.itemView.let {
                    if (it is LinearVoteView) {
                        var feed = displayList[position]
                        // A forwarded vote is unwrapped to the feed it carries before binding.
                        if (feed is ForwardFeed) {
                            feed = feed.realFeed
                        }
                        if (feed is VoteFeed) {
                            it.bindVote(feed)
                        }
                    }
                }
            }
        }
    }


    override fun getDataItemViewType(position: Int): Int {
        val item = displayList[position]
        if (item is BaseFeed) {
            val viewType = AdapterUtils.getViewType(item)
            // Forwarded feeds get the high flag: base type 5 becomes 0xff00005, and
            // onCreateItemViewHolder subtracts the flag to build a type-5 holder.
            return if (item is ForwardFeed) viewType or 0xff00000 else viewType
        }
        if (item is FeedCommentItem) {
            return -10
        }
        // Any item that is neither a feed nor a comment gets type 7.
        return 7
    }

    override fun reset(data: Any?) {
        super.reset(data)
        displayList.clear()
        commentList.clear()
    }

    fun addComment(item: FeedCommentItem?) {
        item ?: return

        // Posted for every new comment, reply or not, before the lists change.
        EventBusManager.getInstance().getBus().post(CommentTotalNumberUpdate(1))
        commentList.forEachIndexed { index, feedCommentItem ->
            if (TextUtils.equals(feedCommentItem.comment_id, item.first_id)) {
                feedCommentItem.apply {
                    total++
                    val children = comments_second ?: ArrayList()
                    children.add(0, item)
                    comments_second = children
                    notifyItemChanged(1)
                }
                // Payload 0 makes the partial bind refresh only the replies.
                notifyItemChanged(index + 2, 0)
                return
            }
        }

        // No parent matched, so the item is a new top-level comment placed first.
        recyclerView.scrollToPosition(2)
        commentList.add(0, item)
        displayList.let {
            // The comment is inserted at position 2 only when the focus feed and title row exist;
            // otherwise only commentList gets it.
            if (it.size > 1) {
                it.add(2, item)
            }
        }
        notifyDataSetChanged()
    }

    fun updateComment(info: CommentDataChange) {
        val id = info.getCommentId()
        // An unknown id gives -1, which is outside the indices, so the update is ignored.
        val index = commentList.indexOfFirst { it.comment_id == id }
        if (index !in commentList.indices) return

        if (info.isDeleted()) {
            commentList.removeAt(index)
            displayList.removeAt(index + 2)

            notifyItemRemoved(index + 2)
        } else {
            // Fields are copied from the event, and then the row is fully rebound without a
            // payload.
            commentList[index].apply {
                comments_second = info.getCommentsSecond()
                total = info.getTotal()
                favorite = info.getFavorite()
                isfavorite = info.isFavorite()

                notifyItemChanged(index + 2)
            }
        }
    }

    fun updateVote(voteResult: VoteResult) {
        for (i in 0 until getDataItemCount()) {
            val item = displayList[i]
            // The vote is matched by the feed's relateid, and only the first match is updated.
            if (item is BaseFeed && TextUtils.equals(voteResult.voteid, item.relateid)) {
                var feed: BaseFeed = item
                if (feed is ForwardFeed) {
                    feed = feed.realFeed
                }
                (feed as VoteFeed).apply {
                    options = voteResult.options
                    people = voteResult.people
                    canvote = false
                }
                // Payload 3 rebinds just the vote view.
                notifyItemChanged(i, 3)
                break
            }
        }

    }

    private fun filterNewComments(
        existing: ArrayList<FeedCommentItem>,
        data: List<FeedCommentItem>
    ): List<FeedCommentItem> {
        // Only ids from existing are checked, so duplicates within data itself are all kept.
        val existingIds = existing.map { it.comment_id }.toSet()
        return data.filter { !existingIds.contains(it.comment_id) }
    }

    companion object
}
