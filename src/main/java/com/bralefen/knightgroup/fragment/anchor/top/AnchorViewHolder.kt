/*
 * Shows one ranked top anchor row with its index, avatar and name, and passes taps to a Listener.
 * create inflates the row and sets the listener. bind stores the TopAnchor so that the click
 * handlers can report it. Taps on the avatar or the name go to onItemClick, and taps on the action
 * button go to onActionClick.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.knightgroup.R

class AnchorViewHolder(view: View) : SealedAnchorViewHolder(view) {
    private val indexText: TextView = itemView.findViewById(R.id.index_text)
    private val avatar: SimpleDraweeView = itemView.findViewById(R.id.avatar)
    private val nameText: TextView = itemView.findViewById(R.id.name_text)

    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Taps before the first bind, when no anchor is stored, are ignored.
            val anchor = anchor ?: return
            listener ?.onItemClick(v, anchor)
        }
    }

    var listener : Listener? = null
    var anchor : TopAnchor? = null
        private set

    init {
        avatar.setOnClickListener(clickListener)
        nameText.setOnClickListener(clickListener)
        itemView.findViewById<View>(R.id.action_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                anchor ?.let { listener?.onActionClick(it) }
            }
        })
    }

    override fun bind(anchor: SealedAnchor) {
        // A non-TopAnchor item is skipped without clearing the previous anchor, so the holder
        // keeps its old views and click target.
        val value = anchor as? TopAnchor ?: return

        this.anchor = value

        // The index is shown as given, for example index 3 displays "3".
        indexText.text = value.index.toString()
        FrescoImageLoader
                .getInstance()
                .displayImage(avatar, value.avatar, "knight_group")

        nameText.text = value.name
    }

    interface Listener {
        fun onItemClick(view: View, anchor: TopAnchor)
        fun onActionClick(anchor: TopAnchor)
    }

    companion object {
        @LayoutRes
        fun getLayoutId() = R.layout.item_top_anchor

        /**
         * The view is inflated without attaching it to parent, because RecyclerView attaches it
         * itself.
         */
        fun create(parent: ViewGroup, listener: Listener): AnchorViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(getLayoutId(), parent, false)
            return AnchorViewHolder(view).also {
                it.listener = listener
            }
        }
    }
}
