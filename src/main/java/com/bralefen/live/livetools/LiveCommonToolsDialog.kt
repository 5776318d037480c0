/*
 * Builds the side panel of live-room tools. findViews binds each tool view from the layout and
 * sends its clicks to onClick, which logs a statistics event, passes the action to the Listener
 * and usually dismisses the panel. The host pushes room state in through updateToolStates,
 * setNetworkGood, setMuteState and the other setters, which enable, hide, relabel or badge
 * LiveToolView items. refreshLayout sizes the panel for the current orientation and places one
 * shared tip indicator over the beauty or paster tool. isSpeechRoom is set only by
 * updateToolStates, and visibility checks and event names read it later, so updateToolStates
 * should run before those paths.
 */
package com.bralefen.live.livetools

import android.app.Activity
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.env.AppEnvLite
import com.bralefen.live.AdjustLayout
import com.bralefen.live.LiveMoreMenu
import com.bralefen.live.landsidebar.BaseSidebar
import com.bralefen.live.tips.BeautifyPopupMenu
import com.bralefen.live.view.DrawableAutoCenterButton
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.virtualpreload.VirtualGlobal
import com.bralefen.R

/**
 * The listener receives every tool action and is also asked through interceptToolClick, isLinking
 * and isAtmosphereDisabled whether an action may go ahead. With a null listener, clicks still log
 * events and dismiss where their branch does, but no action reaches the host.
 */
