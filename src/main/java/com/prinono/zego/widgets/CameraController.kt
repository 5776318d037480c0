/*
 * Drives the local camera's render widget inside a LinkVideoView: creating it, applying beauty,
 * filter and effect settings, switching camera, and laying an avatar preview image over the
 * picture. Most operations look up the view's current liveWidget through getCameraEffectWidget and
 * do nothing when it is missing or is not a camera effect widget, so attachLiveWidget has to run
 * first. The preview image is a BitmapWidget added onto the camera widget and kept in
 * bitmapWidget, and previewEnabled guards the asynchronous avatar download. Effect mode 3 also
 * switches on the Ogre3DController's virtual live state.
 */
package com.prinono.zego.widgets

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import com.bralefen.byteeffect.DefaultEffectInit
import com.bralefen.env.AppEnvLite
import com.bralefen.env.WidgetSubZorder
import com.bralefen.env.WidgetZorder
import com.bralefen.ogre.Ogre3DController
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.FileUtils
import com.bralefen.utils.Utils
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.base.IBaseCameraControl
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.BitmapWidget
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import com.bralefen.virtuallive.manager.VirtualLiveManager
import com.bralefen.virtuallive.manager.VirtualLiveModeStateManager
import com.ixvavan.kuaiya.R

/**
 * 操作主播自己的摄像头渲染画面
 */
class CameraController(val linkVideoView: LinkVideoView) {

    /**
     * Created once per controller and reused for every mode switch and background reset.
     */
    private var ogreController: Ogre3DController
    /**
     * The avatar preview image currently layered on the camera widget, or null when none is shown.
     */
    var bitmapWidget: BitmapWidget? = null
    /**
     * The last value passed to setPreviewImageEnabled. The download callbacks check it so that a
     * late result does not show an image after the preview was turned off.
     */
    private var previewEnabled = false

    init {
        ogreController = Ogre3DController()
    }

    /**
     * Returns liveWidget only when it is a LiveCameraEffectWidget, so calls made while the view
     * holds another kind of widget do nothing.
     */
    fun getCameraEffectWidget(): LiveCameraEffectWidget? {
        val widget = linkVideoView.liveWidget ?: return null
        if (widget is LiveCameraEffectWidget) {
            return widget
        }
        return null
    }

    /**
     * 初始化默认美颜滤镜
     */
    fun initDefaultEffect(whiteFace: Float, ruddy: Float, sharp: Float, contrast: Float, brightness: Float, resInfoMap: MutableMap<String, Float>) {
        val widget = getCameraEffectWidget()
        // Unlike the other methods, this one runs even with a null widget or surface and leaves
        // their handling to DefaultEffectInit.
        DefaultEffectInit.initDefaultEffect(widget, linkVideoView.screenSurface, whiteFace, ruddy, sharp, contrast, brightness, resInfoMap)
    }

    /**
     * 设置滤镜
     */
    fun setOverlayPng(pngUrl: String, progress: Int) {
        val widget = getCameraEffectWidget() ?: return
        // Needs both the camera widget and a screen surface; if either is missing, the filter is
        // skipped without notice.
        val surface = linkVideoView.screenSurface ?: return
        widget.setFilterImage(pngUrl, progress, surface)
    }

    /**
     * 美颜滤镜
     */
    fun applyBeautyParams(whiteFace: Float, ruddy: Float, sharp: Float, contrast: Float, brightness: Float, resInfoMap: MutableMap<String, Float>?, type: Int) {
        val widget = getCameraEffectWidget() ?: return
        widget.setBeautyParams(whiteFace, ruddy, sharp, contrast, brightness, resInfoMap, type)
    }

    /**
     * 使能相机效果开关
     */
    fun setEffectEnabled(enable: Boolean) {
        val widget = getCameraEffectWidget() ?: return
        widget.setEffectEnabled(enable)
    }

    /**
     * 移除预览图
     */
    fun removePreviewImage() {
        val widget = getCameraEffectWidget() ?: return
        bitmapWidget?.let {
            // The render state is only updated when there is a preview image to remove.
            VideoRenderEngine.instance.updateRenderState(true, 1)
            widget.removeWidget(it, true)
            bitmapWidget = null
        }
    }

    /** Turns the link window's own camera; the listener hears when it is done. */
    fun switchCamera(listener: IBaseCameraControl.ISwitchCamemaListener?) {
        getCameraEffectWidget()?.switchCamera(listener)
    }

    fun setSwitchCameraListener(listener: IBaseCameraControl.ISwitchCamemaListener?) {
        getCameraEffectWidget()?.setSwitchCameraListener(listener)
    }

    /**
     * 设置特效文件
     */
    fun applyEffectFile(type: Int, resFile: String, alteredWeight: Float) {
        val widget = getCameraEffectWidget() ?: return
        // The surface is only checked, not passed on; the effect is skipped until a surface
        // exists.
        linkVideoView.screenSurface ?: return
        widget.setEffectFile(type, resFile, alteredWeight)
    }

    /**
     * 切换特效模式
     */
    fun applyEffectMode(effectMode: Int) {
        val widget = getCameraEffectWidget() ?: return
        widget.setEffectMode(effectMode)
        // Only mode 3 turns virtual live on. Every other mode turns it off, such as the mode 1
        // that attachLiveWidget uses for audio.
        if (effectMode == 3) {
            ogreController.setVirtualLiveActive(true, widget, linkVideoView.screenSurface)
        } else {
            ogreController.setVirtualLiveActive(false, widget, linkVideoView.screenSurface)
        }
    }

