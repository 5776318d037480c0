/*
 * Binds one recruit list entry into an inflated row: club avatar, level badge, join requirement,
 * declaration, member count and an action button. GroupRecruitViewHolder is the only subtype of
 * the sealed class here; create() inflates the row layout and returns a holder whose views are
 * looked up once, in the constructor. The adapter calls bind for each item and may set listener.
 * Taps on the button go to that listener with the item and its current position, while taps on the
 * row open KnightGroupOtherDialogActivity for the item's club.
 */
package com.bralefen.knightgroup.fragment.recruit

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.activities.KnightGroupOtherDialogActivity
import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruit.GroupRecruitItem
import com.bralefen.knightgroup.viewholder.KnightGroupLevelHolder
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.utils.StringUtilsLite

sealed class SealedGroupRecruitViewHolder(view: View) : FeedViewHolder(view) {

    class GroupRecruitViewHolder(private val rootView: View) : SealedGroupRecruitViewHolder(rootView) {
        private val container: ConstraintLayout = rootView.findViewById(R.id.t)
        private val avatarView: SimpleDraweeView = rootView.findViewById(R.id.h0)
        private val levelHolder = KnightGroupLevelHolder(rootView)
        private val conditionView: TextView = rootView.findViewById(R.id.D2)
        private val declarationView: TextView = rootView.findViewById(R.id.K2)
        private val memberCountView: TextView = rootView.findViewById(R.id.h3)
        private val actionView: TextView = rootView.findViewById(R.id.B2)
        private val imageLoader = FrescoImageLoader.getInstance()

        /**
         * Read when the button is tapped, not when bind runs, so it can be set or replaced after
         * bind; while it is null, taps on the button do nothing.
         */
        var listener: Listener? = null

        val context: Context
            get() = itemView.context

        fun bind(item: GroupRecruitItem) {
            // An empty or null icon falls back to the bundled drawable, so a recycled row never
            // keeps the previous club's image.
            if (!TextUtils.isEmpty(item.icon)) {
                imageLoader.displayImage(avatarView, item.icon, "knight_group")
            } else {
                avatarView.setActualImageResource(R.drawable.l)
            }
            levelHolder.bind(item.level.levelIcon, item.level.levelIconColor, item.level.clubName)
            conditionView.text = StringUtilsLite.getString(R.string.b0, item.applyRequirement)
            declarationView.text = item.declaration
            // Fills the format string with the current and total member counts, for example 12 and
            // 30.
            memberCountView.text = StringUtilsLite.getString(R.string.z0, item.memberCount.clubMembers, item.memberCount.clubMembersTotal)

            bindAction(item)

            // Set again on every bind so the lambda holds this item's clubId, not that of the item
            // the recycled row showed before.
            container.setOnClickListener {
                KnightGroupOtherDialogActivity.start(context, item.clubId)
            }
        }

        // Text and background of the action button depend on the apply state
        private fun bindAction(item: GroupRecruitItem) {
            // State 1 gets text v0 and background B; any other value, 0 included, gets text e and
            // background A. Every branch installs the same listener call.
            when (item.applyState) {
                0 -> {
                    actionView.text = StringUtilsLite.getString(R.string.e)
                    actionView.background = actionView.context.resources.getDrawable(R.drawable.A)
                    actionView.setOnClickListener {
                        // adapterPosition is read at tap time, so it reflects moves made after
                        // bind.
                        listener?.onClick(item, adapterPosition)
                    }
                }

                1 -> {
                    actionView.text = StringUtilsLite.getString(R.string.v0)
                    actionView.background = actionView.context.resources.getDrawable(R.drawable.B)
                    actionView.setOnClickListener {
                        listener?.onClick(item, adapterPosition)
                    }

                }

                else -> {
                    actionView.text = StringUtilsLite.getString(R.string.e)
                    actionView.background = actionView.context.resources.getDrawable(R.drawable.A)
                    actionView.setOnClickListener {
                        listener?.onClick(item, adapterPosition)
                    }
                }
            }
        }

        /**
         * Implemented by the list's owner to handle the action button; position is the holder's
         * adapter position when the button was tapped.
         */
        interface Listener {
            fun onClick(item: GroupRecruitItem, position: Int)
        }

        companion object {
            fun create(parent: ViewGroup): GroupRecruitViewHolder {
                // attachToRoot is false, so parent only supplies layout params and the view is not
                // added to it here.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.i0, parent, false)
                return GroupRecruitViewHolder(view)
            }
        }
    }

}
