/*
 * Abstract RelativeLayout base for feed image covers. Construction inflates the layout named by
 * the subclass's getLayoutId into this view, then passes the result to the subclass's bindView for
 * setup.
 */
package com.bralefen.feeds.image

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes

abstract class FeedImageCover : RelativeLayout {
    constructor(
        context: Context?, attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    fun inflateView(context: Context?) {
        // Because attachToRoot is true, inflate returns this layout rather than the inflated
        // layout's own root.
        val view = LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        bindView(context, view)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun bindView(context: Context?, view: View)


}
