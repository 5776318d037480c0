/*
 * Builds and fills the row holder for anchor lists. create inflates the item layout and wraps it.
 * bind stores one anchor and draws its avatar, border colour and order label. A tap on the row
 * reports the most recently bound anchor to the listener.
 */
package com.bralefen.bossclub.privilege.join.anchor

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.R

sealed class SealedPrivilegeAnchorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    class AnchorViewHolder(view: View, val listener: Listener) :
        SealedPrivilegeAnchorViewHolder(view) {

        interface Listener {
            fun onAnchorClick(view: View, anchor: Anchor)
        }

        private var anchor: Anchor? = null

        private val avatar: SimpleDraweeView = view.findViewById(R.id.avatar)
        private val orderText: TextView = view.findViewById(R.id.order_text)
        private val imageLoader = FrescoImageLoader.getInstance()

        /**
         * Resolved once per holder, from the context of the view it wraps.
         */
        private val selectedBorderColor = ResourcesCompat.getColor(view.context.resources, R.color.anchor_selected_border, null)
        @ColorInt
        private val unselectedBorderColor = Color.WHITE

        init {
            // Taps before the first bind find no anchor and are ignored.
            view.setOnClickListener { v ->
                anchor?.let {
                    listener.onAnchorClick(v, it)
                }
            }
        }

        fun bind(anchor: Anchor) {
            this.anchor = anchor
            imageLoader.loadImage(avatar, anchor.avatar, "boss_club")
            val hierarchy = this.avatar.hierarchy
            val roundingParams = hierarchy.roundingParams
            // The border colour changes only when the avatar already has rounding params;
            // otherwise the border is left as it is.
            if (roundingParams != null) {
                roundingParams.borderColor = if (anchor.isSelected) {
                    selectedBorderColor
                } else {
                    unselectedBorderColor
                }
                // The changed params are assigned back so the hierarchy applies the new border
                // colour.
                hierarchy.roundingParams = roundingParams
            }
            // Hosts get a fixed label in place of their order string.
            orderText.text = when {
                anchor.isHost -> "主持"
                else -> anchor.order.toString()
            }
            // Mirrors the anchor's selection onto the text view, so state-based styling on it
            // follows the selection.
            orderText.isSelected = anchor.isSelected
        }

        companion object {
            fun create(parent: ViewGroup, listener: Listener): AnchorViewHolder {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_privilege_anchor, parent, false)
                return AnchorViewHolder(view, listener)
            }
        }
    }
}
