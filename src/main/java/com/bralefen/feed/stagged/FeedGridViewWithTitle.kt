/*
 * Stacks a FeedGridViewV2 cell above a title line in a vertical layout. bind fills the cell first
 * and then sets up the title row.
 */
package com.bralefen.feed.stagged

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.baseui.R

class FeedGridViewWithTitle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val feedGridView: FeedGridViewV2
    private val titleText: TextView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.feed_grid_view_with_title, this)
        feedGridView = findViewById(R.id.feed_grid_view)
        titleText = findViewById(R.id.title_text)
    }

    fun bind(feedGridViewClass: FeedGridViewClass, title: String?, withTitle: Boolean) {
        feedGridView.bind(feedGridViewClass)
        // A non-empty title is shown. Otherwise withTitle keeps the row visible but empty,
        // clearing any text a reused view may still hold. Without withTitle the row is removed.
        if (title != null && title.isNotEmpty()) {
            titleText.text = title
            titleText.visibility = VISIBLE
        } else if (withTitle) {
            titleText.text = ""
            titleText.visibility = VISIBLE
        } else {
            titleText.visibility = GONE
        }
    }
}
