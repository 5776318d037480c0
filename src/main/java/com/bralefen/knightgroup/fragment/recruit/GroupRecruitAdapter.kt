/*
 * Supplies the recruit feed's rows. Every data position reports view type 1, and any type creates
 * the same recruit view holder. On bind, the shared click listener is attached before the item is
 * bound.
 */
package com.bralefen.knightgroup.fragment.recruit

import android.content.Context
import android.view.ViewGroup

import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class GroupRecruitAdapter(
    loadingListener: AdapterLoadingView.Listener,
    context: Context,
    private val listener: SealedGroupRecruitViewHolder.GroupRecruitViewHolder.Listener
) : ListAdapter<SealedGroupRecruit>(loadingListener, context) {

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = items[position]
        // Binding happens only when both the holder and the item have the recruit types; any other
        // pairing leaves the holder untouched.
        if (holder is SealedGroupRecruitViewHolder.GroupRecruitViewHolder && item is SealedGroupRecruit.GroupRecruitItem) {
            holder.listener = listener
            holder.bind(item)
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            1 -> SealedGroupRecruitViewHolder.GroupRecruitViewHolder.create(parent)
            else -> {
                SealedGroupRecruitViewHolder.GroupRecruitViewHolder.create(parent)
            }
        }
    }

    override fun getDataItemViewType(position: Int): Int {
        return 1
    }

}
