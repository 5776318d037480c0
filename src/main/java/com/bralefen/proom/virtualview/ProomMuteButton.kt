/*
 * Shows a seat's microphone state as an image and forwards taps to the layout manager as
 * link-control requests. onSeatInfoChanged builds a LinkControlBean from the seat's user and
 * chooses one of three states. The states are a mute icon, an unmute icon, or a blank
 * non-clickable image for read-only seats. muteState keeps that choice, so applyJson can redraw
 * the right icon when the onSrc or offSrc props change. Images come from the props' urls when set,
 * with the bundled drawables used as placeholder and failure images. Otherwise the bundled
 * drawables are shown directly.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomStateUtils
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import com.bralefen.proom.virtualview.props.ProomDyMuteButtonProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.qihoo.qchatkit.R
import org.json.JSONObject

class ProomMuteButton private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyMuteButtonProps>(manager),
        ISeatInfoChange {
    private var linkBean: LinkControlBean? = null
    private var imageView: SimpleDraweeView? = null
    /**
     * 0 means blank, 1 means the unmute icon and 2 means the mute icon; the value is set only in
     * onSeatInfoChanged.
     */
    private var muteState: Int = 0

    companion object {
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyMuteButtonProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomMuteButton =
                ProomMuteButton(manager).apply {
                    setup(context, props, parent)
                    applyData(props.data)
                }

        fun buildLinkBean(state: Int, zoomable: Boolean, bigger: Boolean,
                          puser: ProomUser, liveid: String?, proomId: String?): LinkControlBean = LinkControlBean().apply {
            flags = puser.av_flags
            mode = puser.mode
            linkid = puser.link_id
            isZoomable = zoomable
            isBigger = bigger
            // Any state that ProomStateUtils does not treat as video mode is marked as radio.
            isRadio = !ProomStateUtils.isVideoMode(state)
            // A seat with no user gets an empty uid. onSeatInfoChanged, however, builds no bean at
            // all in that case.
            uid = puser.user?.uid ?: ""
            this.liveid = liveid
            this.proomId = proomId
        }
    }

    override fun applyJson(rootView: ProomRootView, pObj: JSONObject) {
        super.applyJson(rootView, pObj)
        // Re-parses props first, so the redraw below uses any new onSrc or offSrc.
        this.getProps().parseProps(pObj)
        when (muteState) {
            0 -> imageView?.setImageResource(0)
            1 -> {
                if (TextUtils.isEmpty(getProps().onSrc)) {
                    FrescoImageLoader.getInstance().displayResource(imageView, R.drawable.ic_proom_radio_unmute)
                } else {
                    applyPlaceholderImage(R.drawable.ic_proom_radio_unmute)
                    FrescoImageLoader.getInstance().displayImage(imageView, getProps().onSrc, "proom")
                }
            }
            2 -> {
                if (TextUtils.isEmpty(getProps().offSrc)) {
                    FrescoImageLoader.getInstance().displayResource(imageView, R.drawable.ic_proom_radio_mute)
                } else {
                    applyPlaceholderImage(R.drawable.ic_proom_radio_mute)
                    FrescoImageLoader.getInstance().displayImage(imageView, getProps().offSrc, "proom")
                }
            }
        }
    }

    /**
     * The local drawable is shown while the remote image loads, and again if loading fails.
     */
    private fun applyPlaceholderImage(drawableId: Int) {
        (imageView?.hierarchy as? GenericDraweeHierarchy)?.apply {
            setFailureImage(drawableId)
            setPlaceholderImage(drawableId)
        }
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
    }

    override fun applyRoundCorners(props: ProomDyMuteButtonProps) {
        // With no round bean, rounding is left unchanged. A border is drawn only when a border
        // colour is given.
        val rounds = props.roundBean ?: return
        val radius: Float = rounds.cornerRadius
        val borderWidth: Float = rounds.borderWidth
        val borderColor: ProomDyColorBean? = rounds.borderColor
        (imageView?.hierarchy as? GenericDraweeHierarchy)?.apply {
            roundingParams = RoundingParams.fromCornersRadius(radius).apply {
                borderColor?.let { borderColor ->
                    setBorder(borderColor.color, borderWidth)
                }
            }
        }
    }

    override fun bindProps(context: Context, props: ProomDyMuteButtonProps, group: ProomViewGroup<*>?) {
        // Sends nothing until onSeatInfoChanged has set linkBean.
        imageView?.setOnClickListener {
            linkBean?.let {
                this.getLayoutManager().notifyLinkControl(it)
            }
        }
    }

    override fun onSeatInfoChanged(state: Int, zoomable: Boolean, bigger: Boolean, puser: ProomUser) {
         // A seat without a user leaves linkBean null. The let block below then does nothing, so
         // the image, click handling and muteState stay as they were.
         val linkBean = if (puser.user != null) {
             buildLinkBean(state, zoomable, bigger, puser, getLayoutManager().dataCenter.getLiveId(), getLayoutManager().dataCenter.getProomId())
        } else {
            null
         }
        this.linkBean = linkBean

        // another user's seat, and no permission to control microphones
        val readOnly = !puser.isMe() && !PRoomPermission.hasLinkInvite(this.getLayoutManager()?.permission) && !PRoomPermission.hasSwitchMic(this.getLayoutManager()?.permission)

        linkBean?.let {
            val props = this.getProps()
            // Audio closed or not allowed gives the mute icon. For example, isOpenAudio true with
            // isAllowAudio false still yields muteState 2.
            if (!it.isOpenAudio || !it.isAllowAudio) {
                muteState = 2
                if (TextUtils.isEmpty(props.offSrc)) {
                    FrescoImageLoader.getInstance().displayResource(imageView, R.drawable.ic_proom_radio_mute)
                } else {
                    applyPlaceholderImage(R.drawable.ic_proom_radio_mute)
                    FrescoImageLoader.getInstance().displayImage(imageView, props.offSrc, "proom")
                }
                // Read-only viewers see the mute icon but cannot tap it. Others can tap it to send
                // the link-control request.
                if (readOnly) {
                    imageView?.setOnClickListener(null)
                    imageView?.isClickable = false
                } else {
                    imageView?.setOnClickListener {
                        // Reads this.linkBean when tapped rather than the value captured now, so
                        // the latest seat info is sent.
                        this.linkBean?.let {
                            this.getLayoutManager().notifyLinkControl(it)
                        }
                    }
                }
            } else if (readOnly) {
                muteState = 0
                imageView?.setImageResource(0)
                imageView?.setOnClickListener(null)
                imageView?.isClickable = false
            } else {
                muteState = 1
                if (TextUtils.isEmpty(props.onSrc)) {
                    FrescoImageLoader.getInstance().displayResource(imageView, R.drawable.ic_proom_radio_unmute)
                } else {
                    applyPlaceholderImage(R.drawable.ic_proom_radio_unmute)
                    FrescoImageLoader.getInstance().displayImage(imageView, props.onSrc, "proom")
                }
                imageView?.setOnClickListener {
                    this.linkBean?.let {
                        this.getLayoutManager().notifyLinkControl(it)
                    }
                }
            }
        }
    }

    override fun onRelease() {
    }

    /**
     * Keeps the created view in imageView, which every draw and click call above goes through.
     */
    override fun createView(context: Context): View? {
        return SimpleDraweeView(context).also {
            imageView = it
        }
    }
}
