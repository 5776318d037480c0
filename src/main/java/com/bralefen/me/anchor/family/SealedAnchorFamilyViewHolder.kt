/*
 * Holds one view holder per SealedAnchorFamily row kind, each inflating its own layout through a
 * companion create(parent) factory. FamilyViewHolder and AgentViewHolder fill their views in
 * bind(). FrescoImageLoader loads their pictures under the "anchor_family" tag. AgentViewHolder
 * keeps the last bound agent so that its confirm button can report that row to a Listener. The
 * holders only display data and forward taps; choosing the holder for each item happens elsewhere.
 */
package com.bralefen.me.anchor.family

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.main.feed.FeedViewHolder
import com.ixvavan.kuaiya.R

/**
 * Being sealed lets code that receives a holder handle every row kind exhaustively in a when
 * expression.
 */
sealed class SealedAnchorFamilyViewHolder(view: View) : FeedViewHolder(view) {

    class TipViewHolder(view: View) : SealedAnchorFamilyViewHolder(view) {
        companion object {
            fun create(parent: ViewGroup): TipViewHolder {
                // Inflates with attachToRoot false because the parent list attaches the row
                // itself; passing the parent still applies its layout params.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.gs, parent, false)
                return TipViewHolder(view)
            }
        }
    }

    class FamilyViewHolder(view: View) : SealedAnchorFamilyViewHolder(view) {
        /**
         * The avatar and name views use the same ids as AgentViewHolder, so the two layouts share
         * these view ids.
         */
        private val avatarView: SimpleDraweeView = view.findViewById(R.id.j_)
        private val nameView: TextView = view.findViewById(R.id.cem)
        private val bossNameView: TextView = view.findViewById(R.id.ny)

        @SuppressLint("SetTextI18n")
        fun bind(family: SealedAnchorFamily.Family) {
            FrescoImageLoader.getInstance().loadImage(avatarView, family.logo, "anchor_family")
            nameView.text = family.familyName
            // The boss name is shown after a fixed label prefix, so an empty bossName still shows
            // the label.
            bossNameView.text = "家族长: ${family.bossName}"
        }

        companion object {
            fun create(parent: ViewGroup): FamilyViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.gr, parent, false)
                return FamilyViewHolder(view)
            }
        }
    }

    class AgentViewHolder(view: View, listener: Listener) : SealedAnchorFamilyViewHolder(view) {
        interface Listener {
            fun onConfirm(agent: SealedAnchorFamily.Agent)
        }

        /**
         * Set on each bind so that a recycled holder reports the agent it shows now. It stays null
         * until the first bind, so a tap before then does nothing.
         */
        var agent: SealedAnchorFamily.Agent? = null
            private set
        private val avatarView: SimpleDraweeView = view.findViewById(R.id.j_)
        private val nameView: TextView = view.findViewById(R.id.cem)
        private val levelView: TextView = view.findViewById(R.id.brb)
        private val confirmView: TextView = view.findViewById(R.id.a85)

        init {
            // Registered once per holder, not per bind; the lambda reads agent at click time, so
            // rebinding needs no new listener.
            confirmView.setOnClickListener {
                agent?.let {
                    listener.onConfirm(it)
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(agent: SealedAnchorFamily.Agent) {
            // Stored before the views are filled so that the confirm click always matches the
            // displayed row.
            this.agent = agent
            FrescoImageLoader.getInstance().loadImage(avatarView, agent.avatar, "anchor_family")
            nameView.text = agent.name
            // The level is an Int placed after a fixed label, so 3 shows as the label followed by
            // 3.
            levelView.text = "等级：${agent.level}"
        }

        companion object {
            fun create(parent: ViewGroup, listener: Listener): AgentViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.gp, parent, false)
                return AgentViewHolder(view, listener)
            }
        }
    }
}
