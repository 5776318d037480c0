/*
 * Wraps a single VirtualH5View created in code, pinned to the bottom of this frame at full width
 * and a fixed height of 460dp.
 */
package com.bralefen.guard.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.bralefen.guard.dialog.holder.VirtualH5View
import com.bralefen.resources.utils.Resource

class MyVirtualH5View(context: Context, attr: AttributeSet?):FrameLayout(context, attr) {

    private val h5View: VirtualH5View = VirtualH5View(getContext())

    init {
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Resource.dpToPx(460)).apply {
            gravity = Gravity.BOTTOM
        }
        addView(h5View, params)
    }

}
