/*
 * Shows a list of RecommendUser entries as fixed-width cards, each with an avatar, a name, a
 * "房间ID:" line and a collect button. setData replaces the list and rebinds every row. Each
 * ViewHolder binds one user, passes card clicks to the shared listener and, on a collect tap, logs
 * an event and sends ProomCollectRequest. The request callbacks write the result into the user's
 * isCollect and restyle the button only if the holder still shows that same user.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bean.RecommendUser
import com.bralefen.env.AppEnvLite
import com.bralefen.main.feed.linear.RecommendFollowView
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.LivePowerRoundedView
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean

class RecommendFollowAdapter : RecyclerView.Adapter<RecommendFollowAdapter.ViewHolder>() {
    // Width that lets 3.5 items fit across the screen
    private val itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.getDimensionPixelSize(R.dimen.le) * 3 - DisplayUtils.getDimensionPixelSize(
            R.dimen.qv)) / 3.5

    /**
     * Replaced as a whole by setData; row count and binding both read this list.
     */
    private var recommends = arrayListOf<RecommendUser>()

    /**
     * Stored by setData and handed to each ViewHolder when it is created; rows already created
     * keep the values they were built with.
     */
    private var position = 0
    private var followCount = 0
    private var listener: RecommendFollowView.Listener? = null

    override fun getItemCount() = recommends.size

    override fun onBindViewHolder(holder: ViewHolder, index: Int) {
        holder.bind(recommends[index], index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The inflated root must be a LinearLayout with layout params, or the cast or the width
        // assignment throws.
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.afd, parent, false)
                        .apply { (this as LinearLayout).layoutParams.width = itemWidth.toInt() }, listener, position, followCount)
    }

    fun setListener(listener: RecommendFollowView.Listener?) {
        this.listener = listener
    }

    fun setData(recommends: ArrayList<RecommendUser>, position: Int, followCount: Int) {
        this.recommends = recommends
        this.position = position
        this.followCount = followCount
        // Rebinds all visible rows, so each one picks up the new users.
        notifyDataSetChanged()
    }

    /**
     * Holds one card's views; boundUser tracks which user the card currently shows, so request
     * callbacks can tell whether the card has since been rebound.
     */
    class ViewHolder(itemView: View, val listener: RecommendFollowView.Listener?, position: Int, followCount: Int) : RecyclerView.ViewHolder(itemView) {
        private val powerAvatar: LivePowerRoundedView? =
                itemView.findViewById(R.id.bvd)
        private val avatarImage: SimpleDraweeView? =
                itemView.findViewById(R.id.j_)
        private val nameText: TextView? = itemView.findViewById(R.id.ehq)
        private val idText: TextView? = itemView.findViewById(R.id.edf)
        private val collectText: TextView? =
                itemView.findViewById(R.id.b4l)
        private var boundUser: RecommendUser? = null

        fun bind(user: RecommendUser, index: Int) {
            boundUser = user
            // A non-null liveid selects the ring avatar with the live effect and hides the plain
            // image while keeping its space.
            if (user.liveid != null) {
                powerAvatar?.visibility = View.VISIBLE
                powerAvatar?.setAvatar(null, user.avatar)
                avatarImage?.visibility = View.INVISIBLE
                powerAvatar?.showLiveEffect(true, 1.15f)
            } else {
                // The ring avatar is set GONE here; the live branch makes it visible again.
                powerAvatar?.visibility = View.GONE
                avatarImage?.visibility = View.VISIBLE
            }
            // The plain image view gets the avatar in both branches, even when it is hidden.
            FrescoImageLoader.getInstance().displayImage(avatarImage, user.avatar, "proom")
            nameText?.text = user.prname
            idText?.text = "房间ID:" + user.prid
            // isCollect must be non-null here, or the !! throws; collected users get a disabled
            // button.
            if (user.isCollect!!) {
                collectText?.setBackgroundResource(R.drawable.aby)
                collectText?.text = "已收藏"
                collectText?.setTextColor(Color.parseColor("#AAAAAA"))
                collectText?.isEnabled = false
            } else {
                collectText?.setBackgroundResource(R.drawable.a4k)
                collectText?.text = "收藏"
                collectText?.setTextColor(Color.parseColor("#ffffff"))
                collectText?.isEnabled = true
            }
            // The listener is set again on every bind, so a reused holder always collects the user
            // it currently shows.
            collectText?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_house_collection", "from","follow_room")
                    collect(user)
                }
            })
            // Does nothing while no listener has been set.
            itemView.setOnClickListener {
                listener?.onFollow(user, itemView)
            }
        }
        /**
         * Without a prid no request is sent and nothing changes. The button is not disabled while
         * the request is in flight, so it stays tappable until a callback arrives.
         */
        private fun collect(user: RecommendUser) {
            if (TextUtils.isEmpty(user.prid)) return
            val listener=object :ModelRequestListener<BaseBean>{
                override fun onFailure(error: HttpError?, errno: Int, message: String?, data: BaseBean?) {
                    // Any failure other than errno 1099 leaves the user marked as not collected.
                    user.isCollect=false
                    // 1099 is treated as already collected
                    if (errno==1099){
                        user.isCollect=true
                    }
                    // If the holder was rebound to another user while the request ran, only the
                    // model changes and the other user's button is left alone.
                    if (boundUser !== user) return
                    if (user.isCollect!!){
                        collectText?.setBackgroundResource(R.drawable.aby)
                        collectText?.text = "已收藏"
                        collectText?.setTextColor(Color.parseColor("#999999"))
                        collectText?.isEnabled = false
                    }else{
                        collectText?.setBackgroundResource(R.drawable.a4k)
                        collectText?.text = "收藏"
                        collectText?.setTextColor(Color.parseColor("#ffffff"))
                        collectText?.isEnabled = true
                    }
                }

                override fun onResponse(bean: BaseBean?) {
                    // Counts as collected only when the response has errno 0; a null bean or any
                    // other errno sets false.
                    user.isCollect=bean?.errno?.equals(0) == true
                    if (boundUser !== user) return
                    if (user.isCollect!!){
                        collectText?.setBackgroundResource(R.drawable.aby)
                        collectText?.text = "已收藏"
                        collectText?.setTextColor(Color.parseColor("#999999"))
                        collectText?.isEnabled = false
                    }else{
                        collectText?.setBackgroundResource(R.drawable.a4k)
                        collectText?.text = "收藏"
                        collectText?.setTextColor(Color.parseColor("#ffffff"))
                        collectText?.isEnabled = true
                    }
                }

                override fun onAsyncResponse(bean: BaseBean) {
                }

            }
            // Sends the request; one of the callbacks above later updates both the model and, if
            // still bound, the button.
            ProomCollectRequest.collect(user.prid,listener)
        }
    }
}
