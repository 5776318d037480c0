/*
 * Inflates one item_wish row and shows a WishItem in it: the icon comes through FrescoImageLoader
 * under the "boss_club" tag, the description is the text, and the selected flag becomes the row's
 * selected state. The click listener is set once per holder and reads item at click time, and bind
 * replaces item whenever the row is reused, so a click reports the item currently shown.
 */
package com.bralefen.bossclub.wish.my.modify

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.R

class WishItemViewHolder(val listener: Listener, view: View) :
    RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, listener: Listener): WishItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wish, parent, false)
            return WishItemViewHolder(listener, view)
        }
    }

    private val icon: SimpleDraweeView = itemView.findViewById(R.id.icon)
    private val name: TextView = itemView.findViewById(R.id.name)

    interface Listener {
        fun onItemClick(item: WishItem, view: View)
    }

    init {
        itemView.setOnClickListener {
            // Before the first bind, item is null and clicks do nothing.
            item?.let {
                listener.onItemClick(it, itemView)
            }
        }
    }

    var item: WishItem? = null
        private set

    fun bind(item: WishItem) {
        this.item = item
        val imageLoader = FrescoImageLoader.getInstance()
        imageLoader.loadImage(icon, item.icon, "boss_club")
        name.text = item.desc
        itemView.isSelected = item.selected
    }
}
