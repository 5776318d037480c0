package com.bralefen.dylayout

import android.content.Context
import android.widget.FrameLayout
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyRootView

class DyRender {

    /**
     * The container is cleared only when the root yields a render view; otherwise existing
     * children stay untouched, even if a background view exists.
     */
    fun renderRoot(context: Context, containerView: FrameLayout, rootView: DyRootView) {
        val view = rootView.createRenderView(context)
        val view1 = rootView.createBackgroundView(context)
        if (view != null) {
            containerView.removeAllViews()
            // the background view, if any, goes below the main view
            if (view1 != null) {
                containerView.addView(view1.getView())
            }
            containerView.addView(view.getView())
        }
    }


    /**
     * Children are updated in list order, each receiving the same isFirstStable value.
     */
    fun updateViews(context: Context, updateChildren: List<DyBaseView>, isFirstStable: Boolean) {
        for (child in updateChildren) {
            child.update(context, isFirstStable)
        }
    }

}
