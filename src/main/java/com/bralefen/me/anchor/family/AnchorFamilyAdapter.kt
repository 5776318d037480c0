/*
 * Feeds SealedAnchorFamily entries into the shared ListAdapter, maps each entry kind to a view
 * type, and creates and binds the matching holder. Agent holders get the listener passed to the
 * constructor, so their confirm callbacks reach whoever built the adapter.
 */
package com.bralefen.me.anchor.family

import android.content.Context
import android.view.ViewGroup
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class AnchorFamilyAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<SealedAnchorFamily>(loadingClickListener, context) {

    interface Listener : SealedAnchorFamilyViewHolder.AgentViewHolder.Listener

    init {
        // Set in init, so load-more is already off before any data is bound.
        isLoadMoreEnabled = false
    }

    // Only agent entries are shown in this list
    override fun setData(list: List<SealedAnchorFamily>?) {
        // A null list is passed on as null. A list holding a Tips, a Family and two Agent entries
        // reaches the base adapter as just the two Agent entries, in their original order.
        super.setData(list?.filterIsInstance<SealedAnchorFamily.Agent>())
    }

    override fun getDataItemViewType(position: Int): Int = when (items[position]) {
        is SealedAnchorFamily.Tips -> 1
        is SealedAnchorFamily.Family -> 2
        is SealedAnchorFamily.Agent -> 3
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = items[position]
        when {
            // Each branch checks both item and holder, so a mismatched pair is skipped instead of
            // failing a cast. Tip holders have nothing to bind.
            item is SealedAnchorFamily.Tips && holder is SealedAnchorFamilyViewHolder.TipViewHolder -> {}
            item is SealedAnchorFamily.Family && holder is SealedAnchorFamilyViewHolder.FamilyViewHolder -> {
                holder.bind(item)
            }
            item is SealedAnchorFamily.Agent && holder is SealedAnchorFamilyViewHolder.AgentViewHolder -> {
                holder.bind(item)
            }
        }
    }

    /**
     * Type numbers must match getDataItemViewType: 1 Tips, 2 Family, 3 Agent. An unknown type
     * falls back to a tip holder instead of throwing.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder = when (viewType) {
        1 -> SealedAnchorFamilyViewHolder.TipViewHolder.create(parent)
        2 -> SealedAnchorFamilyViewHolder.FamilyViewHolder.create(parent)
        3 -> SealedAnchorFamilyViewHolder.AgentViewHolder.create(parent, listener)
        else -> SealedAnchorFamilyViewHolder.TipViewHolder.create(parent)
    }

}
