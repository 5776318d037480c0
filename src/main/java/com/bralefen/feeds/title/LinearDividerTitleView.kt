/*
 * Shows a divider row's name in a text view. getLayoutId supplies the layout and initView looks up
 * the title view, so bindFeed only takes effect after initView has run; before that titleView is
 * null and the text is not set.
 */
package com.bralefen.feeds.title

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.bralefen.base.CustomConstraint
import com.bralefen.bean.DividerFeed
import com.bralefen.feeds.R
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView

class LinearDividerTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CustomConstraint(context, attrs, defStyleAttr){
    private var titleView: TextView? = null
    private var listener: Listener? = null

    override fun getLayoutId(): Int {
        return R.layout.linear_divider_title
    }

    override fun initView() {
        titleView = findViewById(R.id.divider_title)
    }

    fun bindFeed(feed: DividerFeed?) {
        // A null feed leaves whatever text was shown before.
        feed ?: return
        titleView?.text = feed.name
    }

    /**
     * Joins the header and footer listener contracts into one type.
     */
    interface Listener : LinearHeaderView.Listener, LinearFooterView.Listener

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}
