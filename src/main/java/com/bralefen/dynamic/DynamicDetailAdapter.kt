/*
 * Drives a detail screen's RecyclerView whose rows are the focus feed at position 0, a
 * comment-count title at 1, and top-level comments from 2 on. Two lists are kept in step:
 * displayList holds every row and commentList only the comments, so commentList[i] sits at display
 * row i + 2. bindHeader rebuilds both lists and addData appends later pages. The other methods
 * change one comment or feed in place and refresh its row with a payload code, which
 * onBindViewHolder turns into a partial rebind.
 */
package com.bralefen.dynamic

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.TitleFeed
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.bean.feed.VoteResult
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.voice.LinearVoiceView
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

class DynamicDetailAdapter(loadingListener2: AdapterLoadingView.Listener?, context2: Context?, feedStateManager: LinearFeedStateManager, commentListener: CommentListener, linearFeedListener: DynamicLinearFeedListener) :
RecyclerListViewWrapper.RefreshAdapter<DynamicDetailBean, FeedCommentItemList>(loadingListener2, context2) {
    private var loadingListener2: AdapterLoadingView.Listener? = null

    private var context2: Context? = null

    private val feedStateManager: LinearFeedStateManager

    private val commentListener: CommentListener

    private val linearFeedListener: DynamicLinearFeedListener

    private val listWrapper: RecyclerListViewWrapper<List<FeedCommentItem?>?, List<FeedCommentItem?>?>

    private val recyclerView: RecyclerView

    /**
     * Every row, in adapter order: header feed, title, then comments.
     */
    private val displayList: ArrayList<Any?> = ArrayList()

    /**
     * Top-level comments only, aligned with displayList from index 2.
     */
    private val commentList: ArrayList<FeedCommentItem> = ArrayList()

    /**
     * Shared title row object; its text is rewritten whenever commentCount changes.
     */
    private val titleFeed: TitleFeed = TitleFeed("评论 0")

    private var commentCount = 0

    /**
     * Passed to each comment view when it is bound.
     */
    private var fromTag: String? = null

    init {
        this.loadingListener2 = loadingListener2
        this.context2 = context2
        this.feedStateManager = feedStateManager
        this.commentListener = commentListener
        this.linearFeedListener = linearFeedListener
        // Precondition: the loading listener must be the list wrapper itself, or this cast fails;
        // its RecyclerView is used to scroll to new comments.
        this.listWrapper = loadingListener2 as RecyclerListViewWrapper<List<FeedCommentItem?>?, List<FeedCommentItem?>?>
        this.recyclerView = listWrapper.recyclerView
    }

    private fun filterNewComments(exitingComment: ArrayList<FeedCommentItem>, newComment: List<FeedCommentItem>): List<FeedCommentItem> {

        // Builds a map keyed by comment id so each lookup is constant time; new items whose id is
        // already loaded are dropped, while duplicates inside the new page itself are kept.
        val existingTopCommentIds = exitingComment.asSequence()
                .map { it.comment_id to Unit } //利用Map建立索引
                .toMap()
        val filteredComment = newComment.filter { !existingTopCommentIds.containsKey(it.comment_id) }
        return filteredComment
    }

    fun increaseCommentCount(commentAdd: Int) {
        this.commentCount += commentAdd
        this.titleFeed.title = "评论 ${this.commentCount}"
        // Row 1 is the title row.
        notifyItemChanged(1)
    }

    fun insertComment(item: FeedCommentItem?) {
        if (item == null) {
            return
        }
        //通知评论总数更新
        EventBusManager.getInstance().getEventBus().post(CommentTotalNumberUpdate(1))

        //判断是否是一级评论的回复
        var commentId = item.first_id
        for ((index, value) in commentList.withIndex()) {
            if (!TextUtils.equals(value.comment_id, commentId)) {
                continue
            }
            // The parent's reply count goes up and the reply goes first in its reply list, which
            // is created when absent.
            ++value.total
            var item2 = ((value.comments_second ?: ArrayList()) as ArrayList<FeedCommentItem>)
            item2.add(0, item)
            value.comments_second = item2

            //更新标题栏
            this.notifyItemChanged(1)
            // Payload 0 rebinds only the reply area of the parent comment row.
            this.notifyItemChanged(index + 2, 0)
            return
        }
        //滑动到第一条评论
        recyclerView.scrollToPosition(2)
        commentList.add(0, item)
        // Only inserted into displayList when the header and title rows are there, so the new
        // comment lands at row 2.
        if(displayList.size > 1) {
            displayList.add(2, item)
        }
        notifyDataSetChanged()
    }

    fun toggleFavorite(commentIdStr: String?) {
        // Scans every comment; each one whose id matches has its favorite flag flipped and its
        // count moved by one in the same direction.
        for ((index, value) in commentList.withIndex()) {
            if (!TextUtils.equals(value.comment_id, commentIdStr)) {
                continue
            }
            //mark favorite item.
            if (value.isfavorite) {
                value.isfavorite = false
                --value.favorite
            } else {
                value.isfavorite = true
                ++value.favorite
            }
            //局部刷新点赞状态
            this.notifyItemChanged(index + 2, 1)
        }
    }

    fun removeComment(commentId: String?) {
        if (TextUtils.isEmpty(commentId)) {
            return
        }
        val iterator = commentList.iterator()
        while (true) {
            if (iterator.hasNext()) {
                val next = iterator.next()
                if (!TextUtils.equals(next.comment_id, commentId)) {
                    continue
                }
                // Index is read before removal so the display row (index + 2) can be reported.
                val index = commentList.indexOf(next)
                // Removing a top comment also removes its replies, so a comment with total 3 posts
                // an update of -4.
                val total = next.total + 1
                iterator.remove()
                displayList.remove(next)
                this.notifyItemRangeRemoved(index + 2, 1)
                EventBusManager.getInstance().getEventBus().post(CommentTotalNumberUpdate(-total))
                break
            } else {
                break
            }
        }
    }

    fun getLinearFeedListener(): DynamicLinearFeedListener {
        return linearFeedListener
    }

    fun getDisplayList(): ArrayList<Any?> {
        return displayList
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is examined: 0 replies, 1 favorite, 3 vote, 4 voice cover, 5
            // voice footer.
            when (payloads[0]) {
                0 -> {
                    (holder.itemView as FeedCommentView).bindReplies(displayList[position] as FeedCommentItem)
                }
                1 -> {
                    (holder.itemView as FeedCommentView).updateFavorite(displayList[position] as FeedCommentItem)
                }
                3 -> {
                    val itemView = holder.itemView
                    (itemView as? LinearVoteView)?.let {
                        var feed = displayList[position]
                        // Forwarded feeds are unwrapped so the inner vote is bound.
                        if (feed is ForwardFeed) {
                            feed = feed.realFeed
                        }
                        if (feed is VoteFeed) {
                            it.bindVote(feed)
                        }
                    }
                }
                4 -> {
                    if ((displayList[position] is BaseFocusFeed && holder.itemView is LinearVoiceView)) {
                        (holder.itemView as LinearVoiceView).bindCoverFeed(displayList[position] as BaseFocusFeed)
                    }
                }
                5 -> {
                    if ((displayList[position] is BaseFocusFeed && holder.itemView is LinearVoiceView)) {
                        (holder.itemView as LinearVoiceView).updateFooterFeed(displayList[position] as BaseFocusFeed)
                    }
                }
            }
        }
    }

    fun updateComment(info: CommentDataChange) {
        val currentInfoCommentId = info.commentId
        // indexOfFirst gives -1 when nothing matches, which the range check below skips.
        val index = commentList.indexOfFirst {
            it.comment_id == currentInfoCommentId
        }
        if(index in 0 until commentList.size) {
            if(info.isDeleted) {
                commentList.removeAt(index)
                // Uses the index + 2 alignment to drop the same comment from the display list.
                displayList.removeAt(index + 2)
                notifyItemRemoved(index + 2)
            } else {
                val item = commentList[index]
                // Fields are copied from the event onto the loaded item, then the whole row is
                // rebound.
                item.comments_second = info.commentsSecond
                item.total = info.total
                item.favorite = info.favorite
                item.isfavorite = info.isFavorite
                notifyItemChanged(index + 2)
            }
        }
    }

    fun onVoiceFeedChanged(baseVoiceFeed: BaseFocusFeed) {
        val count = dataCount
        // Checks every row whose relateid matches the changed feed; for a forwarded row the
        // realFeed of the passed feed is checked instead.
        for (index in 0 until count) {
            var obj = displayList[index]
            if (obj !is BaseFeed) {
                continue
            }
            if (!TextUtils.equals(baseVoiceFeed.relateid, obj.relateid)) {
                continue
            }
            var voiceFeed: BaseFocusFeed? = baseVoiceFeed
            if (obj is ForwardFeed) {
                voiceFeed = voiceFeed?.realFeed
            }
            if (voiceFeed is VoiceFeed) {
                //状态为3时局部刷新底部，否则刷新封面
                if (voiceFeed.voiceList[0].changeState == 3) {
                    notifyItemChanged(index, 5)
                } else {
                    notifyItemChanged(index, 4)
                }
            }
        }
    }

    fun applyVoteResult(voteResult: VoteResult) {
        val count = dataCount
        // Stops at the first row whose relateid equals the vote id.
        for (idx in 0 until count) {
            var feed = displayList[idx]
            if (feed !is BaseFeed) {
                continue
            }
            if (!TextUtils.equals(voteResult.voteid, feed.relateid)) {
                continue
            }
            if (feed is ForwardFeed) {
                feed = feed.realFeed
            }
            // The matched feed, after unwrapping a forward, is cast to VoteFeed; results replace
            // its options and voter count and voting is turned off.
            val voteFeed = feed as VoteFeed
            voteFeed.options = voteResult.options
            voteFeed.people = voteResult.people
            voteFeed.canvote = false
            notifyItemChanged(idx, 3)
            return
        }
    }

    override fun addData(data: FeedCommentItemList?) {
        if (data == null) {
            return
        }
        //append comment data
        val newTopComments = data.comments_first ?: return

        val filteredComment = filterNewComments(commentList, newTopComments)

        //display list
        val oldSize = displayList.size
        // New comments go to the end of both lists; with 10 rows and 3 new comments, rows 10 to 12
        // are reported inserted, and nothing is reported when all were duplicates.
        displayList.addAll(filteredComment as Collection<Any?>)
        commentList.addAll(filteredComment)
        val newSize = displayList.size
        val deltaSize = newSize - oldSize

        if (deltaSize > 0) {
            this.notifyItemRangeInserted(oldSize, deltaSize)
        }
    }


    override fun bindHeader(data: DynamicDetailBean?) {
        if (data == null) {
            return
        }
        // A missing bean or focus feed leaves the current rows untouched.
        val focus = data.focusBean ?: return
        commentCount = data.total
        titleFeed.title = "评论 $commentCount"
        //update data
        displayList.clear()
        commentList.clear()

        //set view type data
        displayList.add(focus)
        displayList.add(titleFeed)

        data.commentItems?.let {
            displayList.addAll(it)
            commentList.addAll(it)
        }


        this.notifyDataSetChanged()

        //把动态数据交给LinearFeedListener
        linearFeedListener.onFocusFeedBound(focus)
    }

    fun setFromTag(fromTag: String?) {
        this.fromTag = fromTag
    }

    override fun onDataChanged(bean: Any?) {
        super.onDataChanged(bean)

        // child display list.
        displayList.clear()
    }

    override fun getDataCount(): Int {
        return displayList.size
    }

    override fun getDataViewType(index: Int): Int {
        var viewType = 0
        when(val item = displayList[index]) {
            //1.Feed
            is BaseFeed -> {
                viewType = AdapterUtils.getViewType(item)
                if(item is ForwardFeed) {
                    //转发动态加上标记位
                    viewType = viewType or 0xff00000
                }
            }
            //2.CommentView
            is FeedCommentItem -> {
                // -10 marks a comment row and is matched in createDataViewHolder.
                viewType = -10
            }
            //3.其他
            else -> {
                viewType = 7
            }
        }
        return viewType
    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        val itemView = holder?.itemView
        val itemObj = displayList[position]
        val viewType = getDataViewType(position)

        // Items that are neither feeds nor comments are not bound.
        when(itemObj) {
            is BaseFeed -> when(viewType) {
                -2 -> (itemView as LinearTitleView).setText((itemObj as TitleFeed).title)
                0 -> {
                    itemView?.let {
                        it.setOnClickListener {  v ->
                            linearFeedListener.onFeedClick(displayList[position] as BaseFocusFeed, v)
                        }
                    }
                    (itemView as FeedGridView).bindFeed(itemObj as BaseFocusFeed ?)
                }
                else -> {
                    // Per-position state from the state manager is passed along when AdapterUtils
                    // binds the feed.
                    val state = feedStateManager.getState(position)
                    AdapterUtils.bindFeedViewHolder(itemObj, holder, position, state, LinearShowConfig.DETAIL)
                }
            }
            is FeedCommentItem -> {
                (itemView as FeedCommentView).setOnFeedCommentReplyClickListener(commentListener)
                // Precondition: the adapter's context must be an Activity, or this cast fails.
                itemView.updateView(context2 as Activity, itemObj, fromTag)
                itemView.setOnFeedCommentClickListener(commentListener)
            }
        }
    }

    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        val itemView: View?
        var tmpType = viewType
        when(tmpType) {
            0 -> {
                itemView = FeedGridView(context).apply {
                    setInDetail(true)
                }
            }
            -10 -> {
                itemView = FeedCommentView(parent?.context, 0)
            }
            -2 -> {
                itemView = LinearTitleView(context)
            }
            else -> {
                //转发动态去掉标记位
                if (tmpType >= 0xff00000) {
                    tmpType -= 0xff00000
                }
                return AdapterUtils.onCreateDataViewHolder(context, parent, tmpType, linearFeedListener)
            }
        }
        return FeedViewHolder(itemView)
    }
}
