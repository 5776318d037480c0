/*
 * Shows a loading placeholder for a media seat: it inflates a layout holding a head image and a
 * background image, and loadImage puts the same URL into both through FrescoImageLoader, the
 * background with blur radius 25.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R

class DyVideoLoadingRenderView constructor(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    private val headImageView: SimpleDraweeView
    private val bgImageView: SimpleDraweeView

    init {
        val view = View.inflate(context, R.layout.layout_dy_video_loading, this)

        headImageView = view.findViewById(R.id.headimage_view)
        bgImageView = view.findViewById(R.id.bgimage_view)
    }

    fun loadImage(url: String?) {
        // A null URL leaves whatever images were loaded earlier in place.
        if (url == null) {
            return
        }
        FrescoImageLoader.getInstance().loadImage(headImageView, url, "pk")
        FrescoImageLoader.getInstance().loadBlurImage(bgImageView, url, 25, "pk")
    }

}
