package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView

/**
 * Base for linear feed listeners: every header and footer callback goes unchanged to the two
 * listeners given here, so subclasses only add their cover callbacks.
 */
abstract class LinearHeaderFooterImpl(
    headerImpl: LinearHeaderView.Listener,
    footerImpl: LinearFooterView.Listener
) : LinearHeaderView.Listener, LinearFooterView.Listener {

    /**
     * Header and footer calls are split between two delegates, which may be the same object.
     */
    private val headerListener = headerImpl
    private val footerListener = footerImpl

    override fun onHeaderClicked(feed: BaseFocusFeed, v: View) {
        headerListener.onHeaderClicked(feed, v)
    }

    override fun onFooterClicked(feed: BaseFocusFeed, v: View) {
        footerListener.onFooterClicked(feed, v);
    }

    override fun onFooterShown(feed: BaseFocusFeed, v: View) {
        footerListener.onFooterShown(feed,v)
    }

    override fun onHeaderAuthorClicked(feed: BaseFocusFeed, bean: AuchorBean, v: View) {
        headerListener.onHeaderAuthorClicked(feed,bean,v)
    }

    override fun onFooterMoreClicked(feed: BaseFocusFeed, v: View) {
        footerListener.onFooterMoreClicked(feed,v)
    }

    override fun onHeaderTagClicked(feed: BaseFocusFeed, tag: String, v: View) {
        headerListener.onHeaderTagClicked(feed,tag,v)
    }

    override fun onFooterItemChanged(feed: BaseFocusFeed, v: View, position: Int) {
        footerListener.onFooterItemChanged(feed,v,position)
    }

    override fun onFooterDismissed(feed: BaseFocusFeed, v: View) {
        footerListener.onFooterDismissed(feed,v)
    }

    /**
     * The footer listener's result is returned as is, so whether the long press is consumed is its
     * decision alone.
     */
    override fun onFooterLongPressed(feed: BaseFocusFeed, v: View): Boolean {
        return footerListener.onFooterLongPressed(feed,v)
    }

    override fun onHeaderShown(feed: BaseFocusFeed, v: View) {
        headerListener.onHeaderShown(feed,v)
    }

    override fun onFooterRefresh(feed: BaseFocusFeed, v: View) {
        footerListener.onFooterRefresh(feed,v)
    }
}
