/*
 * Shows a single cover image from its own layout. Callers pass the image URL to loadCover, which
 * hands it to the shared Fresco loader with the same "feed" argument that the grid cells use.
 */
package com.bralefen.feed.stagged

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.baseui.R

class StaggeredActivityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val coverView: SimpleDraweeView

    init {
        View.inflate(context, R.layout.staggered_activity_view, this)
        coverView = findViewById(R.id.activity_cover_view)
    }

    fun loadCover(coverUrl: String) {
        FrescoImageLoader.getInstance().loadImage(coverView, coverUrl, "feed")
    }
}
