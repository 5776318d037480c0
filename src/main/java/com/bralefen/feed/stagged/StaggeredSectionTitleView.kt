/*
 * Shows a section header made of a TextViewWithBlodFont channel name and a more container, both
 * looked up once after inflation. setTitle writes the title text and hides the more container on
 * every call. channelNameView is public, so callers can reach it directly.
 */
package com.bralefen.feed.stagged

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.bralefen.baseui.R
import com.bralefen.views.TextViewWithBlodFont

class StaggeredSectionTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    val channelNameView: TextViewWithBlodFont
    private val moreContainer: View

    init {
        inflate(context, R.layout.staggered_section_title_view, this)
        channelNameView = findViewById(R.id.channel_name)
        moreContainer = findViewById(R.id.more_container)
    }

    fun setTitle(title: String, showMore: Boolean) {
        channelNameView.text = title
        moreContainer.visibility = GONE
    }
}
