/*
 * Shows a feed placeholder row from its own layout; the one text view it looks up receives a
 * message from the caller.
 */
package com.bralefen.main.feed.empty

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.bralefen.base.CustomConstraint
import com.ixvavan.kuaiya.R

class FeedItemEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomConstraint(context, attrs, defStyleAttr) {
    override fun getLayoutId(): Int {
      return  R.layout.ana
    }

    override fun initView() {
        emptyTextView = findViewById(R.id.e5q)
    }

    private var emptyTextView: TextView? = null

    /**
     * Does nothing while the text view is still null, before initView has run; a null message
     * leaves the text view empty.
     */
    fun setEmptyText(emptyText: String?) {
        emptyTextView?.text = emptyText
    }
}
