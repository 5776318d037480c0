package com.bralefen.dylayout.virtual.views

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.bralefen.dylayout.render.DyBaseRenderView
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.DyDataObserver
import org.json.JSONObject

/**
 * A node of the layout tree parsed from the H5 layout json: its id, frame ("prop.layout" x/y/w/h
 * in layout units), visibility ("prop.visible") and the data keys it reads ("keys"). The node is
 * rendered once into a render view, which later updates re-apply.
 */
abstract class DyBaseView(private val dyContext: DyContext, json: JSONObject, private val parent: DyView?) : DyDataObserver {

    val id: String = json.optString("id")
    val type: String = json.optString("type")
    private var index = json.optInt("index", -1)
    private val frame = Rect()
    private var visibility = View.VISIBLE
    private val keys = HashSet<String>()
    private var renderView: DyBaseRenderView<*>? = null

    init {
        json.optJSONArray("keys")?.let {
            for (i in 0 until it.length()) {
                keys.add(it.optString(i))
            }
        }
        applyProp(json.optJSONObject("prop"))
    }

    /** Takes the frame and visibility of an update's "prop"; absent values stay as they were. */
    open fun applyProp(prop: JSONObject?) {
        prop ?: return
        prop.optJSONObject("layout")?.let {
            val x = DyUtils.toPx(it.optDouble("x", 0.0))
            val y = DyUtils.toPx(it.optDouble("y", 0.0))
            frame.set(x, y, x + DyUtils.toPx(it.optDouble("w", 0.0)), y + DyUtils.toPx(it.optDouble("h", 0.0)))
        }
        if (prop.has("visible")) {
            visibility = if (prop.optBoolean("visible", true)) View.VISIBLE else View.GONE
        }
    }

    fun getDyContext(): DyContext = dyContext

    fun getParent(): DyView? = parent

    fun getIndex(): Int = index

    fun setIndex(index: Int) {
        this.index = index
    }

    fun getFrame(): Rect = frame

    fun getVisibility(): Int = visibility

    fun setVisibility(visibility: Int) {
        this.visibility = visibility
        renderView?.getContentView()?.visibility = visibility
    }

    override fun readsKey(key: String): Boolean {
        return keys.contains(key)
    }

    /** Re-applies the node to its rendered view on that view's thread. */
    override fun onDataChanged() {
        val view = renderView ?: return
        val content = view.getContentView() ?: return
        content.post { view.update(content.context, false) }
    }

    protected abstract fun createRender(context: Context): DyBaseRenderView<*>?

    /** The render view of this node, made with its Android view on the first call. */
    fun render(context: Context): DyBaseRenderView<*>? {
        var view = renderView
        if (view == null) {
            view = createRender(context) ?: return null
            // A node whose render view makes no Android view is not handed out.
            view.create(context) ?: return null
            renderView = view
        }
        return view
    }

    fun getRenderView(): DyBaseRenderView<*>? = renderView

    /** Applies the node's current state to its render view; a node not rendered yet waits for render. */
    open fun update(context: Context, isFirstStable: Boolean) {
        renderView?.update(context, isFirstStable)
    }
}
