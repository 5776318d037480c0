/*
 * Turns each list item into one of two row kinds, a tip row or a ranked room row, using a numeric
 * view type. getDataItemViewType gives 1 for the tip and 2 for a room. onCreateDataViewHolder
 * builds the matching holder from that number, and onBindDataViewHolder fills a holder only when
 * its kind matches the item's.
 */
package com.bralefen.bossclub.rank.rankmonth

import android.content.Context
import android.view.ViewGroup
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class ProomRankMonthAdapter(
    loadingListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<SealedProomRankMonth>(loadingListener, context) {

    override fun getDataItemViewType(position: Int): Int {
        // This when has no else branch, so it compiles only because these two cases cover every
        // subtype of SealedProomRankMonth.
        return when (items[position]) {
            is SealedProomRankMonth.ProomRankMonthTip -> 1
            is SealedProomRankMonth.ProomRankMonth -> 2
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = items[position]

        // If the holder and item kinds ever disagree, neither branch runs and the row keeps
        // whatever it last showed.
        if (holder is SealedProomRankMonthViewHolder.TipViewHolder && item is SealedProomRankMonth.ProomRankMonthTip) {
            holder.showTip()
        } else if (holder is SealedProomRankMonthViewHolder.ProomRankMonthViewHolder && item is SealedProomRankMonth.ProomRankMonth) {
            holder.bind(item)
        }

    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            1 -> {
                SealedProomRankMonthViewHolder.TipViewHolder.create(
                    parent
                )
            }
            2 -> {
                SealedProomRankMonthViewHolder.ProomRankMonthViewHolder.create(
                    parent
                )
            }
            else -> {
                SealedProomRankMonthViewHolder.TipViewHolder.create(
                    parent
                )
            }
        }
    }
}
