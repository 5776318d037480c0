/*
 * Supplies the app side of the feeds module. It builds share menus for feed content and forwards
 * clicks on @-mention spans to OnClickSpanImpl. Its init block registers the app's
 * listener-building functions, one per row kind, with the feeds module's factory holders. Those
 * registrations therefore take effect only once this object is first accessed.
 */
package com.bralefen.feeds

import android.content.Context
import android.view.View
import com.bralefen.feeds.mvvm.LinearDeleteListenerFactory
import com.bralefen.feeds.mvvm.LinearImageListenerFactory
import com.bralefen.feeds.mvvm.LinearLiveListenerFactory
import com.bralefen.feeds.mvvm.LinearReplayListenerFactory
import com.bralefen.feeds.mvvm.LinearTextFactory
import com.bralefen.feeds.mvvm.LinearVideoListenerFactory
import com.bralefen.feeds.mvvm.LinearVoiceFactory
import com.bralefen.feeds.mvvm.LinearVoteFactory
import com.bralefen.feeds.mvvm.LinearWebListenerFactory
import com.bralefen.main.feed.linear.impl.createImageCoverListener
import com.bralefen.main.feed.linear.impl.createVoteCover
import com.bralefen.main.feed.linear.impl.createWebCover
import com.bralefen.main.feed.linear.impl.linearLiveListener
import com.bralefen.main.feed.linear.impl.linearOriginDeleteListener
import com.bralefen.main.feed.linear.impl.linearReplayListener
import com.bralefen.main.feed.linear.impl.linearTextListener
import com.bralefen.main.feed.linear.impl.linearVideoListener
import com.bralefen.main.feed.linear.impl.linearVoiceListener

object FeedsInterfaceImpl:FeedsInterface, AtPersonClickable.OnClickSpan {
    private val onClickSpanImpl = OnClickSpanImpl

    /**
     * Runs once, on first access to this object and before any of its members run. Each set call
     * stores a function reference, not a built listener.
     */
    init {
        // the app's row listeners for the linear feed lists (LinearFeedFragment.createListenerWrapper)
        LinearLiveListenerFactory.set(::linearLiveListener)
        LinearReplayListenerFactory.set(::linearReplayListener)
        LinearVideoListenerFactory.set(::linearVideoListener)
        LinearImageListenerFactory.set(::createImageCoverListener)
        LinearWebListenerFactory.set(::createWebCover)
        LinearDeleteListenerFactory.set(::linearOriginDeleteListener)
        LinearVoteFactory.set(::createVoteCover)
        LinearTextFactory.set(::linearTextListener)
        LinearVoiceFactory.set(::linearVoiceListener)
    }
    /**
     * Each call makes a new share menu for the given page, wrapped to fit the feeds module's
     * interface.
     */
    override fun createContentShareMenu(context: Context, page: String): ContentShareMenu {
        return ContentShareMenuWrapper(com.bralefen.share.ContentShareMenu(context, page))
    }
    /**
     * Clicks are handled by the shared OnClickSpanImpl instance held in onClickSpanImpl.
     */
    override fun onClick(view: View?, span: AtPersonClickable.AtPersonClickSpan?) {
        onClickSpanImpl.onClick(view, span)
    }
}
