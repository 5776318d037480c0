/*
 * Adapts the daily room ranking list, which holds a tip header and rank rows. getDataItemViewType
 * maps each item's subtype to a view type constant, and onCreateDataViewHolder builds the matching
 * holder from that constant. onBindDataViewHolder binds only when the holder kind and the item
 * kind agree. The item list and loading behaviour come from the ListAdapter base.
 */
package com.bralefen.bossclub.rank.rankday

import android.content.Context
import android.view.ViewGroup

import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class ProomRankDayAdapter(
    loadingListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<SealedProomRankDay>(loadingListener, context) {

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder =
        when (viewType) {
            TIP_VIEW -> SealedProomRankDayViewHolder.TipViewHolder.create(parent)
            PROOM_RANK_DAY_VIEW -> SealedProomRankDayViewHolder.ProomRankDayViewHolder.create(parent)
            else -> SealedProomRankDayViewHolder.TipViewHolder.create(parent)
        }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = items[position]
        // A holder paired with an item of the other kind is left unbound and keeps whatever it
        // showed before.
        when (holder) {
            is SealedProomRankDayViewHolder.TipViewHolder -> {
                if (item is SealedProomRankDay.ProomRankDayTip) {
                    holder.bindTip()
                }
            }
            is SealedProomRankDayViewHolder.ProomRankDayViewHolder -> {
                if (item is SealedProomRankDay.ProomRankDay) {
                    holder.bind(item)
                }
            }
        }
    }

    /**
     * The when covers the sealed subtypes without an else, so adding a subtype stops compiling
     * until it gets a view type here.
     */
    override fun getDataItemViewType(position: Int): Int =
        when (items[position]) {
            is SealedProomRankDay.ProomRankDayTip -> TIP_VIEW
            is SealedProomRankDay.ProomRankDay -> PROOM_RANK_DAY_VIEW
        }

    companion object {
        private const val TIP_VIEW = 1
        private const val PROOM_RANK_DAY_VIEW = 2
    }
}
