/*
 * Shows a seat's avatar frame in one SimpleDraweeView, parsing the frame JSON from the props at
 * setup and again whenever bound data supplies a new "res".
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.live.layout.bean.AvatarFrame
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyAvatarFrameProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * A seated user's avatar frame (new form): "res" is the frame as JSON ({"image", "animation"});
 * the animation plays when there is one, else the still image shows.
 */
class ProomAvatarFrameView private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyAvatarFrameProps>(manager) {
    private var imageView: SimpleDraweeView? = null

    override fun createView(context: Context): View? {
        return SimpleDraweeView(context).also { imageView = it }
    }

    override fun bindProps(context: Context, props: ProomDyAvatarFrameProps, parent: ProomViewGroup<*>?) {
        show(props.res)
    }

    private fun show(res: String?) {
        // An empty res skips parsing, leaving frame, and so url, null.
        val frame = if (TextUtils.isEmpty(res)) null else JSONUtils.fromJson(AvatarFrame::class.java, res)
        // Example: {"image":"a.png","animation":""} picks a.png; if both are set, the animation
        // wins.
        val url = if (!TextUtils.isEmpty(frame?.animation)) frame?.animation else frame?.image
        if (TextUtils.isEmpty(url)) {
            // Clears what is shown, so an earlier frame does not stay when the new one has no
            // source.
            imageView?.setImageResource(0)
        } else {
            FrescoImageLoader.getInstance().displayImage(imageView, url, true, false, "proom")
        }
    }

    override fun onPropChanged(prop: String, value: String?) {
        if (prop == "res") {
            // Null data is stored as empty, which show treats as no frame.
            props.res = value ?: ""
            show(props.res)
        }
    }

    companion object {
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyAvatarFrameProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomAvatarFrameView =
            ProomAvatarFrameView(manager).apply {
                setup(context, props, parent)
                // setup has already shown props.res; bindData may replace it at once if its "res"
                // expression evaluates.
                bindData(props.data)
            }
    }
}
