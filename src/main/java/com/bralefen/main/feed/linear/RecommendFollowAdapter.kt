/*
 * Shows a horizontal row of recommended users as fixed-width cards, each with a plain or
 * live-effect avatar, a nickname, a reason and a follow button. RecommendFollowView drives it
 * through setListener and setRecommends, and each of these rebinds every card. On each bind the
 * holder copies the adapter's listener, row position and follow count. A card click logs an event,
 * then goes to the listener or opens the user's live room or profile. A follow click logs an event
 * and follows over the network. The holder remembers its bound user, so a late follow reply only
 * updates the button while that user is still shown.
 */
package com.bralefen.main.feed.linear

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bean.RecommendUser
import com.bralefen.deeplink.BaseDeepLinkManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.me.KotlinHelper
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.LivePowerRoundedView
import com.bralefen.welcome.video.CheckUserIsLivingUseCase
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean

import java.util.HashMap

class RecommendFollowAdapter : RecyclerView.Adapter<RecommendFollowAdapter.ViewHolder>() {

    /**
     * Screen width minus three le gaps and one qv margin, split by 3.5 so three and a half cards
     * fill the width; e.g. (1080 - 3*20 - 30) / 3.5 = 282.86, truncated to 282.
     */
    private val itemWidth = ((DisplayUtils.getScreenWidth() - DisplayUtils.getDimension(R.dimen.le) * 3 - DisplayUtils.getDimension(R.dimen.qv)) / 3.5)
            .toInt()

    /**
     * Replaced as a whole by setRecommends, which stores the caller's list itself.
     */
    private var recommends = arrayListOf<RecommendUser>()
    private var positionInList: Int = 0
    private var listener: RecommendFollowView.Listener? = null

    /**
     * Reaches each holder as fromPage, where events only tell zero from non-zero.
     */
    private var followCount: Int = 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.listener = listener
        holder.location = positionInList
        holder.fromPage = followCount
        // The bind-time position is captured by the click lambdas and logged as "location".
        holder.bind(recommends[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.z0, parent, false) as LinearLayout
        view.layoutParams.width = itemWidth
        // The holder gets listener, positionInList and followCount again on every bind, so
        // setRecommends and setListener also reach holders that already exist.
        return ViewHolder(view, listener, positionInList, followCount)
    }

    /**
     * Restarts the live effect each time a card comes back on screen, even when its live view is
     * hidden.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.refreshLivingView()
    }

    override fun getItemCount(): Int {
        return recommends.size
    }

    fun setListener(listener: RecommendFollowView.Listener?) {
        this.listener = listener
        notifyDataSetChanged()
    }

    fun setRecommends(recommends: ArrayList<RecommendUser>, positionInList: Int, followCount: Int) {
        this.recommends = recommends
        this.positionInList = positionInList
        this.followCount = followCount
        notifyDataSetChanged()
    }

    class ViewHolder constructor(itemView: View, var listener: RecommendFollowView.Listener?, var location: Int, var fromPage: Int) : RecyclerView.ViewHolder(itemView) {
        private val livingPowerView: LivePowerRoundedView? = itemView.findViewById(R.id.bvd)
        private val avatarView: SimpleDraweeView? = itemView.findViewById(R.id.j_)
        private val nicknameView: TextView? = itemView.findViewById(R.id.ehq)
        private val reasonView: TextView? = itemView.findViewById(R.id.edf)
        private val followButton: ImageButton? = itemView.findViewById(R.id.b4l)
        private val livingView: View = itemView.findViewById(R.id.bzv)
        /**
         * Compared by identity in the follow reply, because the holder may be rebound to another
         * user before the reply arrives.
         */
        private var boundUser: RecommendUser? = null

