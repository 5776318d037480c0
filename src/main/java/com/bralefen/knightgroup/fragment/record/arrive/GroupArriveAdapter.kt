/*
 * Adapts arrive records to list rows. Every item is reported as view type 1, and every view type
 * creates a GroupArriveViewHolder. Binding then pairs that holder with its record.
 */
package com.bralefen.knightgroup.fragment.record.arrive

import android.content.Context
import android.view.ViewGroup
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

/*促团适配器*/
class GroupArriveAdapter(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<SealedGroupArrive>(loadingClickListener, context) {
    override fun getDataItemViewType(position: Int): Int {
        // The when is exhaustive over SealedGroupArrive, so a new subclass must be given a view
        // type here before the code compiles.
        return when (items[position]) {
            is SealedGroupArrive.GroupArrive -> 1
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = items[position]
        // Any other pairing of holder and item throws at bind time instead of showing a wrong row.
        when {
            holder is SealedGroupArriveViewHolder.GroupArriveViewHolder && item is SealedGroupArrive.GroupArrive -> {
                holder.bind(item)
            }
            else -> throw RuntimeException("can not bind holder:$holder,item:$item")
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            1 -> SealedGroupArriveViewHolder.GroupArriveViewHolder.create(parent)
            else -> SealedGroupArriveViewHolder.GroupArriveViewHolder.create(parent)
        }
    }
}
