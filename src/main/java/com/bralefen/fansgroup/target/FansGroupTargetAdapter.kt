/*
 * Maps each FansGroupTargetItem subtype to a view-type constant, uses that constant to create the
 * matching holder, then hands each item to its holder's bind. Only task holders receive the
 * listener, so task clicks travel back to whoever built the adapter.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class FansGroupTargetAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
): ListAdapter<FansGroupTargetItem>(loadingClickListener,context) {

    /** 目标-任务点击*/
    interface Listener : TargetTaskViewHolder.Listener {

    }

    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_GIFT_TASK = 2
        private const val TYPE_DESC = 3
    }

    init {
        // The base adapter's load-more row is switched off for this list.
        setLoadMoreEnabled(false)
    }


    override fun getDataItemViewType(position: Int): Int {
        val item = items[position]
        // No else branch is needed because FansGroupTargetItem is sealed. A new subtype won't
        // compile until it is given a view type here.
        return when (item) {
            is FansGroupTargetTitle -> TYPE_TITLE
            is FansGroupTask -> TYPE_GIFT_TASK
            is FansGroupTargetDesc -> TYPE_DESC
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item: FansGroupTargetItem = items[position]

        // Both holder and item are type-checked, so a mismatched pair is left unbound rather than
        // failing a cast.
        if (holder is TargetTitleViewHolder && item is FansGroupTargetTitle) {

            holder.bind(item)

        } else if (holder is TargetTaskViewHolder && item is FansGroupTask){

            holder.bind(item)

        } else if (holder is TargetDescViewHolder && item is FansGroupTargetDesc) {

            holder.bind(item)

        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        // Any view type other than the three constants gets a bare TextView holder, which binding
        // never matches.
        return when (viewType) {
            TYPE_TITLE -> TargetTitleViewHolder.create(parent)

            TYPE_GIFT_TASK -> TargetTaskViewHolder.create(parent, listener)

            TYPE_DESC -> TargetDescViewHolder.create(parent)

            else -> FeedViewHolder(TextView(parent.context))

        }
    }

}
