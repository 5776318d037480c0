/*
 * Acts as the top group of a dynamic layout. It has no parent, sits in a ConstraintLayout, and is
 * placed in its container through FrameLayout margins shifted down by the manager's top offset.
 * When props include a background layout, bindProps creates and attaches that view as well.
 * release and onReset work on the children list.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.props.ProomDyRootProps

class ProomRootView private constructor(manager: ProomLayoutManager): ProomCommonViewGroup<ProomDyRootProps>(manager) {
    // bg layout
    var bgLayoutView: ProomBgLayoutView? = null
        private set

    companion object {
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyRootProps): ProomRootView =
                ProomRootView(manager).apply {
                    setup(context, props, null)
                    applyData(props.data)
                }
    }

    override fun release() {
        children.forEach {
            // Children may be null and are skipped.
            it?.release()
        }
    }

    override fun bindProps(context: Context, props: ProomDyRootProps, group: ProomViewGroup<*>?) {
        props.bgLayout?.let {
            bgLayoutView = ProomBgLayoutView.create(context, this.getLayoutManager(), it).also {
                it?.attach(context)
            }
        }
    }

    /**
     * Unlike applyLayout, this recalculates the layout bean first. For example, top 100 with a top
     * offset of 48 gives a topMargin of 148.
     */
    fun updateLayout() {
        val layoutBean = getProps().layoutBean ?: return
        layoutBean.reCalcLayout()
        val params = FrameLayout.LayoutParams(layoutBean.width, layoutBean.height)
        params.leftMargin = layoutBean.left
        params.topMargin = layoutBean.top + ProomLayoutManager.getTopOffset()
        getView()?.layoutParams = params
    }

    override fun createView(context: Context): View? {
        return ConstraintLayout(context)
    }

    override fun applyLayout(layoutBean: ProomDyLayoutBean, parent: ProomViewGroup<*>?) {
        val params = FrameLayout.LayoutParams(layoutBean.width, layoutBean.height)
        params.leftMargin = layoutBean.left
        params.topMargin = layoutBean.top + ProomLayoutManager.getTopOffset()
        getView()?.layoutParams = params
    }

    override fun onReset() {
        super.onReset()
        // The child list is emptied only after the base reset has run.
        children.clear()
    }
}
