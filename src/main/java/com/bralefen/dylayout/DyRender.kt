/*
 * Turns a parsed DyRootView into Android views inside a container, and pushes updates to
 * individual virtual views. updateViews calls update on each child in list order, passing the same
 * isFirstStable flag to every child.
 */
package com.bralefen.dylayout

import android.content.Context
import android.widget.FrameLayout
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyRootView

class DyRender {

    fun renderRoot(context: Context, containerView: FrameLayout, rootView: DyRootView) {
        val renderView = rootView.createRenderView(context)
        val backgroundView = rootView.createBackgroundView(context)
        // When createRenderView returns null, the container keeps its previous children and the
        // background view is not added.
        if (renderView != null) {
            containerView.removeAllViews()
            // the background view, if any, goes below the main view
            if (backgroundView != null) {
                containerView.addView(backgroundView.getView())
            }
            containerView.addView(renderView.getView())
        }
    }


    fun updateViews(context: Context, updateChildren: List<DyBaseView>, isFirstStable: Boolean) {
        for (child in updateChildren) {
            child.update(context, isFirstStable)
        }
    }

}