        fun bind(user: RecommendUser, position: Int) {
            boundUser = user
            FrescoImageLoader.getInstance().loadImage(avatarView, user.avatar, "user_avatar")
            livingPowerView?.setAvatar(null, user.avatar)
            nicknameView?.text = user.nickname
            reasonView?.text = user.reason
            // A followed user gets a selected, disabled button, so a follow click only happens for
            // users not yet followed.
            followButton?.isSelected = user.followed
            followButton?.isEnabled = !user.followed
            followButton?.setOnClickListener {
                val map = HashMap<String, String>()
                user.uid?.let {
                    map["Anchor_ID"] = it
                }
                map["location"] = position.toString()
                map["location No."] = location.toString()
                // Any non-zero follow count is logged as "1".
                map["from page"] = if (fromPage == 0) "0" else "1"
                EventAgentWrapper.onEvent(it.context, "click_like_followpage", map)
                follow(user, it)
            }
            itemView.setOnClickListener {
                val map = HashMap<String, String>()
                map["location"] = position.toString()
                user.uid?.let {
                    map["Anchor_ID"] = it
                }
                map["location No."] = location.toString()
                map["from page"] = if (fromPage == 0) "0" else "1"
                EventAgentWrapper.onEvent(it.context, "click_photo_likepage", map)
                // With a listener, onUserClick returns Unit, which is not null, so the fallback
                // runs only when no listener is set.
                listener?.onUserClick(user.uid, itemView) ?: onItemClick(user.uid, itemView)
            }

            // A null or zero living value means not live; livingView stays hidden in both
            // branches.
            if (user.living != null && user.living != 0) {
                avatarView?.visibility = View.GONE
                livingView.visibility = View.GONE
                livingPowerView?.visibility = View.VISIBLE
                livingPowerView?.showLiveEffect(true, 1.15f)
            } else {
                livingPowerView?.visibility = View.GONE
                avatarView?.visibility = View.VISIBLE
                livingView.visibility = View.GONE
            }
        }

        fun refreshLivingView() {
            livingPowerView?.showLiveEffect(true, 1.15f)
        }

        private fun follow(user: RecommendUser, view: View?) {
            // TextUtils.isEmpty is true for both null and "", so neither triggers a request, which
            // keeps the uid!! below from failing.
            if (TextUtils.isEmpty(user.uid)) {
                return
            }
            // With no login token, the user is sent to login instead; this assumes the view's
            // context is an Activity.
            if (!UserUtilsLite.hasToken() && view != null) {
                ActivityJumpUtils.jumpLoginActivity(view.context as Activity)
                return
            }
            UserNetHelper.follow(user.uid!!, "", "", object : ModelRequestListener<BaseBean> {
                override fun onResponse(response: BaseBean) {
                    // user.followed is set even when the holder was rebound, so the next bind of
                    // this user still shows it as followed.
                    if (boundUser === user) {
                        followButton?.isSelected = true
                        followButton?.isEnabled = false
                    }
                    user.followed = true
                }

                override fun onAsyncResponse(bean: BaseBean) {

                }

                override fun onFailure(error: HttpError?, code: Int, message: String?, bean: BaseBean?) {
                    // On failure only a toast is shown; the button stays enabled and followed
                    // stays false, so the user can try again.
                    ToastUtils.showToast(itemView.context, StringUtils.getString(R.string.b5v), false)
                }
            })
        }

        /**
         *点击头像，判断是否主播
         */
        private fun processToLiveOrPersonal(context: Context, uid: String?, extra: String = "", page: String = "page_focus_tab") {
            // A null uid is ignored, since onItemClick passes uid through unchecked.
            if (uid == null) return
            // In the first branch of either, the profile opens. In the second, a living user opens
            // the live room and any other user opens the profile.
            CheckUserIsLivingUseCase()(uid) {
                it.either({
                    jumpToPersonal(context, uid)
                }, {
                    if (it.isLiving()) {
                        // The live room gets the deep-link source as its origin when one exists,
                        // and "video_guide" otherwise.
                        if (BaseDeepLinkManager.isFromDeepLink()) {
                            KotlinHelper.jumpLive(context, it.safeLiveid(), BaseDeepLinkManager.from, "", -1, null)
                        } else {
                            KotlinHelper.jumpLive(context, it.safeLiveid(), "video_guide", "", -1, null)
                        }
                    } else {
                        jumpToPersonal(context, uid)
                    }
                })
            }
        }

        private fun jumpToPersonal(context: Context, uid: String) {
            PersonalActivity.start(context, uid, "", 0)
        }

        fun onItemClick(uid: String?, v: View) {
            processToLiveOrPersonal(v.context, uid, "", "page_focus_tab")
        }
    }
}
