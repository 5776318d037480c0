package com.bralefen.proom.virtualview

import android.content.Context
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * The room's background layout (the root's "bgLayout"): a group of its own, shown behind the
 * room, whose children are made when it is attached.
 */
class ProomBgLayoutView private constructor(manager: ProomLayoutManager) : ProomCommonViewGroup<ProomDyViewGroupProps>(manager) {

    /** Makes the background's children. */
    fun attach(context: Context) {
        for (child in props.children.toTypedArray()) {
            ProomLayoutManager.createView(true, context, layoutManager, child, this)
        }
    }

    companion object {
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyViewGroupProps): ProomBgLayoutView? =
            ProomBgLayoutView(manager).apply {
                setup(context, props, null)
                bindData(props.data)
            }
    }
}
