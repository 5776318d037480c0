/*
 * Binds one AnchorSearch row by loading the avatar image, setting the name and showing an add
 * button whose click hands the bound anchor to a Listener. create inflates the row layout for a
 * parent without attaching it.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.knightgroup.R

class AnchorViewHolder(view : View,
                       val listener : Listener) : SealedAnchorViewHolder(view) {

    interface Listener {
        fun onAddClick(view: View, anchor : AnchorSearch)
    }

    private val avatarView = view.findViewById<SimpleDraweeView>(R.id.avatar)
    private val nameView = view.findViewById<TextView>(R.id.name_text)
    /**
     * The click handler reads search only when a click happens, so a click before the first bind
     * does nothing.
     */
    private val addButton = view.findViewById<TextView>(R.id.add_button).apply {
        setOnClickListener { view ->
            search?.let { listener.onAddClick(view, it) }
        }
    }

    private var search: AnchorSearch? = null

    /**
     * Only AnchorSearch items are drawn, and any other subtype leaves the previous values and
     * search in place.
     */
    override fun bind(sealedAnchorSearch: SealedAnchorSearch) {
        if (sealedAnchorSearch is AnchorSearch) {

            search = sealedAnchorSearch
            FrescoImageLoader.getInstance().loadImage(avatarView, sealedAnchorSearch.avatar, "knight_group")
            nameView.text = sealedAnchorSearch.name
            // Anchors already marked as top anchors get a disabled button with a different label,
            // so their row cannot fire onAddClick.
            if (sealedAnchorSearch.isTopAnchor) {
                addButton.isEnabled = false
                addButton.text = "已添加"
            } else {
                addButton.isEnabled = true
                addButton.text = "添加"
            }
        }
    }

    companion object {

        fun create(parent: ViewGroup, listener: Listener): AnchorViewHolder {
            return AnchorViewHolder(
                LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
                , listener)
        }

        val itemLayoutId : Int = R.layout.item_knight_anchor_search
    }
}
