/*
 * Extends the shared camera preview dialog so the user can pick video, audio or virtual-avatar
 * mode before accepting a link, then reports that choice. onCreate finds the views, shrinks the
 * preview on short screens and sets the starting mode from renderMode. onClick then switches
 * between modes, keeping currentMode, the button backgrounds, the avatar and animation views and
 * the render widget in step. Two layout helpers move the preview's constraints above either the
 * beauty panel or the avatar selector, and each hides the other panel. On accept, currentMode
 * picks the live mode string and the callback method, and autoAccept chooses which callback family
 * is used.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.BaseApplication
import com.bralefen.dynamicloader.DynamicLoaderMgr
import com.bralefen.dynamicloader.FilesWishList
import com.bralefen.env.AppEnvLite
import com.bralefen.main.CameraPreviewDialog
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.manager.VirtualLiveManager
import com.bralefen.virtuallive.view.VirtualLiveCircleProgress
import com.bralefen.virtuallive.view.VirtualLiveSelectView
import com.ixvavan.kuaiya.R

import java.util.Arrays

import kotlin.jvm.JvmStatic

class PartyRoomCameraPreviewDialog(context: Activity, roomId: Int) :
    CameraPreviewDialog(context, com.qihoo.qchatkit.R.style.partyRoomCameraPreviewDialog, roomId) {

    private var selectView: VirtualLiveSelectView? = null
    private var avatarView: SimpleDraweeView? = null
    private var avatarBackView: SimpleDraweeView? = null
    private var videoButton: View? = null
    private var voiceButton: View? = null
    private var arButton: View? = null
    private var beautyButton: View? = null
    private var previewFrame: View? = null
    private var lottieView: LottieAnimationView? = null
    private var progressView: VirtualLiveCircleProgress? = null
    /**
     * Kept in a field so that a setShowVoice call made before the views exist still takes effect,
     * because onCreate applies it again once voiceButton is found.
     */
    private var showVoice = true
    /**
     * The three mode constants; currentMode always holds one of them and drives both the click
     * handling and the accept branch.
     */
    private val videoMode = 0x0
    private val audioMode = 0x1
    private val arMode = 0x2
    private var currentMode = videoMode
    /**
     * Tracks whether the beauty panel is shown; showBeautyPanel flips it and applySelectLayout
     * reads it to close the panel first.
     */
    private var panelVisible = false
    /**
     * Chosen by setAutoAccept; at accept it selects the mode-specific link callbacks instead of
     * onStartLink.
     */
    private var autoAccept = false
    /**
     * Sent as the "livetype" attribute of every event this dialog records; it stays "normal"
     * unless setLiveType is called.
     */
    private var liveType = "normal"
    /**
     * Toggles the panel: if panelVisible is true the call hides it, otherwise it shows it.
     */
    override fun showBeautyPanel() {
        showBeautyPanelView(!panelVisible)
    }

    // Shows or hides the beauty panel and anchors the preview above it when shown
    private fun showBeautyPanelView(show: Boolean) {
        panelVisible = show
        if (beautyView != null) {
            beautyView?.visibility = if (panelVisible) View.VISIBLE else View.GONE
        }
        if (selectView != null) {
            selectView?.visibility = View.GONE
        }
        // The preview and previewFrame get the same constraint changes so the frame stays lined up
        // over the preview.
        val params = cameraPreview?.layoutParams as ConstraintLayout.LayoutParams?
        val frame = previewFrame?.layoutParams as ConstraintLayout.LayoutParams?
        if (show) {
            // When shown, the top constraint is cleared and the bottom is tied to the top of
            // R.id.ly, so the preview sits just above the panel with 5dp margins.
            params?.topToTop = ConstraintLayout.LayoutParams.UNSET
            params?.bottomToTop = R.id.ly
            params?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            params?.topMargin = DisplayUtils.dpToPx(5f)
            params?.bottomMargin = DisplayUtils.dpToPx(5f)

            // clearFilter is called each time the panel is opened, not when it closes.
            beautyView?.clearFilter()

            frame?.topToTop = ConstraintLayout.LayoutParams.UNSET
            frame?.bottomToTop = R.id.ly
            frame?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            frame?.topMargin = DisplayUtils.dpToPx(5f)
            frame?.bottomMargin = DisplayUtils.dpToPx(5f)
        } else {
            // When hidden, both views are tied to the parent's top and bottom again, with a 30dp
            // top margin and a 5dp bottom margin.
            params?.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params?.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            params?.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params?.topMargin = DisplayUtils.dpToPx(30f)
            params?.bottomMargin = DisplayUtils.dpToPx(5f)

            frame?.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            frame?.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            frame?.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            frame?.topMargin = DisplayUtils.dpToPx(30f)
            frame?.bottomMargin = DisplayUtils.dpToPx(5f)
        }
    }

    override val layoutRes: Int
        get() = R.layout.p1

    val windowStyle: Int
        get() = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        val display: DisplayMetrics = AppEnvLite.getContext().resources.displayMetrics
        val screenHeight: Int = display.heightPixels
        // On short screens the preview is shrunk to fit
        if (DisplayUtils.dpToPx(765f) > screenHeight) {
            // Example: if dpToPx(765f) is 1912 on an 1800 px screen, the check passes; with
            // dpToPx(365f) at 912 the height is 1800 - 912 = 888 and the width is 888 * 275 / 400
            // = 610 by integer division.
            this.mirrored = true
            viewHeight = screenHeight - DisplayUtils.dpToPx(365f)
            viewWidth = viewHeight * 275 / 400
        }
        // The sizes and the mirrored flag are set before super.onCreate, so anything there that
        // reads viewWidth, viewHeight or the preview size getters sees the shrunk values.
        super.onCreate(savedInstanceState)
        // Each button found here is registered with this dialog, so its clicks reach onClick,
        // which dispatches on the view id.
        beautyButton = findViewById<View>(R.id.b8t)
        if (beautyButton != null) {
            beautyButton?.setOnClickListener(this)
        }
        previewFrame = findViewById<View>(R.id.epq)
        findViewById<View>(R.id.ba_).setOnClickListener(this)
        findViewById<View>(com.qihoo.qchatkit.R.id.btn_cancel).setOnClickListener(this)
        findViewById<View>(R.id.u5).setOnClickListener(this)
        videoButton = findViewById<View>(R.id.baa)
        if (videoButton != null) {
            videoButton?.setOnClickListener(this)
        }
        voiceButton = findViewById<View>(R.id.ba9)
        if (voiceButton != null) {
            voiceButton?.setOnClickListener(this)
        }
        arButton = findViewById<View>(R.id.bab)
        if (arButton != null) {
            arButton?.setOnClickListener(this)
        }
        selectView = findViewById<View>(R.id.ew3) as VirtualLiveSelectView?
        lottieView = findViewById<View>(R.id.jq) as LottieAnimationView?
        this.cameraPreview = findViewById<View>(com.qihoo.qchatkit.R.id.camera_preview) as RenderTextureView?
        avatarView = findViewById<View>(R.id.b6r) as SimpleDraweeView?
        avatarBackView = findViewById<View>(R.id.b6s) as SimpleDraweeView?
        progressView = findViewById<View>(R.id.esb) as VirtualLiveCircleProgress?
        if (this.mirrored) {
            // When shrunk, the preview, the avatar image and the frame all get the same width and
            // height so they overlap exactly.
            val previewParams: ViewGroup.MarginLayoutParams? =
                cameraPreview?.layoutParams as ConstraintLayout.LayoutParams?
            previewParams?.width = viewWidth
            previewParams?.height = viewHeight
            val avatarParams: ViewGroup.MarginLayoutParams? =
                avatarView?.layoutParams as ConstraintLayout.LayoutParams?
            avatarParams?.width = viewWidth
            avatarParams?.height = viewHeight
            val frameParams: ViewGroup.MarginLayoutParams? =
                previewFrame?.layoutParams as ConstraintLayout.LayoutParams?
            frameParams?.width = viewWidth
            frameParams?.height = viewHeight
        }
        // Starts with the current user's avatar; a later loadAvatar call replaces it.
        val defaultUrl: String = UserUtilsLite.getAvatar()
        loadAvatar(defaultUrl)
        // Applies a showVoice value that was set before the voice button existed.
        setShowVoice(showVoice)

        // renderMode 2 starts in video mode and 1 starts in audio mode; any other value leaves
        // currentMode at videoMode without touching the button backgrounds.
        if (this.renderMode == 2) {
            // panelVisible is still false on first creation, so this hides the beauty panel and
            // resets the preview constraints.
            showBeautyPanelView(panelVisible)
            currentMode = videoMode
            if (videoButton != null) {
                videoButton?.setBackgroundResource(R.drawable.e8)
            }

        } else if (this.renderMode == 1) {
            // Audio start hides the beauty panel and its button, then shows the avatar images and
            // the looping animation in place of the camera.
            showBeautyPanelView(false)

            if (videoButton != null) {
                videoButton?.setBackgroundResource(R.drawable.fa)
            }
            currentMode = audioMode

            if (avatarView != null) {
                avatarView?.visibility = View.VISIBLE
            }
            if (avatarBackView != null) {
                avatarBackView?.visibility = View.VISIBLE
            }
            if (lottieView != null) {
                lottieView?.visibility = View.VISIBLE
            }
            // The animation restarts from progress 0 only when it is not already playing, so a
            // running loop is not reset.
            if (!lottieView!!.isAnimating) {
                lottieView!!.progress = 0f
                lottieView!!.loop(true)
                lottieView!!.playAnimation()
            }
            if (beautyButton != null) {
                beautyButton?.visibility = View.GONE
            }
            if (voiceButton != null) {
                voiceButton?.setBackgroundResource(R.drawable.e8)
            }

        }
        if (selectView != null) {
            // Picking an item in the selector calls startOgreRender and confirming it calls
            // resumeVirtualMode; onClose does nothing here.
            selectView?.setVirtualSelectListener(object : VirtualLiveSelectView.VirtualSelectListener {
                override fun onClose() {}
                override fun onItemSelected(info: VirtualLiveSelectInfo?, index: Int) {
                    startOgreRender()
                }

                override fun onItemConfirmed(info: VirtualLiveSelectInfo?, index: Int) {
                    resumeVirtualMode()
                }
            })
        }
    }

    override fun onBackPressed() {
        // The cancel event is recorded with the current liveType before the inherited back
        // handling runs.
        EventAgentWrapper.onEvent(
            BaseApplication.getContext(),
            "cancel_connect_live",
            "livetype",
            liveType
        )
        super.onBackPressed()
    }

    /**
     * Returns whether the virtual model is ready. When it is not, it also configures the progress
     * ring, starts its loading display and makes it visible before returning false; the
     * avatar-mode click then shows a message and stops.
     */
    fun isVirtualLiveAvailable(): Boolean {
        if (!VirtualLiveManager.isModelReady()) {
            if (progressView != null) {
                progressView?.setProgress(1f)
                progressView?.setRingColor(
                    progressView!!.resources.getColor(com.qihoo.qchat.R.color.color_red_ff2398)
                )
                progressView?.setInnerColor(Color.WHITE)
                progressView?.setPaintStyle(Paint.Style.FILL)
                progressView?.setRingWidth(0f)
                progressView?.startLoading()
                if (progressView != null) {
                    progressView?.visibility = View.VISIBLE
                }
            }
            return false
        }
        return true
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onClick(v: View?) {
        // The inherited click handling runs first, then the id decides the branch. Two ids dismiss
        // and record a cancel event, while R.id.ba_ only dismisses.
        super.onClick(v)
        val id: Int? = v?.id
        if (id == R.id.epx) {
            dismiss()
            EventAgentWrapper.onEvent(
                BaseApplication.getContext(),
                "cancel_connect_live",
                "livetype",
                liveType
            )
        } else if (id == R.id.ba_) {
            dismiss()
        } else if (id == com.qihoo.qchatkit.R.id.btn_cancel) {
            dismiss()
            EventAgentWrapper.onEvent(
                BaseApplication.getContext(),
                "cancel_connect_live",
                "livetype",
                liveType
            )
        } else if (id == R.id.baa) {

            EventAgentWrapper.onEvent(
                BaseApplication.getContext(),
                "video_type_connect_live",
                "livetype",
                liveType
            )
            // Leaving audio mode restores the voice button background; leaving avatar mode also
            // hides the selector. In both cases setupRenderWidget is called with (false, false).
            // Pressing video while already in video mode skips the widget call.
            if (currentMode == audioMode) {
                if (voiceButton != null) {
                    voiceButton?.setBackgroundResource(R.drawable.fa)
                }

                setupRenderWidget(false, false)
            } else if (currentMode == arMode) {
                applySelectLayout(false)
                setupRenderWidget(false, false)
                if (arButton != null) {
                    arButton?.setBackgroundResource(R.drawable.fa)
                }

            }
            currentMode = videoMode

            if (avatarView != null) {
                avatarView?.visibility = View.GONE
            }
            if (avatarBackView != null) {
                avatarBackView?.visibility = View.GONE
            }
            if (lottieView != null) {
                lottieView?.visibility = View.GONE
            }

            // Looping is turned off rather than the animation being cancelled.
            if (lottieView!!.isAnimating) {
                lottieView!!.loop(false)
            }

            if (beautyButton != null) {
                beautyButton?.visibility = View.VISIBLE
            }
            if (videoButton != null) {
                videoButton?.setBackgroundResource(R.drawable.e8)
            }

        } else if (id == R.id.ba9) {

            EventAgentWrapper.onEvent(
                BaseApplication.getContext(),
                "voice_type_connect_live",
                "livetype",
                liveType
            )
            // Leaving video mode also closes the beauty panel. Across the mode branches
            // setupRenderWidget gets (false, false) for video, (true, false) for audio and (false,
            // true) for avatar mode.
            if (currentMode == videoMode) {
                if (videoButton != null) {
                    videoButton?.setBackgroundResource(R.drawable.fa)
                }
                showBeautyPanelView(false)
                setupRenderWidget(true, false)
            } else if (currentMode == arMode) {
                applySelectLayout(false)
                if (arButton != null) {
                    arButton?.setBackgroundResource(R.drawable.fa)
                }

                setupRenderWidget(true, false)
            }
            currentMode = audioMode

            if (avatarView != null) {
                avatarView?.visibility = View.VISIBLE
            }
            if (avatarBackView != null) {
                avatarBackView?.visibility = View.VISIBLE
            }
            if (lottieView != null) {
                lottieView?.visibility = View.VISIBLE
            }
            if (!lottieView!!.isAnimating) {
                lottieView!!.progress = 0f
                lottieView!!.loop(true)
                lottieView!!.playAnimation()
            }

            if (beautyButton != null) {
                beautyButton?.visibility = View.GONE
            }
            if (voiceButton != null) {
                voiceButton?.setBackgroundResource(R.drawable.e8)
            }

        } else if (id == R.id.bab) {

            EventAgentWrapper.onEvent(
                BaseApplication.getContext(),
                "3D_type_connect_live",
                "livetype",
                liveType
            )

            // Two guards run in order: device support, then model readiness. Either one returns
            // early with currentMode and every view unchanged.
            if (!VirtualLiveManager.isSupported()) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    StringUtils.getString(R.string.avo),
                    true
                )
                return
            }
            if (!isVirtualLiveAvailable()) {
                ToastUtils.showMessage(
                    AppEnvLite.getContext()!!,
                    StringUtils.getString(R.string.cw2)!!,
                    true
                )
                return
            }
            // The selector layout and render widget change only when coming from video or audio
            // mode; pressing the button again in avatar mode just refreshes the visibilities and
            // backgrounds.
            if (currentMode == audioMode || currentMode == videoMode) {
                if (voiceButton != null) {
                    voiceButton?.setBackgroundResource(R.drawable.fa)
                }

                if (videoButton != null) {
                    videoButton?.setBackgroundResource(R.drawable.fa)
                }

                // applySelectLayout(true) also closes the beauty panel if it is open, before the
                // preview moves above the selector.
                applySelectLayout(true)
                setupRenderWidget(false, true)
            }
            currentMode = arMode

            if (avatarView != null) {
                avatarView?.visibility = View.GONE
            }
            if (avatarBackView != null) {
                avatarBackView?.visibility = View.GONE
            }
            if (lottieView != null) {
                lottieView?.visibility = View.GONE
            }

            if (lottieView!!.isAnimating) {
                lottieView!!.loop(false)
            }

            if (beautyButton != null) {
                beautyButton?.visibility = View.GONE
            }
            if (arButton != null) {
                arButton?.setBackgroundResource(R.drawable.e8)
            }

        } else if (id == R.id.u5) {

            EventAgentWrapper.onEvent(
                BaseApplication.getContext(),
                "agree_connect_live",
                "livetype",
                liveType
            )

            // currentMode maps to the live mode string "video", "audio" or "ar". With autoAccept
            // set, the matching onVideoLink, onAudioLink or onArLink runs; otherwise onStartLink
            // gets the same string. This branch does not dismiss the dialog.
            if (autoAccept) {
                if (currentMode == videoMode) {
                    VirtualLiveManager.setLiveMode("video")
                    if (callback != null) {
                        callback?.onVideoLink()
                    }
                } else if (currentMode == audioMode) {
                    VirtualLiveManager.setLiveMode("audio")
                    if (callback != null) {
                        callback?.onAudioLink()
                    }
                } else if (currentMode == arMode) {
                    VirtualLiveManager.setLiveMode("ar")
                    if (callback != null) {
                        callback?.onArLink()
                    }
                }
            } else {
                if (currentMode == videoMode) {
                    VirtualLiveManager.setLiveMode("video")
                    if (callback != null) {
                        callback?.onStartLink("video")
                    }
                } else if (currentMode == audioMode) {
                    VirtualLiveManager.setLiveMode("audio")
                    if (callback != null) {
                        callback?.onStartLink("audio")
                    }
                } else if (currentMode == arMode) {
                    VirtualLiveManager.setLiveMode("ar")
                    if (callback != null) {
                        callback?.onStartLink("ar")
                    }
                }
            }
        }else if(id == R.id.b8t){

            EventAgentWrapper.onEvent(
                BaseApplication.getContext(),
                "beauty_mode_adjust_button",
                "livetype",
                liveType
            )

            // Goes through showBeautyPanel, so repeated clicks open and close the panel in turn.
            showBeautyPanel()
        }else if(id == com.qihoo.qchatkit.R.id.camera_preview){

        }
    }

    /**
     * Changes only the events recorded after this call.
     */
    fun setLiveType(from: String) {
        liveType = from
    }

    /**
     * Does nothing for either view that is still null, so a call before onCreate has no effect and
     * onCreate then loads the user's own avatar.
     */
    fun loadAvatar(iconUrl: String) {
        if (avatarView != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, iconUrl, "virtual_live")
        }
        if (avatarBackView != null) {
            FrescoImageLoader.getInstance().loadBackgroundImage(avatarBackView, iconUrl, "virtual_live")
        }
    }

    /**
     * The flag is stored even when the button is not found yet, and onCreate applies it later.
     */
    fun setShowVoice(show: Boolean) {
        showVoice = show
        if (voiceButton != null) {
            voiceButton?.visibility = if (showVoice) View.VISIBLE else View.GONE
        }
    }
    /**
     * Must be set before the accept click to change which callback is used.
     */
    fun setAutoAccept(autoAccept:Boolean){
        this.autoAccept=autoAccept
    }
    // Shows or hides the virtual avatar selector and anchors the preview above it when shown
    fun applySelectLayout(show: Boolean) {
        // Closing the beauty panel first makes sure its constraints do not conflict with the
        // selector layout set below.
        if (panelVisible) {
            showBeautyPanelView(false)
        }
        if (selectView != null) {
            selectView?.visibility = if (show) View.VISIBLE else View.GONE
        }
        val params: ConstraintLayout.LayoutParams? =
            cameraPreview?.layoutParams as ConstraintLayout.LayoutParams?
        if (show) {
            params?.topToTop = ConstraintLayout.LayoutParams.UNSET
            // When shown, the preview's bottom is tied to the top of the selector with a 30dp
            // bottom margin, compared with 5dp above the beauty panel.
            params?.bottomToTop = R.id.ew3
            params?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            params?.topMargin = DisplayUtils.dpToPx(5f)
            params?.bottomMargin = DisplayUtils.dpToPx(30f)
            if (selectView != null) {
                selectView?.show()
            }
        } else {
            // When hidden, the preview goes back to parent top and bottom with the same margins
            // the beauty panel helper uses when it closes.
            params?.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params?.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            params?.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params?.topMargin = DisplayUtils.dpToPx(30f)
            params?.bottomMargin = DisplayUtils.dpToPx(5f)
            if (selectView != null) {
                selectView?.hide()
            }
        }
    }

    companion object {
        @JvmStatic
        fun checkFilesReady(): Boolean {
            // The required file names are wrapped in a list for the loader's download check. If
            // any file is not finished, a toast is shown and false is returned.
            val fileList: List<String?> = Arrays.asList(*FilesWishList.REQUIRED_FILES)
            if (!DynamicLoaderMgr.getInstance().isFilesDownloadFinished(fileList)) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    StringUtils.getString(R.string.kx),
                    true
                )
                return false
            }
            return true
        }
    }

    override val previewWidth: Int get() {
        // The shrunk size is used only when the flag is set and both sizes are nonzero; otherwise
        // the width comes from a dimension resource. Example: with the shrunk 610 x 888 values
        // this returns 610.
        if (this.mirrored && viewWidth != 0 && viewHeight != 0) return viewWidth
        return DisplayUtils.getDimensionPixelSize(context, R.dimen.a0n)
    }

    override val previewHeight: Int get() {
        // Follows the same rule as previewWidth, returning 888 in that example and the dimension
        // resource otherwise.
        if (this.mirrored && viewWidth != 0 && viewHeight != 0) return viewHeight
        return DisplayUtils.getDimensionPixelSize(context, R.dimen.a0m)
    }
}
