/*
 * Loads one image URL into a SimpleDraweeView, with the scale type set once at setup; bound data
 * can later replace "src" and reload it.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyImageProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/** An image of the dynamic layout; its "src" comes from the props or from bound data, else defaultSrc. */
class ProomImageView private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyImageProps>(manager) {
    private var imageView: SimpleDraweeView? = null

    override fun createView(context: Context): View? {
        return SimpleDraweeView(context).also { imageView = it }
    }

    override fun bindProps(context: Context, props: ProomDyImageProps, parent: ProomViewGroup<*>?) {
        // Set only here, so later src changes keep the scale type chosen at setup.
        imageView?.hierarchy?.setActualImageScaleType(props.scaleType)
        show(props.src)
    }

    private fun show(src: String?) {
        // Example: src "" with defaultSrc "d.png" loads d.png; when both are empty, the view is
        // cleared.
        val url = if (TextUtils.isEmpty(src)) props.defaultSrc else src
        if (!TextUtils.isEmpty(url)) {
            FrescoImageLoader.getInstance().load(imageView, url, "proom")
        } else {
            // The cast selects the String overload of setImageURI.
            imageView?.setImageURI(null as String?)
        }
    }

    override fun onPropChanged(prop: String, value: String?) {
        if (prop == "src") {
            // Null data is stored as empty, so defaultSrc is shown instead.
            props.src = value ?: ""
            show(props.src)
        }
    }

    companion object {
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyImageProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomImageView =
            ProomImageView(manager).apply {
                setup(context, props, parent)
                // setup has already shown props.src; binding may replace it at once.
                bindData(props.data)
            }
    }
}
