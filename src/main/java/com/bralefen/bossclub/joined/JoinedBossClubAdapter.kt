/*
 * Shows a list of JoinedBossClub items as JoinedClubViewHolder rows on top of the shared
 * ListAdapter, which holds the item list. The view type FEED_ITEM links creation to
 * JoinedClubViewHolder.create and binding to the holder's bind. Every bound holder is given the
 * adapter's one Listener. Load-more is switched off when the adapter is built.
 */
package com.bralefen.bossclub.joined

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

/**
 * Adapter for the joined-club list; every feed item must be a JoinedBossClub, other JoinedItem
 * types fail in getDataItemViewType.
 */
class JoinedBossClubAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<JoinedItem>(loadingClickListener, context) {

    init {
        setLoadMoreEnabled(false)
    }

    override fun getDataItemViewType(position: Int): Int {
        return when (getItems()[position]) {
            is JoinedBossClub -> FEED_ITEM
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = getItems()[position]
        when {
            holder is JoinedClubViewHolder && item is JoinedBossClub -> {
                // The listener is set again on every bind because holders are recycled across
                // positions.
                holder.listener = listener
                holder.bind(item)
            }
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            FEED_ITEM -> JoinedClubViewHolder.create(parent)
            else -> FeedViewHolder(TextView(parent.context))
        }
    }

    interface Listener : JoinedClubViewHolder.Listener

    companion object {

        private const val FEED_ITEM = 1
    }
}