open class LiveCommonToolsDialog(activity: Activity?, private var listener: Listener?) :
    BaseSidebar(activity), View.OnClickListener {

    /**
     * One indicator view is shared by the beauty and paster tips, so whichever tip is placed last
     * decides its position.
     */
    private var indicatorView: View? = null
    private var adjustLayout: AdjustLayout? = null
    private var reverseTool: LiveToolView? = null
    private var flashTool: LiveToolView? = null
    private var flashlightSwitch: LiveToolView? = null
    private var muteTool: LiveToolView? = null
    private var exitTool: LiveToolView? = null
    private var bigCharacterTool: LiveToolView? = null
    private var soundEffectTool: LiveToolView? = null
    private var beautyTool: LiveToolView? = null
    private var pasterTool: LiveToolView? = null
    private var cuteFaceTool: LiveToolView? = null
    private var gestureMagicTool: LiveToolView? = null
    private var atmosphereTool: LiveToolView? = null
    private var virtualImageTool: LiveToolView? = null
    private var makeupTool: LiveToolView? = null
    private var stickerTool: LiveToolView? = null
    private var filterTool: LiveToolView? = null
    private var networkButton: DrawableAutoCenterButton? = null
    private var hintText: TextView? = null

    /**
     * Cached by updateToolStates. It drives tool visibility, the indicator offset and which event
     * names are logged.
     */
    private var isSpeechRoom = false
    /**
     * Set by setShowTips. Together with the stored beauty-tip preference, it decides whether
     * refreshLayout shows the beauty tip.
     */
    private var showTips = false
    /**
     * Set by setRightSide. Together with the stored paster-tip preference, it decides whether
     * refreshLayout shows the paster tip.
     */
    private var isRightSide = false

    /**
     * Starts as true, so a first setNetworkGood(true) returns early and the button keeps the text
     * and icon from its layout.
     */
    private var networkGood: Boolean? = true

    /**
     * Enabled only outside speech rooms and when not disabled. updateToolStates calls this last,
     * so its result is the final reverse state and canReverse does not affect it.
     */
    private fun updateReverseTool(isSpeechRoom: Boolean, disabled: Boolean) {
        reverseTool?.setEnabledState(!isSpeechRoom && !disabled)
    }

    /**
     * Makeup, sticker and filter are each shown only when their preference is enabled, the room is
     * not a speech room and the lite preference reports support. Otherwise they become GONE and
     * take no grid space.
     */
    private fun updateVisibility() {
        if (PreferenceManager.isMakeupEnabled() && !isSpeechRoom && PreferenceManagerLite.isMakeupSupported()) {
            makeupTool?.visibility = View.VISIBLE
        } else {
            makeupTool?.visibility = View.GONE
        }
        if (PreferenceManager.isStickerEnabled() && !isSpeechRoom && PreferenceManagerLite.isStickerSupported()) {
            stickerTool?.visibility = View.VISIBLE
        } else {
            stickerTool?.visibility = View.GONE
        }
        if (PreferenceManager.isFilterEnabled() && !isSpeechRoom && PreferenceManagerLite.isFilterSupported()) {
            filterTool?.visibility = View.VISIBLE
        } else {
            filterTool?.visibility = View.GONE
        }
    }

    /**
     * A null listener counts as not disabled, so the atmosphere tool stays enabled.
     */
    private fun updateMoreToolState() {
        atmosphereTool?.setEnabledState(!(listener?.isAtmosphereDisabled() ?: false))
    }

    open fun setNetworkGood(networkGood: Boolean) {
        // An unchanged state returns before any resource lookup or view update.
        if (this.networkGood == networkGood) return
        this.networkGood = networkGood
        val text: String
        val icon: Drawable?
        if (networkGood) {
            text = mContext.resources.getString(R.string.bka)
            icon = mContext.resources.getDrawable(R.drawable.bhf)
        } else {
            text = mContext.resources.getString(R.string.bk6)
            icon = mContext.resources.getDrawable(R.drawable.bhe)
        }
        networkButton?.setText(text)
        // The icon goes in the left compound slot, and the other three slots are cleared.
        networkButton?.setCompoundDrawables(icon, null, null, null)
    }

    /**
     * Portrait uses 2 columns at 120dp wide. Landscape uses 3 columns at 190dp and hides the hint
     * text. Both use a match-parent height, and nothing here shows the hint again after returning
     * to portrait.
     */
    fun refreshLayout() {
        val configuration = mContext.resources.configuration
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustLayout?.setColumns(2)
            setWidth(DisplayUtils.dip2px(120f))
            DisplayUtils.refreshScreenSize(getActivity())
            height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            adjustLayout?.setColumns(3)
            setWidth(DisplayUtils.dip2px(190f))
            DisplayUtils.refreshScreenSize(getActivity())
            height = ViewGroup.LayoutParams.MATCH_PARENT
            hintText?.visibility = View.GONE
        }

        // The atmosphere state and the base sidebar are refreshed on every layout refresh, not
        // only on the first one.
        updateMoreToolState()
        updateSidebar()
        // Offset of the tip indicator below the highlighted tool
        var indicatorY = DisplayUtils.dip2px(if (isSpeechRoom) 45f else 95f)
        // The indicator is hidden first, so it reappears only when a tip still applies.
        indicatorView?.visibility = View.GONE
        if (showTips && !PreferenceManager.isBeautyTipShown()) {
            // The tool's x and y are read in a posted runnable, after the tool has been laid out,
            // and a null tool places the indicator at 0. Example: in a normal room with beautyTool
            // at y = 40px, the indicator lands at 40 + dip2px(95).
            beautyTool?.post {
                val toolX = beautyTool?.x
                val toolY = beautyTool?.y
                indicatorView?.x = toolX ?: 0f
                indicatorView?.y = (toolY ?: 0f) + indicatorY
            }
            indicatorView?.visibility = View.VISIBLE
        }

        // When both tips apply, both runnables write to the same indicator, and the one that runs
        // last sets its final position.
        if (isRightSide && !PreferenceManager.isPasterTipShown()) {
            pasterTool?.post {
                val toolX = pasterTool?.x
                val toolY = pasterTool?.y
                indicatorView?.x = toolX ?: 0f
                indicatorView?.y = (toolY ?: 0f) + indicatorY
            }
            indicatorView?.visibility = View.VISIBLE
        }
    }

    open fun updateToolStates(
        canReverse: Boolean,
        canTorch: Boolean,
        hasFlash: Boolean,
        canSoundEffect: Boolean,
        hasFlashLight: Boolean,
        flashOpen: Boolean,
        isStartGiftRain: Boolean,
        isPKOpen: Boolean,
        isStartSPKPK: Boolean,
        authorShopUrl: String,
        isLinkMicRoom: Boolean,
        isSpeechRoom: Boolean,
        audienceBanned: Boolean
    ) {
        // Stored first so that updateVisibility, event names and later clicks see the new room
        // type.
        this.isSpeechRoom = isSpeechRoom
        reverseTool?.setEnabledState(canReverse && !isSpeechRoom && !audienceBanned)

        flashTool?.setEnabledState(canTorch && !isSpeechRoom && !audienceBanned)
        // The flashlight badge shows only when toggling is possible and the flashlight is not
        // open.
        val canToggleFlashlight = hasFlashLight && !isSpeechRoom
        flashlightSwitch?.setEnabledState(canToggleFlashlight && !audienceBanned)
        flashlightSwitch?.setLabel(
            if (flashOpen) StringUtils.getString(R.string.azr) else StringUtils.getString(R.string.azu)
        )
        flashlightSwitch?.setBadgeVisible(canToggleFlashlight && !flashOpen)

        soundEffectTool?.setEnabledState(canSoundEffect)

        beautyTool?.setEnabledState(!isSpeechRoom && !audienceBanned)
        pasterTool?.setEnabledState(!isSpeechRoom)
        cuteFaceTool?.setEnabledState(!isSpeechRoom && !audienceBanned)
        gestureMagicTool?.setEnabledState(!isSpeechRoom && !audienceBanned)

        makeupTool?.setEnabledState(!isSpeechRoom)
        stickerTool?.setEnabledState(!isSpeechRoom)
        filterTool?.setEnabledState(!isSpeechRoom)

        // These calls replace the ones just above, so the final enabled state of these three
        // depends only on audienceBanned. In speech rooms, updateVisibility hides them instead.
        makeupTool?.setEnabledState(!audienceBanned)
        stickerTool?.setEnabledState(!audienceBanned)
        filterTool?.setEnabledState(!audienceBanned)

        updateVisibility()
        updateReverseTool(isSpeechRoom, audienceBanned)
        updateTitle(isSpeechRoom)
    }


    /**
     * The listener is notified after the base dismissal on every path, including each dismiss that
     * onClick triggers.
     */
    override fun dismiss() {
        super.dismiss()
        listener?.onToolsDismiss()
    }

    override fun setPortraitSize() {
        super.setPortraitSize()
        val activity = getActivity()
        // The portrait width comes from a dimension resource, not from the 120dp that
        // refreshLayout sets.
        width = activity.resources.getDimensionPixelSize(com.qihoo.qchatkit.R.dimen.live_tools_portrait_width)
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.oj
    }

    /**
     * Every tool and the hint text get this class as click listener, while the indicator and
     * network button do not. A missing id yields null and the later ?. calls do nothing, but a
     * view of another type throws ClassCastException.
     */
    override fun findViews() {
        indicatorView = findViewById(R.id.c64)
        adjustLayout = findViewById(R.id.en) as AdjustLayout?
        reverseTool = findViewById(R.id.by3) as LiveToolView?
        reverseTool?.setOnClickListener(this)
        flashTool = findViewById(R.id.bxr) as LiveToolView?
        flashTool?.setOnClickListener(this)
        flashlightSwitch = findViewById(R.id.bxx) as LiveToolView?
        flashlightSwitch?.setOnClickListener(this)
        muteTool = findViewById(R.id.bxy) as LiveToolView?
        muteTool?.setOnClickListener(this)
        exitTool = findViewById(R.id.bxe) as LiveToolView?
        exitTool?.setOnClickListener(this)
        bigCharacterTool = findViewById(R.id.bxt) as LiveToolView?
        bigCharacterTool?.setOnClickListener(this)
        soundEffectTool = findViewById(R.id.by2) as LiveToolView?
        soundEffectTool?.setOnClickListener(this)
        beautyTool = findViewById(R.id.bxw) as LiveToolView?
        beautyTool?.setOnClickListener(this)
        pasterTool = findViewById(R.id.bxq) as LiveToolView?
        pasterTool?.setOnClickListener(this)
        cuteFaceTool = findViewById(R.id.bxo) as LiveToolView?
        cuteFaceTool?.setOnClickListener(this)
        gestureMagicTool = findViewById(R.id.bxu) as LiveToolView?
        gestureMagicTool?.setOnClickListener(this)
        atmosphereTool = findViewById(R.id.bxg) as LiveToolView?
        atmosphereTool?.setOnClickListener(this)
        virtualImageTool = findViewById(R.id.by4) as LiveToolView?
        virtualImageTool?.setOnClickListener(this)
        hintText = findViewById(R.id.bxi) as TextView?
        hintText?.setOnClickListener(this)
        makeupTool = findViewById(R.id.bxh) as LiveToolView?
        makeupTool?.setOnClickListener(this)
        stickerTool = findViewById(R.id.bxv) as LiveToolView?
        stickerTool?.setOnClickListener(this)
        filterTool = findViewById(R.id.bxp) as LiveToolView?
        filterTool?.setOnClickListener(this)
        networkButton = findViewById(R.id.eaz) as DrawableAutoCenterButton?
    }


    /**
     * Branches that hand off to another feature dismiss the panel. Flash, mute, reverse and the
     * flashlight switch leave it open.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.bxr -> {
                listener?.onFlashClick()
            }
            R.id.bxe -> {
                listener?.onExitClick()
                dismiss()
            }
            R.id.bxt -> {
                EventAgentWrapper.onEvent(
                    getActivity(),
                    if (isSpeechRoom) "speechroom_livetool_bigcharacter" else "liveroom_livetool_bigcharacter"
                )
                // When interceptToolClick returns true, the branch stops after the event is logged
                // and the panel stays open.
                if (listener?.interceptToolClick() == true) {
                    return
                }
                // Big character and sound effect dismiss before calling the listener, while the
                // other dismissing branches call the listener first.
                dismiss()
                listener?.onBigCharacterClick()
            }
            R.id.bxg -> {
                EventAgentWrapper.onEvent(
                    getActivity(),
                    if (isSpeechRoom) "speechroom_atmosphere" else "liveroom_livetool_atmosphere"
                )
                listener?.onAtmosphereClick()
                dismiss()
            }
            R.id.bxp -> {
                listener?.onFilterClick()
                dismiss()
            }
            R.id.bxo -> {
                EventAgentWrapper.onEvent(getActivity(), "liveroom_livetool_cuteface")
                listener?.onCuteFaceClick()
                dismiss()
            }
            R.id.bxx -> {
                listener?.let {
                    val map = HashMap<String, String>()
                    // The result of switchFlashlight picks the logged status and the label and
                    // badge. True logs "off", sets the azr label and hides the badge, and false
                    // does the opposite.
                    if (it.switchFlashlight()) {
                        map["status"] = "off"
                        flashlightSwitch?.setLabel(StringUtils.getString(R.string.azr))
                        flashlightSwitch?.setBadgeVisible(false)
                    } else {
                        map["status"] = "on"
                        flashlightSwitch?.setLabel(StringUtils.getString(R.string.azu))
                        flashlightSwitch?.setBadgeVisible(true)
                    }
                    EventAgentWrapper.onEvent(getActivity(), "liveroom_livetool_flashlight", map)
                }
            }
            R.id.bxu -> {
                EventAgentWrapper.onEvent(getActivity(), "liveroom_livetool_gesturemagic")
                listener?.onGestureMagicClick()
                dismiss()
            }
            R.id.bxv -> {
                listener?.onStickerClick()
                dismiss()
            }
            R.id.bxy -> {
                listener?.onMuteClick()
            }

            R.id.bxi -> {
                listener?.onHintClick()
                dismiss()
            }

            R.id.bxh -> {
                listener?.onMakeupClick()
                dismiss()
            }

            R.id.bxw -> {
                EventAgentWrapper.onEvent(getActivity(), "liveroom_livetool_beauty")
                // Hides the indicator and records the tip as shown, so refreshLayout will not show
                // the beauty tip again.
                indicatorView?.visibility = View.GONE
                listener?.onBeautyClick()
                dismiss()
                PreferenceManager.setBeautyTipShown()
            }
            R.id.bxq -> {
                val map = HashMap<String, String>()
                map["from"] = "tools"
                EventAgentWrapper.onEvent(getActivity(), "liveroom_livetool_paster", map)

                indicatorView?.visibility = View.GONE
                listener?.onPasterClick()
                dismiss()
                // Records the paster tip as shown, so refreshLayout stops placing the indicator
                // over the paster tool.
                PreferenceManager.setPasterTipShown()
            }
            R.id.by3 -> {
                EventAgentWrapper.onEvent(getActivity(), "liveroom_livetool_reverse")
                listener?.onReverseClick()
            }

            R.id.by2 -> {
                EventAgentWrapper.onEvent(
                    getActivity(),
                    if (isSpeechRoom) "speechroom_livetool_soundeffect" else "liveroom_livetool_soundeffect"
                )
                if (listener?.interceptToolClick() == true) {
                    return
                }
                // While linking, sound effects are refused with a toast saying they are not
                // supported, and the panel stays open.
                if (listener?.isLinking() == true) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "连线中 不支持音效功能")
                    return
                }
                dismiss()
                listener?.onSoundEffectClick()
            }
            R.id.by4 -> {
                // Only state 0 opens the virtual image. Any other state shows a toast and keeps
                // the panel open.
                if (VirtualGlobal.getState() == 0) {
                    listener?.onVirtualImageClick()
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivingPage_VirtualImage")
                    dismiss()
                } else {
                    ToastUtils.showToastById(AppEnvLite.getContext(), R.string.cw_)
                }
            }
        }
    }

    /**
     * Logs the flashlight status and sets flashTool's enabled state to the same flag.
     */
    fun setFlashlightOn(on: Boolean) {
        val map = HashMap<String, String>()
        map["status"] = if (on) "on" else "off"
        EventAgentWrapper.onEvent(getActivity(), "liveroom_livetool_flashlight", map)
        flashTool?.setEnabledState(on)
    }

    /**
     * Changes only flashTool's badge, and the toast is optional.
     */
    fun setFlashlightSwitch(isOpen: Boolean, showToast: Boolean) {
        flashTool?.setBadgeVisible(isOpen)
        if (showToast) {
            ToastUtils.showToast(
                getActivity(),
                if (isOpen) StringUtils.getString(R.string.a8o) else StringUtils.getString(R.string.a8n)
            )
        }
    }

    open fun onFlagChanged(isEnable: Boolean) {
    }

    /**
     * Gives subclasses access to the listener, which is private to this class.
     */
    protected fun getListener(): Listener? {
        return listener
    }

    //静音埋点、弹窗
    fun setMuteState(mute: Boolean, showToast: Boolean) {
        val map = HashMap<String, String>()
        map["status"] = if (mute) "on" else "off"
        EventAgentWrapper.onEvent(
            getActivity(),
            if (isSpeechRoom) "speechroom_livetool_mute" else "liveroom_livetool_mute",
            map
        )
        if (showToast) {
            val text =
                if (mute) StringUtils.getString(R.string.b1v) else StringUtils.getString(R.string.b1u)
            ToastUtils.showToast(getActivity(), text)
        }
        // The mute badge is visible when audio is not muted.
        muteTool?.setBadgeVisible(!mute)
    }

    fun setShowTips(showTips: Boolean) {
        this.showTips = showTips
    }

    fun setRightSide(rightSide: Boolean) {
        this.isRightSide = rightSide
    }

    fun updateTitle(isSpeechRoom: Boolean) {
        hintText?.setText(if (isSpeechRoom) R.string.b3a else R.string.b3_)
    }

    /**
     * While isShow is true, these three tools are disabled. False re-enables them whatever the
     * room state is.
     */
    fun updateBigCharacterTools(isShow: Boolean) {
        bigCharacterTool?.setEnabledState(!isShow)
        soundEffectTool?.setEnabledState(!isShow)
        pasterTool?.setEnabledState(!isShow)
    }

    interface Listener : LiveMoreMenu.LiveMoreClickListener, BeautifyPopupMenu.ItemClickListener {

    }
}
