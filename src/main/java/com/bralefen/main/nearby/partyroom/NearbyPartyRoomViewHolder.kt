/*
 * Binds one nearby party room feed onto a NearbyPartyRoomItemView row and passes taps on the row
 * to a NearbyPartyRoomItemListener. bind stores the feed and position, and onClick later hands
 * those same two values back, so a tap reports whatever the latest bind set. The constructor
 * copies the listener into a private field and registers the holder as the row's click listener
 * once, and that registration serves every later bind.
 */
package com.bralefen.main.nearby.partyroom

import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.stagged.StaggeredColors
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomBean
import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed
import com.bralefen.utils.StringUtils
import com.ixvavan.kuaiya.R

class NearbyPartyRoomViewHolder @JvmOverloads constructor(listener: NearbyPartyRoomItemListener?, private val itemView: NearbyPartyRoomItemView, tag: String? = null): FeedViewHolder(itemView, tag), View.OnClickListener {

    private var listener: NearbyPartyRoomItemListener? = null

    private var feed: PartyRoomLiveFeed? = null

    /**
     * Starts at -1 and only changes in bind.
     */
    private var position = -1

    init {
        this.listener = listener
        itemView.setOnClickListener(this)
        position = -1
    }

    /**
     * If the feed or its party room bean is null, only feed and position change and every view
     * keeps what the previous bind set.
     */
    fun bind(feed: PartyRoomLiveFeed?, position: Int) {
        this.feed = feed
        this.position = position
        val partyRoomBean: NearbyPartyRoomBean? = feed?.partyRoomBean
        if (partyRoomBean != null) {
            itemView.containerView?.setBackgroundResource(StaggeredColors.getBackgroundRes())
            itemView.iconView?.setImageResource(if (partyRoomBean.is_game) R.drawable.bm5 else R.drawable.bm6)
            itemView.nameView?.text = partyRoomBean.gaming
            itemView.subtitleView?.text = partyRoomBean.title

            // Above three members, the tag shows the count and at most two avatars appear. For
            // example, member_count 5 with 4 users shows the tag and fills slots 0 and 1, and
            // every slot from 2 up is set to GONE.
            if (partyRoomBean.member_count > 3) {
                // 显示总房间人数
                itemView.tagView?.visibility = View.VISIBLE
                itemView.tagView?.text = StringUtils.getString(R.string.bc0, partyRoomBean.member_count)
                val size = partyRoomBean.users?.size ?: 0
                // Hides every slot past the shown avatars so images left over from a recycled row do
                // not show.
                for (i in 0 until itemView.avatarCount) {
                    itemView.getAvatarView(i)?.visibility = if (i >= (if (size > 2) 2 else size)) View.GONE else View.VISIBLE
                }
                // Loads min(size, 2) avatars, taking each user by index through getUser.
                for (i in 0 until if (size > 2) 2 else size) {
                    val imageView = itemView.getAvatarView(i)
                    imageView?.visibility = View.VISIBLE
                    val user = partyRoomBean.getUser(i)
                    val url = user?.avatar ?: ""
                    if (imageView != null) {
                        FrescoImageLoader.getInstance().loadImage(imageView, url, "user_avatar")
                    }
                }
            } else {
                // At three members or fewer the tag is hidden and each user in the list gets one
                // slot. For example, 2 users fill slots 0 and 1 and hide every later slot.
                val size = partyRoomBean.users?.size ?: 0
                itemView.tagView?.visibility = View.GONE
                for (i in 0 until itemView.avatarCount) {
                    itemView.getAvatarView(i)?.visibility = if (i >= size) View.GONE else View.VISIBLE
                }
                for (i in 0 until size) {
                    val imageView = itemView.getAvatarView(i)
                    val user = partyRoomBean.getUser(i)
                    val url = user?.avatar ?: ""
                    if (imageView != null) {
                        FrescoImageLoader.getInstance().loadImage(imageView, url, "user_avatar")
                    }
                }
            }

            itemView.statusView?.text = partyRoomBean.owner?.getVerifiedName()
            itemView.numberView?.text = partyRoomBean.distance
        }
    }

    override fun onClick(v: View?) {
        // A tap before any bind, or after a bind with a null feed, returns here without calling
        // the listener.
        val feed = this.feed ?: return
        this.listener?.onPartyRoomClick(feed, this.position)
    }

}
