/*
 * Provides a view group for a room's selected background that adds no behaviour of its own beyond
 * its base class. The factory initialises it, hands it to the parent when that parent implements
 * ISelectBgContainer, and only then assigns the props data.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomSelectBgView private constructor(layoutManager: ProomLayoutManager) :
    ProomCommonViewGroup<ProomDyViewGroupProps>(layoutManager) {

    companion object {
        fun create(context: Context,
                   layoutManager: ProomLayoutManager,
                   props: ProomDyViewGroupProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSelectBgView {
            val view = ProomSelectBgView(layoutManager)
            view.initView(context, props, parent)
            (parent as? ISelectBgContainer)?.setSelectBgView(view)
            view.data = props.data
            return view
        }
    }
}
