/*
 * Builds the audio layer of a seat. create initializes the view, registers it with a parent
 * ProomSeatView, binds its data and leaves it hidden. updateSeatInfo stores the seat's user,
 * pushes the seat state to every child implementing ISeatInfoChange and binds the follow button to
 * that user's uid. A later click hands the stored user to the layout manager. Speaking and mic
 * flags are relayed only to children implementing ISpeakChange.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.props.ProomDySeatAudioProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomSeatAudioView private constructor(layoutManager: ProomLayoutManager) :
    ProomCommonViewGroup<ProomDySeatAudioProps>(layoutManager) {

    private var seatUser: ProomUser? = null

    companion object {
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatAudioProps,
            parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatAudioView {
            val view = ProomSeatAudioView(layoutManager)
            view.initView(context, props, parent)
            //回调父类，并完成数据绑定
            if (parent is ProomSeatView) {
                // Only a ProomSeatView parent is told about this view; any other parent, or null,
                // skips registration.
                parent.setAudioView(view)
            }
            view.bindData(props.data)
            // Created hidden; it stays GONE until another caller changes its visibility.
            view.setVisibility(View.GONE)
            return view
        }
    }

     override fun bindProps(
        context: Context,
        props: ProomDySeatAudioProps,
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
        // Iterates over an array copy of the children rather than the live collection.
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
        // The user stored here is the one every later click reports.
        seatUser = puser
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
        // Only the select background view is toggled; if there is none, nothing happens.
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
}
