package com.bralefen.bossclub.wish.my.contribute

import android.content.Context
import android.view.ViewGroup
import com.bralefen.bossclub.R
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.utils.StringUtilsLite

class BossClubContributeAdapter(loadingListener: AdapterLoadingView.Listener, context: Context) : ListAdapter<SealedBossClubContribute>(loadingListener, context) {

    init {
        setNoDataText(StringUtilsLite.getString(R.string.bossclub_contribute_footer_text))
    }

    /**
     * Positions here are content positions into getItems(), matching getDataItemViewType, so
     * header/footer rows handled by ListAdapter are not counted.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        when (holder) {
            is SealedBossClubContributeViewHolder.TitleViewHolder -> {
                val title = getItems()[position]
                if (title is SealedBossClubContribute.ContributeTitle) {
                    // the title row has nothing to bind
                }
            }
            is SealedBossClubContributeViewHolder.ContributeViewHolder -> {
                val contribute = getItems()[position]
                if (contribute is SealedBossClubContribute.Contribute) {
                    holder.bind(contribute, position)
                }
            }
        }
    }

    /**
     * View type 1 is the title row and 2 a contribute row; onCreateDataViewHolder must use the
     * same numbers.
     */
    override fun getDataItemViewType(position: Int): Int {
        return when(getItems()[position]) {
            is SealedBossClubContribute.ContributeTitle -> 1
            is SealedBossClubContribute.Contribute -> 2
        }
    }

    /**
     * Any unknown view type falls back to a title holder, so an unmatched type shows an empty
     * title row.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when(viewType) {
            1 -> SealedBossClubContributeViewHolder.TitleViewHolder.create(parent)
            2 -> SealedBossClubContributeViewHolder.ContributeViewHolder.create(parent)
            else -> SealedBossClubContributeViewHolder.TitleViewHolder.create(parent)
        }
    }
}
