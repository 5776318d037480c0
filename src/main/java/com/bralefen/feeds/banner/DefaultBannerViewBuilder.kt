package com.bralefen.feeds.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.feeds.R

/**
 * The shared builder that supplies the fallbacks of every banner: the app sets its view factory
 * and click handling here (FeedActionImpl.configureBanner); a banner whose own builder left one
 * unset uses these.
 */
object DefaultBannerViewBuilder : BannerViewHolder.AbstractBuilder() {

    /** The app's view factory, or a plain picture for an image banner and the song-rank card for a song-rank one. */
    fun defaultCreateView(): (ViewGroup, BannerItem) -> View = { container, item ->
        (getCreateView() ?: ::createView)(container, item)
    }

    /** The app's click handling, or nothing. */
    fun defaultOnBannerClick(): (View, BannerItem, Int) -> Unit = { view, item, position ->
        getOnBannerClick()?.invoke(view, item, position)
    }

    private fun createView(container: ViewGroup, item: BannerItem): View {
        return when (item) {
            is BannerItemSongRank -> LayoutInflater.from(container.context)
                .inflate(R.layout.banner_song_rank_item, container, false)
            is BannerItemImage -> SimpleDraweeView(container.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }
}
