/*
 * Combines a header listener and a footer listener into one object that implements both
 * interfaces. Each callback passes its arguments unchanged to one delegate. Header, author, topic
 * and follow taps go to the header listener. Footer, video detail, more, comment, say hello,
 * favorite and share taps go to the footer listener. The class is abstract and keeps no state
 * beyond the two delegates; its subclasses add delegates for their own cover views.
 */
package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView

abstract class LinearHeaderFooterImpl(
    headerImpl: LinearHeaderView.Listener,
    footerImpl: LinearFooterView.Listener
) : LinearHeaderView.Listener, LinearFooterView.Listener {

    /**
     * Both delegates are set at construction and never replaced, so every call for a given event
     * reaches the same object.
     */
    private val headerListener = headerImpl
    private val footerListener = footerImpl

    override fun onHeaderClick(feed: BaseFocusFeed, v: View) {
        headerListener.onHeaderClick(feed, v)
    }

    override fun onFooterClick(feed: BaseFocusFeed, v: View) {
        footerListener.onFooterClick(feed, v);
    }

    override fun onVideoDetailClick(feed: BaseFocusFeed, v: View) {
        footerListener.onVideoDetailClick(feed,v)
    }

    override fun onAuthorClick(feed: BaseFocusFeed, bean: AuchorBean, v: View) {
        headerListener.onAuthorClick(feed,bean,v)
    }

    override fun onMoreClick(feed: BaseFocusFeed, v: View) {
        footerListener.onMoreClick(feed,v)
    }

    override fun onTopicClick(feed: BaseFocusFeed, tag: String, v: View) {
        headerListener.onTopicClick(feed,tag,v)
    }

    override fun onCommentClick(feed: BaseFocusFeed, v: View, position: Int) {
        footerListener.onCommentClick(feed,v,position)
    }

    override fun onSayHelloClick(feed: BaseFocusFeed, v: View) {
        footerListener.onSayHelloClick(feed,v)
    }

    /**
     * The footer listener's result is returned as is, so whether the like was sent is its decision
     * alone.
     */
    override fun onFavoriteClick(feed: BaseFocusFeed, v: View): Boolean {
        return footerListener.onFavoriteClick(feed,v)
    }

    override fun onFollowClick(feed: BaseFocusFeed, v: View) {
        headerListener.onFollowClick(feed,v)
    }

    override fun onShareClick(feed: BaseFocusFeed, v: View) {
        footerListener.onShareClick(feed,v)
    }
}
