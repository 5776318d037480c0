/*
 * Defines the rows of the boss rank list, each showing a rank, avatar, name, score and member
 * label. BossRankViewHolder.create inflates the row layout, and the constructor looks up and
 * caches the child views once. bind then fills those cached views from a single BossRankData. It
 * also installs a click handler that forwards the row's data and its adapter position to the
 * Listener supplied at creation.
 */
package com.bralefen.bossclub.rank.bossrank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.label.BossClubLabelView.BossClubLabel
import com.bralefen.main.feed.FeedViewHolder

sealed class SealedBossRankViewHolder(view: View) : FeedViewHolder(view) {
    class BossRankViewHolder(view: View, val listener: Listener) :
        SealedBossRankViewHolder(view) {
        companion object {
            // The top three ranks show a badge instead of a number
            private val drawableByRank = mapOf(
                1 to R.drawable.boss_rank_1,
                2 to R.drawable.boss_rank_2,
                3 to R.drawable.boss_rank_3,
            )

            /**
             * Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
             */
            fun create(
                parent: ViewGroup,
                listener: Listener
            ): BossRankViewHolder {
                val inflate =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_boss_rank, parent, false)
                return BossRankViewHolder(inflate, listener)
            }
        }

        private val rootView = view
        private val rankIndexView: TextView = view.findViewById(R.id.rank_index)
        private val avatarView: SimpleDraweeView = view.findViewById(R.id.avatar)
        private val nameView: TextView = view.findViewById(R.id.name_view)
        private val scoreView: TextView = view.findViewById(R.id.score_view)
        private val labelView: BossClubLabelView = view.findViewById(R.id.label_view)

        private val imageLoader = FrescoImageLoader.getInstance()

        val context: Context
            get() = itemView.context

        fun bind(bossRankData: SealedBossRank.BossRankData) {
            // Only ranks 1 to 3 find a drawable; any other index, including 0 or a negative one,
            // gives null and is shown as a number.
            val rankDrawable = drawableByRank[bossRankData.index]
            if (rankDrawable == null) {
                // Both branches reset the background and text because holders are recycled: a row
                // that showed the rank-1 badge and is rebound to rank 4 would otherwise keep the
                // badge.
                rankIndexView.background = null
                rankIndexView.text = bossRankData.index.toString()
                rankIndexView?.setTypeface(GlobalFunctionsLite.getTypeface())
            } else {
                rankIndexView.setBackgroundResource(rankDrawable)
                rankIndexView.text = ""
            }
            imageLoader.loadImage(avatarView, bossRankData.avatar, "boss_club")
            // Names up to 8 characters are shown whole. A 10-character name keeps its first 8
            // characters plus "...", so 11 characters are shown.
            val name = if (bossRankData.name.length <= 8) {
                bossRankData.name
            } else {
                bossRankData.name.substring(0, 8) + "..."
            }
            nameView.text = name
            scoreView.text = "老板积分：${bossRankData.scoreStr}"
            // Only status 1 marks the label as active; any other value binds it as inactive.
            labelView.bindLabel(
                BossClubLabel(
                    isActive = bossRankData.status == 1,
                    level = bossRankData.memberLevelData.level,
                    name = bossRankData.memberLevelData.name
                )
            )
            // Each bind replaces the previous click listener. adapterPosition is read at click
            // time, so it reflects the row's current position rather than its position when bound.
            rootView.setOnClickListener {
                bossRankData.let {
                    listener.onItemClick(context, adapterPosition, it)
                }
            }
        }




        /**
         * Implemented by the screen that owns the list; it receives the row's context, its adapter
         * position and the bound data.
         */
        interface Listener {
            fun onItemClick(context: Context, position: Int, bossRankData: SealedBossRank.BossRankData)
        }
    }
}
