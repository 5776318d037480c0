/*
 * Renders one group-arrive record into a row inflated from group_arrive_record. create inflates
 * the row, the constructor looks up the anchor, sponsor, participator avatar and text views once,
 * and bind fills them for each record. The sponsor and the participators share the maxAvatarCount
 * slots, so having a sponsor leaves one fewer participator avatar shown.
 */
package com.bralefen.knightgroup.fragment.record.arrive

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.knightgroup.R
import com.bralefen.main.feed.FeedViewHolder

sealed class SealedGroupArriveViewHolder(itemView: View) : FeedViewHolder(itemView) {

    class GroupArriveViewHolder(view: View) : SealedGroupArriveViewHolder(view) {

        private val anchorAvatar = view.findViewById<SimpleDraweeView>(R.id.anchor_avatar)
        private val sponsorAvatar = view.findViewById<SimpleDraweeView>(R.id.sponsor_avatar)
        private val sponsorTag = view.findViewById<View>(R.id.sponsor_tag)
        /**
         * Five views in avatarIds order, so slot i shows participator i.
         */
        private val avatars = findAvatarViews(view)
        private val arriveState = view.findViewById<ImageView>(R.id.arrive_state)
        private val dateView = view.findViewById<TextView>(R.id.date_view)
        private val imageLoader = FrescoImageLoader.getInstance()
        private val roomTypeText = view.findViewById<TextView>(R.id.room_type_text)

        /**
         * bindSponsor shows or hides these two views together.
         */
        private val sponsorViews: Array<View> = arrayOf(
            sponsorAvatar,
            sponsorTag
        )

        fun loadImage(
            display: SimpleDraweeView,
            url: String,
            failType: String
        ) {
            FrescoImageLoader.getInstance().load(display, url, failType)
        }

        fun bind(groupArrive: SealedGroupArrive.GroupArrive) {
            imageLoader.load(anchorAvatar, groupArrive.anchor, "knight_group")
            var leftAvatarCount = SealedGroupArrive.GroupArrive.maxAvatarCount
            // a sponsor takes one of the avatar slots
            if (groupArrive.sponsor == null) {
                bindSponsor(true)
            } else {
                bindSponsor(false, groupArrive.sponsor)
                leftAvatarCount -= 1
            }
            // Worked case: with a sponsor and 7 participators this gives 5-1=4, capped at 7, so
            // slots 0 to 3 load and slot 4 is hidden; with no sponsor and 3 participators it gives
            // 3, so slots 3 and 4 are hidden. The cap keeps the participator index below the list
            // size.
            leftAvatarCount = leftAvatarCount.coerceAtMost(groupArrive.participator.size)
            var cursor = 0
            // Every slot is visited, so a slot shown by an earlier bind is hidden again when fewer
            // avatars are needed.
            while (cursor < avatars.size) {
                if (cursor < leftAvatarCount) {
                    show(avatars[cursor])
                    loadImage(avatars[cursor], groupArrive.participator[cursor], "knight_group")
                } else {
                    hide(avatars[cursor])
                }
                cursor++
            }
            arriveState.setImageResource(
                if (groupArrive.success) R.drawable.arrive_success
                else R.drawable.arrive_failed
            )
            dateView.text = groupArrive.dateStr
            roomTypeText.text = groupArrive.roomType
        }

        /**
         * When hidden is true, both sponsor views are set to GONE and nothing loads; otherwise
         * they are shown, and the sponsor image loads if one is given.
         */
        fun bindSponsor(hidden: Boolean, sponsor: String? = null) {
            val visibility = if (hidden) View.GONE else View.VISIBLE
            sponsorViews.forEach { it.visibility = visibility }
            if (!hidden && sponsor != null) {
                loadImage(sponsorAvatar, sponsor, "knight_group")
            }
        }

        fun hide(view: View) {
            view.visibility = View.GONE
        }

        fun show(view: View) {
            view.visibility = View.VISIBLE
        }

        companion object {

            private val avatarIds = arrayOf(
                R.id.participator_avatar_1,
                R.id.participator_avatar_2,
                R.id.participator_avatar_3,
                R.id.participator_avatar_4,
                R.id.participator_avatar_5
            )

            fun findAvatarViews(view: View): List<SimpleDraweeView> {
                return avatarIds.map { view.findViewById<SimpleDraweeView>(it) }
            }

            /**
             * Inflates without attaching to parent, so the parent's layout params apply and the
             * caller does the attaching.
             */
            fun create(parent: ViewGroup): GroupArriveViewHolder {
                val inflate = LayoutInflater.from(parent.context)
                    .inflate(R.layout.group_arrive_record, parent, false)
                return GroupArriveViewHolder(inflate)
            }
        }
    }
}
