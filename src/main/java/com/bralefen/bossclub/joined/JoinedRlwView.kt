/*
 * Lets an optional extra view stand in for the wrapper's own empty view. The empty state shows the
 * extra view, while the error, content and loading states hide it. The wrapper's emptyView is set
 * to GONE in all four states, so it never appears through these overrides.
 */
package com.bralefen.bossclub.joined

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.main.feed.RecyclerListViewWrapper

class JoinedRlwView<H, F> : RecyclerListViewWrapper<H, F> {
    /**
     * Until this is set, the empty state shows nothing.
     */
    private var extraView: View? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, deferStyleAttr: Int) : super(context, attrs, deferStyleAttr)

    fun setExtraView(view: View?) {
        extraView = view
    }

    override fun showEmptyState() {
        super.showEmptyState()
        showEmptyView()
    }

    override fun showErrorState() {
        super.showErrorState()
        hideEmptyView()
    }

    override fun showContent() {
        super.showContent()
        hideEmptyView()
    }

    override fun showLoading() {
        super.showLoading()
        hideEmptyView()
    }

    fun hideEmptyView() {
        emptyView.visibility = GONE
        extraView?.visibility = GONE
    }

    fun showEmptyView() {
        emptyView.visibility = GONE
        extraView?.visibility = VISIBLE
    }
}
