package com.bralefen.dylayout.virtual.views

import android.content.Context
import com.bralefen.dylayout.render.DyBaseRenderView
import com.bralefen.dylayout.render.DyRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A container node. Children added after rendering wait in the pending list until the render
 * view's next update adds them; removeAllChildren marks the rendered group to be emptied first.
 */
open class DyView(dyContext: DyContext, json: JSONObject, parent: DyView?) : DyBaseView(dyContext, json, parent) {

    private val children = CopyOnWriteArrayList<DyBaseView>()
    private val pendingChildren = CopyOnWriteArrayList<DyBaseView>()
    private val needRemoveAll = AtomicBoolean(false)

    fun getChildren(): MutableList<DyBaseView> = children

    fun getPendingChildren(): MutableList<DyBaseView> = pendingChildren

    fun getNeedRemoveAll(): AtomicBoolean = needRemoveAll

    fun addChild(child: DyBaseView) {
        children.add(child)
        pendingChildren.add(child)
    }

    fun removeAllChildren() {
        children.clear()
        pendingChildren.clear()
        needRemoveAll.set(true)
    }

    /** The node with [id] in this subtree, this one included. */
    fun findById(id: String): DyBaseView? {
        if (this.id == id) {
            return this
        }
        for (child in children) {
            if (child.id == id) {
                return child
            }
            if (child is DyView) {
                child.findById(id)?.let { return it }
            }
        }
        return null
    }

    override fun createRender(context: Context): DyBaseRenderView<*>? {
        return DyRenderView(getDyContext(), this, getParent())
    }
}
