package com.bralefen.guard.dialog.yuanzheng

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.views.AutoScrollRecyclerView

/** The attack log of a random expedition, a line each ("time message"), newest last. */
class RandomExpeditionOnGongDescAdapter : RecyclerView.Adapter<RandomExpeditionOnGongDescAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val items = ArrayList<OnGongItemData>()

    /** Adds a line; with the list given, the list goes on to it. */
    fun addItem(item: OnGongItemData, list: AutoScrollRecyclerView?) {
        items.add(item)
        notifyItemInserted(items.size - 1)
        list?.scrollToEnd()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        text.setTextColor(Color.WHITE)
        text.textSize = 12f
        return Holder(text)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = "${item.time} ${item.message}"
    }
}