    /**
     * 显示或移除头像预览图
     */
    fun setPreviewImageEnabled(isOpen: Boolean) {
        // Stored before the widget check, so callbacks from an earlier call still see the latest
        // setting even when this call returns early.
        previewEnabled = isOpen
        val widget = getCameraEffectWidget() ?: return
        if (isOpen) {
            // Takes the first non-empty path, trying getAvatar1, then getAvatarM, then getAvatar.
            var path = UserUtilsLite.getAvatar1()
            if (TextUtils.isEmpty(path)) {
                path = UserUtilsLite.getAvatarM()
                if (TextUtils.isEmpty(path)) {
                    path = UserUtilsLite.getAvatar()
                }
            }
            FileUtils.downloadImage(path, object : FileUtils.ImageDownloadListener {
                override fun onFailed(error: Int) {
                    // Drops the result if the preview was turned off during the download. The
                    // widget is looked up again because it may have changed meanwhile.
                    if (!previewEnabled) return
                    getCameraEffectWidget()?.let { widget ->
                        bitmapWidget?.let { w ->
                            widget.removeWidget(w, true)
                            bitmapWidget = null
                        }
                        // On failure, the bundled drawable is shown in place of the avatar.
                        val bitmap = BitmapUtilsLite.decodeResource(AppEnvLite.getContext(), R.drawable.ao7)
                        bitmapWidget = BitmapWidget(bitmap, true, true, true, true, 0)
                        bitmapWidget?.setSubZorder(WidgetSubZorder.PreviewImage.ordinal)
                        linkVideoView.screenSurface?.let { surface ->
                            widget.addWidget(bitmapWidget!!, surface)
                        }
                        VideoRenderEngine.instance.updateRenderState(false, 4)
                    }
                }

                override fun onSuccess(path: String) {
                    if (!previewEnabled) return
                    getCameraEffectWidget()?.let { widget ->
                        bitmapWidget?.let {
                            // The old image is removed here, and the field is overwritten just
                            // below.
                            widget.removeWidget(it, true)
                        }
                        var bitmap: Bitmap? = null
                        try {
                            bitmap = BitmapUtilsLite.decodeFilePath(path)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // A file that fails to decode, whether by exception or by a null result,
                        // falls back to the same drawable as onFailed.
                        if (bitmap == null) {
                            bitmap = BitmapUtilsLite.decodeResource(AppEnvLite.getContext(), R.drawable.ao7)
                        }
                        bitmapWidget = BitmapWidget(bitmap!!, true, true, true, true, 0)
                        bitmapWidget?.setSubZorder(WidgetSubZorder.PreviewImage.ordinal)
                        // Without a surface, the new BitmapWidget is kept in bitmapWidget but
                        // never added.
                        linkVideoView.screenSurface?.let { surface ->
                            widget.addWidget(bitmapWidget!!, surface)
                        }
                        VideoRenderEngine.instance.updateRenderState(false, 4)
                    }
                }
            })

        } else {
            bitmapWidget?.let {
                widget.removeWidget(it, true)
                bitmapWidget = null
            }
            // The render state is updated even when no preview image was shown.
            VideoRenderEngine.instance.updateRenderState(false, 2)
        }
    }

    /**
     * 重置特效
     */
    fun resetEffect() {
        val widget = getCameraEffectWidget() ?: return
        // Passes false for the virtual background on the shared Ogre controller.
        ogreController.updateVirtualBg(widget, linkVideoView.screenSurface, false)
    }

    /**
     * 挂载自己的画面
     */
    fun attachLiveWidget() {
        // Returns without creating anything if there is no slave link, no Activity context or no
        // screen surface.
        val slaveLinkItem = linkVideoView.slaveLink ?: return
        val context = linkVideoView.context ?: return
        if (context !is Activity) {
            return
        }
        val surface = linkVideoView.screenSurface ?: return
        // Uses the relay's usign when there is one; otherwise null goes to createRenderItem.
        val tempSn = if (slaveLinkItem.relay != null && slaveLinkItem.relay.usign != null) slaveLinkItem.relay.usign else null

        // 每次开启时把功能模式刷新一下
        VirtualLiveModeStateManager.refreshMode()
        val currMode = VirtualLiveManager.getCurrentMode()
        // The mode is tied to this link's liveid and linkid before the widget is built.
        VirtualLiveModeStateManager.setMode(currMode, slaveLinkItem.liveid, slaveLinkItem.linkid)

        // Both flags are true here, whereas PlayerController passes false for both.
        val realtimeInfo = linkVideoView.controlListener.createRenderItem(slaveLinkItem.sn, tempSn, slaveLinkItem.guest.getUid(), true, true)
        // The z-order is normal_video offset by renderPos, so renderPos 2 gives
        // normal_video.ordinal + 2 and windows at different positions stack apart.
        val widget = LiveWidgetFactory.instance.getCameraWidget(Utils.isLandscape(context), realtimeInfo, WidgetZorder.normal_video.ordinal + linkVideoView.renderPos, context)
        linkVideoView.liveWidget = widget
        widget.let {
            it.listener = linkVideoView.liveWidgetListener
            it.updateFrameListener = linkVideoView.liveWidgetFrameListener
            VideoRenderEngine.instance.addWidgetToScreen(it, surface, linkVideoView.visibleRect, DisplayMode.CLIP)
            // Audio mode shows the avatar preview with effect mode 1. The ar mode uses effect mode
            // 3 and hides the preview. Any other mode changes neither.
            if (TextUtils.equals(currMode, "audio")) {
                setPreviewImageEnabled(true)
                applyEffectMode(1)

            } else if (TextUtils.equals(currMode, "ar")) {
                applyEffectMode(3)
                setPreviewImageEnabled(false)
            }
        }

    }
}
