/*
 * Holds the two row views of the daily rank list, matching the two SealedProomRankDay cases. Each
 * holder has a companion create that inflates its layout, and it finds its child views once when
 * it is built. ProomRankDayViewHolder fills a room row from a ProomRankDay: it shows a badge for
 * the top ranks and a number for the others. TipViewHolder shows a fixed tip string.
 */
package com.bralefen.bossclub.rank.rankday

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.R
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.RoundedImageView

sealed class SealedProomRankDayViewHolder(
    view: View
) : FeedViewHolder(view) {

    class ProomRankDayViewHolder(view: View) : SealedProomRankDayViewHolder(view) {

        companion object {
            /**
             * Only ranks 1 to 3 get a badge drawable. Any other index, including 0 or a negative
             * one, finds no entry and is drawn as text.
             */
            private val rankDrawables = mapOf(
                1 to R.drawable.s,
                2 to R.drawable.t,
                3 to R.drawable.u
            )

            /**
             * Inflating with attachToRoot false lets the parent supply only layout params, so the
             * view is not added to it here.
             */
            fun create(parent: ViewGroup): ProomRankDayViewHolder {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.E, parent, false)
                return ProomRankDayViewHolder(view)

            }
        }

        /**
         * Views are looked up once at construction and reused on every bind.
         */
        private val rankIndex = view.findViewById<TextView>(R.id.B1)
        private val avatarView = view.findViewById<RoundedImageView>(R.id.g0)
        private val nameView = view.findViewById<TextView>(R.id.A1)
        private val scoreView = view.findViewById<TextView>(R.id.t1)
        private val bossNumView = view.findViewById<TextView>(R.id.s1)
        private val levelView = view.findViewById<TextView>(R.id.s0)
        private val imageLoader = FrescoImageLoader.getInstance()

        fun bind(proomRankDay: SealedProomRankDay.ProomRankDay) {
            // A missing entry selects the numeric path. The background is cleared because a holder
            // bound again may still show a badge from an earlier rank.
            rankDrawables[proomRankDay.index].let { drawable ->
                if (drawable == null) {
                    rankIndex.background = null
                    rankIndex.text = proomRankDay.index.toString()
                    rankIndex?.typeface = GlobalFunctionsLite.getNumberTypeface()
                } else {
                    rankIndex.setBackgroundResource(drawable)
                    rankIndex.text = ""
                }
            }
            imageLoader.loadImage(avatarView, proomRankDay.avatar, "boss_club")
            // A name longer than 10 characters is cut to its first 10 and gets "..." added. For
            // example, a 12-character name shows 10 characters plus "...", while a name of exactly
            // 10 characters is shown whole.
            nameView.text = if (proomRankDay.name.length <= 10) {
                proomRankDay.name
            } else {
                proomRankDay.name.substring(0, 10) + "..."
            }
            scoreView.text = proomRankDay.score.toString()
            // The boss count and club level are passed as text arguments to string resources.
            bossNumView.text = StringUtilsLite.getString(R.string.I, proomRankDay.bossNum.toString())
            levelView.text = StringUtilsLite.getString(R.string.L, proomRankDay.clubLevel.toString())
        }
    }


    class TipViewHolder(view: View) : SealedProomRankDayViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup): TipViewHolder {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.D, parent, false)
                return TipViewHolder(view)
            }
        }

        private val rankTipView = view.findViewById<TextView>(R.id.C1)

        /**
         * The tip text comes only from a fixed string resource, so binding needs no row data.
         */
        fun bindTip() {
            rankTipView.text = StringUtilsLite.getString(R.string.J)
        }

    }

}
