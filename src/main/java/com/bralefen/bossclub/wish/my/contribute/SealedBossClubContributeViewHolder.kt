/*
 * Builds and fills the rows of a contribution ranking list: a plain title row and one row per
 * contributor. Each subclass inflates its own layout through a companion create(parent).
 * ContributeViewHolder finds its child views once, when it is built, and bind writes one
 * contributor and its rank into them.
 */
package com.bralefen.bossclub.wish.my.contribute

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.InjectHelper
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.main.feed.FeedViewHolder

sealed class SealedBossClubContributeViewHolder(view: View) : FeedViewHolder(view) {

    class TitleViewHolder(view: View) : SealedBossClubContributeViewHolder(view) {

        companion object {

            fun create(parent: ViewGroup): TitleViewHolder {
                return TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i, parent, false))
            }
        }
    }

    class ContributeViewHolder(view: View) : SealedBossClubContributeViewHolder(view) {

        private val clickView = view.findViewById<View>(R.id.H)
        private val rankIndex = view.findViewById<TextView>(R.id.T0)
        private val avatarView = view.findViewById<SimpleDraweeView>(R.id.g)
        private val nameView = view.findViewById<TextView>(R.id.F0)
        private val labelView = view.findViewById<BossClubLabelView>(R.id.r0)
        private val scoreView = view.findViewById<TextView>(R.id.a1)
        private val imageLoader: FrescoImageLoader = FrescoImageLoader.getInstance()

        val context: Context
            get() = itemView.context

        /**
         * Every view is reset on each call, so a reused row never keeps the previous contributor's
         * click target, badge or label.
         */
        fun bind(contribute: SealedBossClubContribute.Contribute, rank: Int) {
            clickView.setOnClickListener {
                // If getImplementation() returns null, the click does nothing.
                InjectHelper.getImplementation()?.openPersonalPage(context, contribute.uid)
            }
            // Ranks 1 to 3 map to a badge drawable. Any other rank, including 0 or a negative one,
            // gets null and shows as a plain number.
            val background = rankBackgrounds[rank]
            if (background == null) {
                rankIndex.background = null
                rankIndex.text = rank.toString()
                rankIndex?.typeface = GlobalFunctionsLite.getTypeface()
            } else {
                rankIndex.setBackgroundResource(background)
                rankIndex.text = ""
            }
            imageLoader.loadImage(avatarView, contribute.avatar, "boss_club")
            // Names of up to 8 characters show whole. Longer ones keep 6 characters plus an
            // ellipsis, so a 10-character name shows as 9 characters.
            nameView.text = if (contribute.name.length <= 8) contribute.name else contribute.name.substring(0, 6) + "..."
            if (contribute.isShowLabel) {
                labelView.visibility = View.VISIBLE
                // When isShowLabel is true, labelIcon must be non-null, or the !! throws.
                labelView.bindLabel(contribute.labelIcon!!)
            } else {
                // INVISIBLE keeps the label's space, so the row's layout does not shift between
                // rows with and without a label.
                labelView.visibility = View.INVISIBLE
            }
            scoreView.text = contribute.score
        }

        companion object {

            // The first three ranks show a badge background instead of a number
            private val rankBackgrounds = mapOf(
                1 to R.drawable.s, 2 to R.drawable.t, 3 to R.drawable.u
            )

            fun create(parent: ViewGroup): ContributeViewHolder {
                return ContributeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.h, parent, false))
            }
        }
    }
}
