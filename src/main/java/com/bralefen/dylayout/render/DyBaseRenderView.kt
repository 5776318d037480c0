package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyView

/**
 * The Android view of one layout node. The view is made on the first getView; update re-applies
 * the node's frame and visibility to it.
 */
abstract class DyBaseRenderView<T : DyBaseView>(private val dyContext: DyContext, private val dyView: T, private val parentView: DyView?) {

    private var contentView: View? = null
    private var viewId = View.NO_ID

    fun getDyContext(): DyContext = dyContext

    fun getDyView(): T = dyView

    fun getParentView(): DyView? = parentView

    fun getViewId(): Int {
        if (viewId == View.NO_ID) {
            viewId = View.generateViewId()
        }
        return viewId
    }

    fun getContentView(): View? = contentView

    /** The view made by create; render views are handed out only once it exists. */
    fun getView(): View = checkNotNull(contentView) { "render view not created" }

    /** Makes the view on the first call; null when this node has none. */
    fun create(context: Context): View? {
        contentView?.let { return it }
        val view = createView(context) ?: return null
        contentView = view
        applyFrame(view)
        applyAttributes(context)
        return view
    }

    private fun applyFrame(view: View) {
        val frame = dyView.getFrame()
        view.visibility = dyView.getVisibility()
        if (frame.isEmpty) {
            return
        }
        val params = view.layoutParams
        // The node's frame is relative to its parent node; the root fills its container.
        if (parentView == null) {
            view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frame.height())
        } else {
            val lp = params as? ConstraintLayout.LayoutParams ?: ConstraintLayout.LayoutParams(frame.width(), frame.height())
            lp.width = frame.width()
            lp.height = frame.height()
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            lp.leftMargin = frame.left
            lp.topMargin = frame.top
            view.layoutParams = lp
        }
    }

    protected abstract fun applyAttributes(context: Context)

    protected abstract fun createView(context: Context): View?

    open fun update(context: Context, force: Boolean) {
        val view = contentView ?: return
        applyFrame(view)
        applyAttributes(context)
    }
}
