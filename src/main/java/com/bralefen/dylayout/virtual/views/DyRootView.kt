package com.bralefen.dylayout.virtual.views

import android.content.Context
import android.graphics.Color
import android.view.View
import com.bralefen.dylayout.render.DyBaseRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

/**
 * Root of a parsed layout: the tree's top container, with the layout's height, its number of
 * columns ("prop.column") and an optional background colour ("prop.background") drawn below it.
 */
class DyRootView(dyContext: DyContext, json: JSONObject) : DyView(dyContext, json, null) {

    val columnCount: Int
    private val backgroundColor: Int?

    init {
        val prop = json.optJSONObject("prop")
        columnCount = prop?.optInt("column", 1) ?: 1
        backgroundColor = prop?.optString("background")?.takeIf { it.isNotEmpty() }?.let {
            // An unreadable colour is the same as none.
            try {
                Color.parseColor(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }

    /** Height of the layout in pixels. */
    val layoutHeight: Int
        get() = getFrame().height()

    fun createRenderView(context: Context): DyBaseRenderView<*>? {
        return render(context)
    }

    fun createBackgroundView(context: Context): DyBaseRenderView<*>? {
        val color = backgroundColor ?: return null
        val view = object : DyBaseRenderView<DyRootView>(getDyContext(), this, null) {
            override fun applyAttributes(context: Context) {
            }

            override fun createView(context: Context): View {
                return View(context).apply { setBackgroundColor(color) }
            }
        }
        view.create(context)
        return view
    }
}
