/*
 * Turns items that may carry a linear feed into feed item views. View types, holder creation and
 * full binds go through FeedsAdapterUtils, with overridable default hooks used when an item has no
 * linear feed or the utility returns no holder. Outside events (follow success, voice state
 * change, vote result) find matching items by relateid or vote id, change the feed where needed
 * and call notifyItemChanged with a payload object. The payload overload of onBindViewHolder then
 * sends each payload to a handler that refreshes only part of the view. On recycling, the view's
 * state is copied back onto the item's linear feed, so the next full bind passes it to
 * bindFocusFeed.
 */
package com.bralefen.feeds

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.bean.feed.VoteResult
import com.bralefen.feeds.mvvm.LinearFollowResult
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.utils.LivingLog

open class LinearFeedAdapter<T : IGetFeed>(loadingClickListener: AdapterLoadingView.Listener, context: Context) :
    ListAdapter<T>(loadingClickListener, context) {

    /**
     * Handed to each holder that FeedsAdapterUtils creates, so holders created before setListener
     * is called get whatever value the field held at that moment.
     */
    private var listener: LinearFeedListenerWrapper? = null
    override fun getDataItemViewType(position: Int): Int {
        val iGetFeed = (getItems()[position])
        // Items with a linear feed get a type derived from their baseFeed; items without one fall
        // through to getDefaultViewType.
        return iGetFeed.getLinearFeed()?.let { FeedsAdapterUtils.getViewType(it.baseFeed) }
            ?: getDefaultViewType(iGetFeed)
    }

    /**
     * View type used for items that carry no linear feed.
     */
    open fun getDefaultViewType(iGetFeed: T): Int {
        return 7
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val feedItem = getItems()[position].getLinearFeed()
        feedItem?.let {
            // A linear feed bound to a holder that is not a LinearFeedsViewHolder, such as one
            // built by onCreateDefaultViewHolder, is sent to bindDefaultViewHolder just like an
            // item with no linear feed.
            if (holder is FeedsAdapterUtils.LinearFeedsViewHolder) {
                FeedsAdapterUtils.bindFocusFeed(it.feed, holder, position, it.feedState, it.showConfig)
            } else bindDefaultViewHolder(holder, position)
        } ?: bindDefaultViewHolder(holder, position)
    }

    open fun bindDefaultViewHolder(holder: FeedViewHolder, position: Int) {

    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        // When the utility returns null for this view type, the subclass hook builds the holder
        // instead.
        return FeedsAdapterUtils.createViewHolder(parent.context, parent, viewType, listener)
            ?: onCreateDefaultViewHolder(parent, viewType)
    }

    open fun onCreateDefaultViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val view: View
        val inflater = LayoutInflater.from(parent.context)
        view = inflater.inflate(R.layout.item_linear_feed_default, parent, false)

        return FeedViewHolder(view)
    }

    fun updateList(newList: List<T>, callback: DiffUtil.Callback) {
        // Items are replaced before the diff runs, so the callback must hold the old list itself,
        // and positions bound during dispatch read the new list.
        setItems(newList)
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(this)
    }

    fun updateFollowState(followResult: LinearFollowResult) {
        // A null relateid on the result ends the update without notifying anything.
        val relateid = (followResult.feed as BaseFeed).relateid ?: return
        val index = getItems().indexOfFirst {
            it.getLinearFeed()?.baseFeed?.relateid == relateid
        }.takeIf { it > -1 }
        index?.let {
            val baseFeed = getItems()[it].getLinearFeed()?.baseFeed
            if (baseFeed is BaseFocusFeed)
                baseFeed.author?.followed = true
            // The payload makes processPayload play the follow animation instead of a full rebind.
            notifyItemChanged(it, FollowSuccessPayLoad)
        }
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        val adapterPosition = holder.adapterPosition
        // A recycled holder whose position is -1 or beyond the current list has its view state
        // dropped.
        if (adapterPosition < 0 || getItems().size <= adapterPosition) return
        saveFeedState(adapterPosition, holder)
    }

    /**
     * Stores the current state of the item view on the feed at the given position.
     */
    private fun saveFeedState(position: Int, holder: FeedViewHolder) {
        // Only item views implementing FocusFeedUpdateInterface supply state; a null state leaves
        // the stored feedState unchanged.
        val state = (holder.itemView as? FocusFeedUpdateInterface)?.getFeedState()
        state?.let {
            getItems()[position].getLinearFeed()?.feedState = it
        }
    }


    override fun onBindViewHolder(holder: FeedViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind; otherwise each payload is applied in order and
        // no full bind happens.
        if (payloads.isEmpty()) onBindViewHolder(
            holder,
            position
        ) else payloads.forEach { processPayload(holder, position, it) }
    }

    private fun processPayload(holder: FeedViewHolder, position: Int, it: Any) {
        LivingLog.logInfo("LinearFeedAdapter", "processPayLoad() called with: holder = $holder, position = $position, it = $it")
        // Payload objects of any other type are logged and ignored.
        when (it) {
            is FollowSuccessPayLoad -> {
                handleFollowPayload(holder, position)
            }
            is VoteResultPayLoad -> {
                handleVoteResultPayload(holder, position)
            }
            is VoicePayLoad -> {
                handleVoicePayload(holder, position)
            }
            is VoicePraisePayLoad -> {
                handleVoicePraisePayload(holder, position)
            }
        }
    }

    private fun handleVoicePraisePayload(holder: FeedViewHolder, position: Int) {
        val itemView = holder.itemView
        val voiceView: LinearVoiceView? = if (itemView is LinearVoiceView) itemView else null
        voiceView?.updateFooterFeed(getItems()[position].getLinearFeed()?.baseFeed as BaseFocusFeed?)
    }

    private fun handleVoicePayload(holder: FeedViewHolder, position: Int) {
        val itemView = holder.itemView
        val voiceView: LinearVoiceView? = if (itemView is LinearVoiceView) itemView else null
        voiceView?.bindCoverFeed(getItems()[position].getLinearFeed()?.baseFeed as BaseFocusFeed?)
    }

    private fun handleVoteResultPayload(holder: FeedViewHolder, position: Int) {
        val feed =
            itemsOf(this)[position].getLinearFeed()?.baseFeed?.let { it as? ForwardFeed }?.realFeed ?: this.getItems()[position]
                .getLinearFeed()?.baseFeed
        val voteFeed = feed as? VoteFeed
        voteFeed?.let {
            val itemView = holder.itemView
            val view: LinearVoteView? = if (itemView is LinearVoteView) itemView else null
            view?.bindVote(it)
        }
    }

    private fun handleFollowPayload(holder: FeedViewHolder, position: Int) {
        val linearFeedsView: FeedsAdapterUtils.LinearFeedsViewHolder? =
            if (holder is FeedsAdapterUtils.LinearFeedsViewHolder) holder else null
        linearFeedsView?.playFollowAnim()
    }

    fun updateVoiceState(baseVoiceFeed: BaseFocusFeed) {
        val voices = (baseVoiceFeed.realFeed as? VoiceFeed)?.voiceList
        // Only the first voice's changeState picks the payload: 3 gives VoicePraisePayLoad (footer
        // refresh), any other value VoicePayLoad (cover rebind). Every item with the same relateid
        // is notified, not just the first.
        if (voices != null && voices.size > 0) {
            val changeState = voices[0].changeState
            val count = getDataCount()
            for (index in 0 until count) {
                val feed = this.getItems()[index]
                if (TextUtils.equals(baseVoiceFeed.relateid, feed.getLinearFeed()?.baseFeed?.relateid)) {
                    notifyItemChanged(index, if (changeState == 3) VoicePraisePayLoad else VoicePayLoad)
                }
            }
        }
    }

    fun updateVoteResult(voteResult: VoteResult) {
        getItems().forEachIndexed { index, item ->
            val currentItemFeed = item.getLinearFeed()?.baseFeed
            // Matching on either the item's relateid or its realFeed's relateid refreshes both the
            // vote post and any focus feed wrapping it.
            val matched = currentItemFeed?.relateid == voteResult.voteid ||
                    (currentItemFeed as? BaseFocusFeed)?.realFeed?.relateid == voteResult.voteid
            if (matched) {
                val feed =
                    itemsOf(this)[index].getLinearFeed()?.baseFeed?.let { it as? ForwardFeed }?.realFeed?.let {
                        if (it is VoteFeed) it else null
                    } ?: this.getItems()[index].getLinearFeed()
                        ?.baseFeed?.let { it as? VoteFeed }
                // The vote feed is changed in place so later full binds show the results; canvote
                // is cleared, and the notify below runs even when no VoteFeed was found.
                feed?.apply {
                    this.options = voteResult.options
                    this.people = voteResult.people
                    this.canvote = false
                }
                notifyItemChanged(index, VoteResultPayLoad)
            }
        }

    }

    fun setListener(listener: LinearFeedListenerWrapper?) {
        this.listener = listener
    }

    companion object {

        /**
         * Returns the same list as getItems(), exposed as a static method for Java callers.
         */
        @JvmStatic
        fun <T : IGetFeed> itemsOf(adapter: LinearFeedAdapter<T>) = adapter.getItems()

    }
}
