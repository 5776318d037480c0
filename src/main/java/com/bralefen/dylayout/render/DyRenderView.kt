/*
 * Renders a container node as a ConstraintLayout and then applies the node's queued changes on
 * each update. createView adds every child rendered at creation and removes it from the pending
 * list, so update does not add it a second time. update first honours the clear-all flag and only
 * then inserts pending children, so children queued alongside a clear survive it.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyView

open class DyRenderView<T : DyView>(dyContext: DyContext, dyView: T, view: DyView?) : DyBaseRenderView<T>(dyContext, dyView, view) {

    override fun applyAttributes(context: Context) {
    }

    override fun update(context: Context, force: Boolean) {
        super.update(context, force)
        if (getDyView().getNeedRemoveAll().get()) {
            // The flag is reset before the views are removed, so the clear runs once per request.
            getDyView().getNeedRemoveAll().set(false)
            (getContentView() as? ViewGroup)?.removeAllViews()
        }
        if (getDyView().getPendingChildren().isNotEmpty()) {
            val list = getDyView().getPendingChildren().toList()
            list.forEach {

                val view = it.render(context)

                val index = it.getIndex()
                if (view != null) {
                    (getContentView() as? ViewGroup)?.also { group ->
                        if (index >= 0 && index <= group.childCount) {
                            group.addView(view.getView(), index)
                        } else {
                            group.addView(view.getView())
                        }
                    }
                }
            }
            // The whole list is cleared, including nodes whose render returned null, so those are
            // not retried.
            getDyView().getPendingChildren().clear()
        }
    }

    override fun createView(context: Context): View? {

        val customLayerConstraintLayout = ConstraintLayout(context)
        customLayerConstraintLayout.id = getViewId()

        val list = getDyView().getChildren().toList()
        list.forEach {
            it.render(context)?.also { v ->
                customLayerConstraintLayout.addView(v.getView())
                if (getDyView().getPendingChildren().contains(it)) {
                    getDyView().getPendingChildren().remove(it)
                }
            }
        }

        return customLayerConstraintLayout
    }
}
