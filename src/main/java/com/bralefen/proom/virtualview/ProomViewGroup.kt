/*
 * Base for virtual view groups. It keeps a list of child virtual views separate from the real
 * Android views it hosts. Real views are added through addViewAt or addView2, and only when the
 * underlying view is a ViewGroup.
 */
package com.bralefen.proom.virtualview

import android.view.View
import android.view.ViewGroup
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import java.util.concurrent.CopyOnWriteArrayList

abstract class ProomViewGroup<L : ProomDyViewGroupProps>(layoutManager: ProomLayoutManager) :
    ProomBaseView<L>(layoutManager) {

    /**
     * A copy-on-write list, so iterating while children are added or removed does not throw; each
     * change copies the backing array.
     */
    protected val children = CopyOnWriteArrayList<ProomBaseView<*>>()

    /**
     * An index outside 0..size appends instead; for example, index 5 with 3 children adds at
     * position 3.
     */
    fun addChildAt(index: Int, childView: ProomBaseView<*>) {
        if (index >= 0 && index <= children.size) {
            children.add(index, childView)
        } else {
            children.add(childView)
        }
    }

    fun addChild(childView: ProomBaseView<*>) {
        children.add(childView)
    }

    /**
     * The same index rule applies to real views. Nothing happens when the underlying view is not a
     * ViewGroup.
     */
    fun addViewAt(index: Int, child: View) {
        val parent = view as? ViewGroup
        parent?.let {
            if (index >= 0 && index <= it.childCount) {
                it.addView(child, index)
            } else {
                it.addView(child)
            }
        }
    }

    fun addView2(child: View) {
        val parent = view as? ViewGroup
        parent?.let {
            it.addView(child)
        }
    }

    /**
     * clearChildren and removeChild also update props.children, while addChild and addChildAt
     * leave the props untouched.
     */
    fun clearChildren() {
        children.clear()
        props.children.clear()
    }

    fun removeChild(childView: ProomBaseView<*>) {
        children.remove(childView)
        props.children.remove(childView.props)
    }
}
