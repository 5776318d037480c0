/*
 * Shows a list of WishItem rows, each bound by a WishItemViewHolder that reports clicks to the
 * listener given here. setItems replaces the whole list and redraws every row.
 */
package com.bralefen.bossclub.wish.my.modify

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class WishItemAdapter(private val listener: Listener) : RecyclerView.Adapter<WishItemViewHolder>() {
    interface Listener : WishItemViewHolder.Listener

    init {
        // getItemId supplies these ids by hashing giftId, so two items with the same giftId, or
        // with colliding hashes, share an id.
        setHasStableIds(true)
    }

    private var items: List<WishItem> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].giftId.hashCode().toLong()

    override fun onBindViewHolder(viewHolder: WishItemViewHolder, position: Int) {
        viewHolder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishItemViewHolder {
        return WishItemViewHolder.create(parent, listener)
    }

    fun setItems(value: List<WishItem>) {
        // Keeps the caller's list by reference rather than copying it, so later changes to it
        // appear only after another notify.
        this.items = value
        notifyDataSetChanged()
    }

}
