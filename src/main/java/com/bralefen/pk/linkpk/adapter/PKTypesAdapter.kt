/*
 * Shows PK display config items as cards inflated from item_pk_type and reports taps to an
 * OnPKTypeItemClickListener. setData replaces the whole list and redraws it, and binding fills the
 * title, description and icon from the item at that position.
 */
package com.bralefen.pk.linkpk.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.pk.linkpk.bean.PkDisplayConfigItemBean
import com.ixvavan.kuaiya.R

/** The PK types of the type dialog, one card each (icon, name, description); a tap picks the type. */
class PKTypesAdapter : RecyclerView.Adapter<PKTypesAdapter.TypeHolder>() {
    private val items = ArrayList<PkDisplayConfigItemBean>()
    private var listener: OnPKTypeItemClickListener? = null

    class TypeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: SimpleDraweeView = view.findViewById(R.id.pk_type_icon)
        val title: TextView = view.findViewById(R.id.pk_type_title)
        val desc: TextView = view.findViewById(R.id.pk_type_desc)
    }

    fun setOnItemClickListener(listener: OnPKTypeItemClickListener?) {
        this.listener = listener
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * show only after another setData call.
     */
    fun setData(list: List<PkDisplayConfigItemBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeHolder =
        TypeHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pk_type, parent, false))

    override fun onBindViewHolder(holder: TypeHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.desc.text = item.desc
        // An item without an icon URL skips the image load.
        if (!TextUtils.isEmpty(item.icon)) {
            FrescoImageLoader.getInstance().load(holder.icon, item.icon, "pk")
        }
        // The listener field is read when the tap happens, so a listener set after binding still
        // gets it; with none set, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
