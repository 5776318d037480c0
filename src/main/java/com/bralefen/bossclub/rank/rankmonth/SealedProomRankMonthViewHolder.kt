/*
 * Provides the list view holders for the monthly room ranking. One holder shows a fixed tip
 * string. The other binds a ProomRankMonth row into a rank badge or number, an avatar, a shortened
 * name, a score, and formatted boss count and club level texts. Each holder is built through its
 * companion create, which inflates its own item layout. Child views are looked up once in the
 * constructor, so bind can run again on the same holder and must reset every field it touches.
 */
package com.bralefen.bossclub.rank.rankmonth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.R
import com.bralefen.bossclub.rank.rankmonth.SealedProomRankMonth.ProomRankMonth
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.RoundedImageView

sealed class SealedProomRankMonthViewHolder(view: View)
    : FeedViewHolder(view) {

    class TipViewHolder(view: View) : SealedProomRankMonthViewHolder(view) {
        private val rankTipView: TextView = view.findViewById(R.id.rank_tip)

        fun showTip() {
            rankTipView.text = StringUtilsLite.getString(R.string.proom_month_rank_tip)
        }

        companion object {
            fun create(parent: ViewGroup): TipViewHolder {
                // attachToRoot is false, so the item takes its layout params from parent but is
                // added to it by the list rather than here.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_proom_rank_month_tip, parent, false)
                return TipViewHolder(view)
            }
        }
    }

    class ProomRankMonthViewHolder(view: View)
        : SealedProomRankMonthViewHolder(view) {
        private val rankIndex: TextView = view.findViewById(R.id.rank_index)
        private val avatarView: RoundedImageView = view.findViewById(R.id.avatar)
        private val nameView: TextView = view.findViewById(R.id.name)
        private val scoreView: TextView = view.findViewById(R.id.score)
        private val bossNumView: TextView = view.findViewById(R.id.boss_num)
        private val levelView: TextView = view.findViewById(R.id.level)
        private val imageLoader = FrescoImageLoader.getInstance()

        fun bind(proomRankMonth: ProomRankMonth) {
            // Indexes 1 to 3 find a drawable; any other index, such as 4 or 0, gives null and
            // takes the text branch.
            val rankIndexIcon = rankIcons[proomRankMonth.index]
            if (rankIndexIcon == null) {
                // Clearing the background matters when the holder was last bound to a top-three
                // row, or that row's icon would stay.
                rankIndex.background = null
                rankIndex.text = proomRankMonth.index.toString()
                rankIndex.typeface = GlobalFunctionsLite.getTypeface()
            } else {
                rankIndex.setBackgroundResource(rankIndexIcon)
                // Emptied so a number from an earlier bind does not show over the icon.
                rankIndex.text = ""
            }
            imageLoader.load(avatarView, proomRankMonth.avatar, "boss_club")
            // Names over 10 UTF-16 chars are cut to their first 10 plus "...", so a 12-char name
            // shows as 13 chars.
            nameView.text = if (proomRankMonth.name.length <= 10) proomRankMonth.name else proomRankMonth.name.substring(0, 10) + "..."
            scoreView.text = proomRankMonth.score.toString()
            bossNumView.text = StringUtilsLite.getString(R.string.proom_boss_num, proomRankMonth.bossNum.toString())
            levelView.text = StringUtilsLite.getString(R.string.proom_club_level, proomRankMonth.clubLevel.toString())
        }

        companion object {
            // Icons for the top three ranks; other ranks show the number as text
            private val rankIcons = mapOf(1 to R.drawable.ic_rank_1, 2 to R.drawable.ic_rank_2, 3 to R.drawable.ic_rank_3)

            fun create(parent: ViewGroup): ProomRankMonthViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_proom_rank_month, parent, false)
                return ProomRankMonthViewHolder(view)
            }
        }
    }
}
