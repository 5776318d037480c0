package com.bralefen.guard.dialog.holder

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.guard.dialog.bean.PKAttr
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.staggeredfeed.sub.h5.H5RouteListener
import com.bralefen.guard.dialog.view.HallAttrView
import com.bralefen.guard.dialog.view.VirtualAttrItemDecoration

/**
 * The hall page of a virtual image: its attributes, one row each (the "image" tab of the guard
 * dialogs and of VirtualHallMixView).
 */
class VirtualHallView(context: Context) : RecyclerView(context) {

    /** Holds one attribute row. */
    class AttrHolder(private val attrView: HallAttrView) : RecyclerView.ViewHolder(attrView) {
        /** position is the row's index; a null attribute clears the row. */
        fun bind(attr: PKAttr?, position: Int) {
            attrView.bind(attr?.desc, attr?.icon, attr?.base, attr?.addition)
        }
    }

    private var attrs: List<PKAttr> = emptyList()

    init {
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(VirtualAttrItemDecoration((4 * resources.displayMetrics.density).toInt()))
        adapter = object : RecyclerView.Adapter<AttrHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AttrHolder(HallAttrView(parent.context))
            override fun getItemCount() = attrs.size
            override fun onBindViewHolder(holder: AttrHolder, position: Int) = holder.bind(attrs[position], position)
        }
    }

    private var guardListener: VirtualGuardListener? = null
    private var routeListener: H5RouteListener? = null

    fun setGuardListener(listener: VirtualGuardListener?) {
        guardListener = listener
    }

    fun setRouteListener(listener: H5RouteListener?) {
        routeListener = listener
    }

    fun setScrollEnabled(enabled: Boolean) {
        isNestedScrollingEnabled = enabled
    }

    /** Shows the attributes of the image that the tab holds (its occupy message's). */
    fun bindData(live: Boolean, tab: TabItem?, userId: String?, goods: List<String>?) {
        setAttrs(tab?.occupyMessage?.attributeList)
    }

    /** The page is gone: its rows and listeners are let go. */
    fun release() {
        guardListener = null
        routeListener = null
        setAttrs(null)
    }

    fun setAttrs(list: List<PKAttr>?) {
        attrs = list ?: emptyList()
        adapter?.notifyDataSetChanged()
    }
}
