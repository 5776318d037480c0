/*
 * Binds SealedBossRank items into feed view holders on top of ListAdapter, which supplies the item
 * list and a loading view reporting to loadingListener. Every data position reports view type 1.
 * Both branches of onCreateDataViewHolder build a BossRankViewHolder that shares the one listener.
 */
package com.bralefen.bossclub.rank.bossrank

import android.content.Context
import android.view.ViewGroup
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class BossRankAdapter(loadingListener: AdapterLoadingView.Listener,
                      context: Context,
                      private val listener: SealedBossRankViewHolder.BossRankViewHolder.Listener
) : ListAdapter<SealedBossRank>(loadingListener, context) {

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val data = getItems()[position]
        // An item that is not BossRankData, or a holder of another type, is left unbound and keeps
        // its previous content.
        if (holder is SealedBossRankViewHolder.BossRankViewHolder&&data is SealedBossRank.BossRankData) {
            holder.bind(data)
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        if (viewType != 1) {
            return SealedBossRankViewHolder.BossRankViewHolder.create(parent, listener)
        }
        return SealedBossRankViewHolder.BossRankViewHolder.create(parent, listener)
    }

    override fun getDataItemViewType(position: Int): Int {
        return 1
    }


}
