/*
 * Builds the video layer of a seat and fits that seat's rectangle to the video's layout. create
 * registers the view with a parent ProomSeatView, binds its data and leaves it hidden. createView
 * adds a hidden loading cover when the base view is a ConstraintLayout. onLayoutBean and release
 * call layoutVideoInSeat, which derives a rect from the seat rect in the data center and the
 * video's layout bean. It then writes that rect to the seat view and back to the data center.
 * updateSeatInfo hides the cover when the seat's uid changes and pushes seat state to the
 * children.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.immerse.getTopMargin
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.props.ProomDySeatProps
import com.bralefen.proom.virtualview.props.ProomDySeatVideoProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.LivingLog
import org.json.JSONObject

class ProomSeatVideoView private constructor(layoutManager: ProomLayoutManager) :
    ProomCommonViewGroup<ProomDySeatVideoProps>(layoutManager) {

    private var seatUser: ProomUser? = null

    /**
     * Set only in createView when the base view is a ConstraintLayout; otherwise it stays null and
     * showLoadingView only logs.
     */
    private var loadingView : ProomSeatVideoLoadingView?= null
    companion object {
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatVideoProps,
            parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatVideoView {
            val view = ProomSeatVideoView(layoutManager)
            view.initView(context, props, parent)
            //回调父类，并完成数据绑定
            if (parent is ProomSeatView) {
                parent.setVideoView(view)
            }
            view.bindData(props.data)
            //默认隐藏Video层
            view.setVisibility(View.GONE)
            return view
        }
    }

    override fun release() {
        super.release()
        // After the base release, the seat layout is computed again from the parent seat's props.
        if (parentGroup is ProomSeatView) {
            layoutVideoInSeat(layoutManager, (parentGroup as ProomSeatView).props, parentGroup as ProomSeatView)
        }
    }

    override fun applyLayoutJson(rootView: ProomRootView, pObj: JSONObject) {
        super.applyLayoutJson(rootView, pObj)
        pObj.run {
            // Only a JSON update that contains a layout key makes the parent seat recompute its
            // user rect.
            if (has("layout")) {
                if (parentGroup is ProomSeatView) {
                    (parentGroup as ProomSeatView).updateUserRect()
                }
            }
        }
    }

    fun layoutVideoInSeat(
        layoutManager: ProomLayoutManager,
        seatProps: ProomDySeatProps,
        seatView: ProomSeatView
    ) {
        // The seat rect is looked up in the data center by the seat number as a string.
        val seatRect = layoutManager.dataCenter.getSeatLayoutRect(seatProps.seat.toString())
        val bounds = layoutManager.bounds
        val layoutBean = seatProps.layoutBean
        // If any input is missing, the seat rect is left unchanged.
        if (bounds != null && props.layoutBean != null && layoutBean != null && seatRect != null) {
            // A seat sized by auto width or auto height is skipped entirely.
            if (layoutBean.widthAuto || layoutBean.heightAuto) {
                return
            }
            val videoLayoutBean = props.layoutBean
            if (videoLayoutBean != null) {
                val rect = Rect()
                var width = videoLayoutBean.width
                var height = videoLayoutBean.height
                // Int.MIN_VALUE marks an unset value. Example: a seat 300 wide with left 10, right
                // 20 and no width gives 270. With only one side set, the width is the full 300.
                if (width == Int.MIN_VALUE) {
                    if (videoLayoutBean.left > Int.MIN_VALUE && videoLayoutBean.right > Int.MIN_VALUE) {
                        width =
                            seatRect.width() - videoLayoutBean.left - videoLayoutBean.right
                    } else {
                        width = seatRect.width()
                    }
                }
                if (height == Int.MIN_VALUE) {
                    if (videoLayoutBean.top > Int.MIN_VALUE && videoLayoutBean.bottom > Int.MIN_VALUE) {
                        height =
                            seatRect.height() - videoLayoutBean.top - videoLayoutBean.bottom
                    } else {
                        height = seatRect.height()
                    }
                }
                //计算x
                if (videoLayoutBean.left > Int.MIN_VALUE) {
                    rect.left = seatRect.left + videoLayoutBean.left
                    rect.right = rect.left + width
                } else if (videoLayoutBean.right > Int.MIN_VALUE) {
                    rect.right = seatRect.right - videoLayoutBean.right
                    rect.left = rect.right - width
                } else if (videoLayoutBean.centerLand) {
                    rect.left = seatRect.left + (seatRect.width() - width) / 2
                    rect.right = rect.left + width
                }
                //计算y
                if (videoLayoutBean.top > Int.MIN_VALUE) {
                    rect.top = seatRect.top + videoLayoutBean.top
                    rect.bottom = rect.top + height
                } else if (videoLayoutBean.bottom > Int.MIN_VALUE) {
                    rect.bottom = seatRect.bottom - videoLayoutBean.bottom
                    rect.top = rect.bottom - height
                } else if (videoLayoutBean.centerPort) {
                    rect.top = seatRect.top + (seatRect.height() - height) / 2
                    rect.bottom = rect.top + height
                }
                //计算 麦位位移
                val offset = getTopMargin()
                rect.offset(0, offset)
                seatView.setRect(rect)
                layoutManager.dataCenter.putSeatRect(seatProps.seat.toString(), rect)
            }
        }
    }
    override fun bindProps(
        context: Context,
        props: ProomDySeatVideoProps,
        parent: ProomViewGroup<*>?
    ) {
        super.bindProps(context, props, parent)
        view?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A click before updateSeatInfo has run does nothing, because seatUser is still
                // null.
                seatUser?.run {
                    layoutManager.notifyUserUpdate(this)
                }
            }
        })
    }

    fun notifyMicChanged(on: Boolean) {
        for (view in children.toTypedArray()) {
            if (view is ISpeakChange) {
                view.onSpeakingChanged(on)
            }
        }
    }

    fun notifySpeakerChanged(on: Boolean) {
        for (view in children.toTypedArray()) {
            if (view is ISpeakChange) {
                view.onMicStateChanged(on)
            }
        }
    }

    /**
     * 更新麦位的信息
     */
    fun updateSeatInfo(seatNum: Int, muted: Boolean, speaking: Boolean, puser: ProomUser) {
        // A different uid, including a change to or from null, hides the loading cover before the
        // new user is stored. When both uids are null, the cover is left alone.
        if(!TextUtils.equals(seatUser?.user?.uid,puser.user?.uid)){
            LivingLog.logInfo("proom-view","seatVideo updateSeatInfo hideLoadingView ")
            showLoadingView(false)
        }
        seatUser = puser
        // Iterates over an array copy of the children rather than the live collection.
        for (view in children.toTypedArray()) {
            if (view is ISeatInfoChange) {
                view.onSeatInfoChanged(seatNum, muted, speaking, puser)
            }
        }
        getFollowButton()?.bindAuthor(puser.user?.uid)
    }

    /**
     * 隐藏或显示继承前的背景底
     */
    override fun setBaseViewVisible(visible: Boolean) {
        getSelectBgView()?.run {
            setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    fun setFollowButtonEnabled(enabled: Boolean) {
        getFollowButton()?.run {
            setHidden(enabled)
        }
    }

    fun setStampText(url: String?) {
        getStampView()?.run {
            setImageUrl(url)
        }
    }

    /**
     * 作为父类 添加相关的视图
     */
    override fun createView(context: Context): View? {
        val parent = super.createView(context)
        // The cover has size 0x0 with all four edges constrained to viewId, which makes it match
        // those constraints and fill the view.
        if (parent is ConstraintLayout) {
            val view = ProomSeatVideoLoadingView(context)
            view.visibility = View.GONE
            val id = viewId
            val params = ConstraintLayout.LayoutParams(0,0).apply {
                topToTop = id
                leftToLeft = id
                rightToRight = id
                bottomToBottom = id
            }
            parent.addView(view, params)
            loadingView = view
        }
        return parent
    }

    fun showLoadingView(visible: Boolean) {
        LivingLog.logInfo("proom-view","seatVideo showLoadingView $visible")
        // The avatar of the currently stored user is loaded on every call, even when hiding; with
        // no user the url is null.
        loadingView?.let {
            val userAvatar = seatUser?.user?.avatar
            it.loadAvatar(userAvatar)
        }
        loadingView?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置 布局
     */
    override fun onLayoutBean(
        layoutBean: ProomDyLayoutBean,
        parent: ProomViewGroup<*>?
    ) {
        super.onLayoutBean(layoutBean, parent)
         // The base layout is applied first, and the video is placed within its seat only when the
         // parent is a ProomSeatView.
         if( parent is ProomSeatView){
             val manager = layoutManager
             val seat = parent.props
             layoutVideoInSeat(manager,seat,parent)
         }
    }
}
