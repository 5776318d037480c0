/*
 * Shows one animated image from a URL in a SimpleDraweeView. createView makes the view and keeps
 * it. bindProps and later "url" prop changes both go through show, which loads a non-empty URL
 * through the Fresco loader and sets resource 0 for an empty one.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyFrameProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/** A frame animation (old form) of the dynamic layout: the animated image at "url", played as it loads. */
class ProomKeyFrameView private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyFrameProps>(manager) {
    private var imageView: SimpleDraweeView? = null

    override fun createView(context: Context): View? {
        return SimpleDraweeView(context).also { imageView = it }
    }

    override fun bindProps(context: Context, props: ProomDyFrameProps, parent: ProomViewGroup<*>?) {
        show(props.url)
    }

    private fun show(url: String) {
        if (TextUtils.isEmpty(url)) {
            imageView?.setImageResource(0)
        } else {
            FrescoImageLoader.getInstance().displayImage(imageView, url, true, false, "proom")
        }
    }

    override fun onPropChanged(prop: String, value: String?) {
        // Only "url" is handled, and an unchanged value skips the reload. A null value counts as a
        // change even from a stored "", is stored as "" and so shows resource 0.
        if (prop == "url" && !TextUtils.equals(props.url, value)) {
            props.url = value ?: ""
            show(props.url)
        }
    }

    companion object {
        /**
         * The constructor is private, so views are made only here: setup with the props and parent
         * first, then the props' own data is bound.
         */
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyFrameProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomKeyFrameView =
            ProomKeyFrameView(manager).apply {
                setup(context, props, parent)
                bindData(props.data)
            }
    }
}
