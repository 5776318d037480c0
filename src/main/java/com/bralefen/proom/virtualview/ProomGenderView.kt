/*
 * Loads one of three image URLs from the props, chosen by the current gender code, into a
 * SimpleDraweeView. The code is set at setup and replaced whenever bound data yields a new
 * "gender".
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyGenderProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/** A seated user's gender mark: the props' image for "F", "M" or anything else ("N"). */
class ProomGenderView private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyGenderProps>(manager) {
    private var imageView: SimpleDraweeView? = null

    override fun createView(context: Context): View? {
        return SimpleDraweeView(context).also { imageView = it }
    }

    override fun bindProps(context: Context, props: ProomDyGenderProps, parent: ProomViewGroup<*>?) {
        show()
    }

    private fun show() {
        // Matching is exact: "f", "" or any other value all fall to unknownUrl.
        val url = when (props.gender) {
            "F" -> props.femaleUrl
            "M" -> props.maleUrl
            else -> props.unknownUrl
        }
        if (TextUtils.isEmpty(url)) {
            // Clears the image, so an earlier gender's mark does not stay when the chosen URL is
            // empty.
            imageView?.setImageResource(0)
        } else {
            FrescoImageLoader.getInstance().load(imageView, url, "proom")
        }
    }

    override fun onPropChanged(prop: String, value: String?) {
        if (prop == "gender") {
            // Null data is stored as "N", which picks unknownUrl.
            props.gender = value ?: "N"
            show()
        }
    }

    companion object {
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyGenderProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomGenderView =
            ProomGenderView(manager).apply {
                setup(context, props, parent)
                // setup has already shown props.gender; binding may replace it at once.
                bindData(props.data)
            }
    }
}
