/*
 * Keeps its own copy of the rewards and builds each cell in code: a vertical layout with a 40dp
 * icon over a white 10sp name. setData swaps the whole list and redraws every row. Binding loads
 * the icon through Fresco and gives the cell a click handler that passes that row's reward to
 * whatever listener is set when the tap happens.
 */
package com.bralefen.guard.dialog.yuanzheng

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.resources.utils.Resource
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/** The rewards a random expedition may bring, a cell each (icon over name); a tap hands the reward on. */
class RandomExpeditionAwardAdapter(private val context: Context) : RecyclerView.Adapter<RandomExpeditionAwardAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(awardInfo: RandomExpeditionRewardInfo)
    }

    class Holder(val cell: LinearLayout, val icon: SimpleDraweeView, val name: TextView) : RecyclerView.ViewHolder(cell)

    private val items = ArrayList<RandomExpeditionRewardInfo>()
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(l: OnItemClickListener?) {
        listener = l
    }

    /**
     * The entries are copied into items, so later changes to the caller's list do not show until
     * setData is called again.
     */
    fun setData(list: List<RandomExpeditionRewardInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Cells are built with the context given to the adapter, not the parent's.
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER_HORIZONTAL
        val icon = SimpleDraweeView(context)
        val name = TextView(context)
        name.setTextColor(Color.WHITE)
        name.textSize = 10f
        cell.addView(icon, LinearLayout.LayoutParams(Resource.dpToPx(40), Resource.dpToPx(40)))
        cell.addView(name)
        return Holder(cell, icon, name)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        FrescoImageLoader.getInstance().loadImage(holder.icon, item.iconUrl, "other")
        // The handler captures this row's reward. Each rebind replaces it, so a recycled cell
        // always reports the reward it now shows.
        holder.cell.setOnClickListener { listener?.onItemClick(item) }
    }
}
