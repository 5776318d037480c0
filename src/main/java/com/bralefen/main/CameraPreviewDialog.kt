/*
 * Shows a bottom dialog with a live camera preview drawn by a camera effect widget, with beauty,
 * filter, sticker, makeup and virtual-avatar effects layered on it. onCreate wires the views,
 * loads the stored beauty levels and posts setupRenderWidget, which creates or re-modes the widget
 * on the preview's target surface, pushes the levels into it and hands the surface to an
 * Ogre3DController. Later changes from the beauty panel arrive as Messages through the WeakHandler
 * into handleMessage, which routes them to the level setters or straight to the widget. The five
 * level fields and beautyParams are shared state, and each level setter resends all of them
 * together. onPause and onResume stop and restart the camera, while dismiss and
 * onDetachedFromWindow tear down the widget and the Ogre controller.
 */
package com.bralefen.main

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView

import com.bralefen.base.WeakHandler
import com.bralefen.base.dialog.BottomShowDialog
import com.bralefen.byteeffect.ByteEffectConfig
import com.bralefen.byteeffect.DefaultEffectInit
import com.bralefen.byteeffect.RenderItemInfoInit
import com.bralefen.env.AppEnvLite
import com.bralefen.env.WidgetZorder
import com.bralefen.live.effect.ByteEffectViewManager
import com.bralefen.live.effect.EffectConstant
import com.bralefen.live.hd.BeautyConstant
import com.bralefen.live.hd.ChooseBeautyView
import com.bralefen.live.utils.FilterUtilsLite
import com.bralefen.ogre.Ogre3DController
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver
import com.bralefen.utils.LivingLog
import com.bralefen.utils.QhvcSdkHelper
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.VideoRenderItemContainer
import com.bralefen.video_render.base.BeautyProtectCallback
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import com.bralefen.video_render.widget.LiveCameraEffectWidgetListener
import com.bralefen.video_render.widget.LiveWidget
import com.bralefen.video_render.widget.LiveWidgetListener
import com.bralefen.virtualimage.info.VirtualHallImageInfo
import com.bralefen.virtualimage.manager.VirtualHallDataManager
import com.bralefen.virtuallive.manager.VirtualLiveManager
import com.ixvavan.kuaiya.R

import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * renderMode picks the widget mode in onCreate: 1 and 3 are passed through, and any other value
 * falls back to mode 2.
 */
open class CameraPreviewDialog(context: Activity, themeResId: Int, renderMode: Int) : BottomShowDialog(context, themeResId), WeakHandler.IHandler, ICameraPreviewDialog {
    protected var beautyView: ChooseBeautyView? = null
        private set
    /**
     * The five levels pass the setters' range check before they are stored, but loadBeautyLevels
     * writes them unchecked.
     */
    private var smoothLevel = 0f
    private var whitenLevel = 0f
    private var eyeEnlargeLevel = 0f
    private var faceSlimLevel = 0f
    private var filterLevel = 0f
    var mirrored = false
    /**
     * The beauty panel sends its Messages through this handler to handleMessage. setupRenderWidget
     * posts its work through it, so the widget is built after onCreate has returned.
     */
    private val handler = WeakHandler(this)
    var viewWidth = 0
    var viewHeight = 0
    var cameraPreview: RenderTextureView? = null
    var effectWidget: LiveCameraEffectWidget? = null
    private val ogreController = Ogre3DController()
    /**
     * Set in onPause and checked in onResume, so the restart work runs only after a pause has
     * happened.
     */
    private val pausedFlag: AtomicBoolean
    /**
     * Holds deform values keyed by BeautyConstant.getDeformName(arg1), filled by
     * MESSAGE_BEAUTY_DEFORM. The whole map is resent with every beauty update and is never
     * cleared.
     */
    private var beautyParams: MutableMap<String, Float>
    var blurTipView: TextView? = null
        private set
    /**
     * The default is always overwritten by the constructor argument in the init block.
     */
    var renderMode = 2
        private set
    var callback: CameraPreviewCallback? = null
        private set

    /**
     * Values outside [0.05, 1.0] become 0: 0.03 and 1.2 both give 0, while 0.5 is kept. If no
     * widget exists yet, the value is only stored and reaches the widget later through
     * initDefaultEffect in onFirstFrameAvailable.
     */
    private fun setSmoothLevel(level: Float) {
        var level = level
        if (level < 0.05f || level > 1.0f) {
            level = 0.0f
        }
        smoothLevel = level
        if (effectWidget != null) {
            effectWidget!!.updateBeautyParams(smoothLevel, whitenLevel, eyeEnlargeLevel, faceSlimLevel, filterLevel, beautyParams, EffectConstant.getBeautyType())
        }
    }

    /**
     * Same range rule as setSmoothLevel; the widget always receives all five levels, not only the
     * changed one.
     */
    private fun setWhitenLevel(level: Float) {
        var level = level
        if (level < 0.05f || level > 1.0f) {
            level = 0.0f
        }
        whitenLevel = level
        if (effectWidget != null) {
            effectWidget!!.updateBeautyParams(smoothLevel, whitenLevel, eyeEnlargeLevel, faceSlimLevel, filterLevel, beautyParams, EffectConstant.getBeautyType())
        }
    }

    private fun setEyeEnlargeLevel(level: Float) {
        var level = level
        if (level < 0.05f || level > 1.0f) {
            level = 0.0f
        }
        eyeEnlargeLevel = level
        if (effectWidget != null) {
            effectWidget!!.updateBeautyParams(smoothLevel, whitenLevel, eyeEnlargeLevel, faceSlimLevel, filterLevel, beautyParams, EffectConstant.getBeautyType())
        }
    }

    private fun setFaceSlimLevel(level: Float) {
        var level = level
        if (level < 0.05f || level > 1.0f) {
            level = 0.0f
        }
        faceSlimLevel = level
        if (effectWidget != null) {
            effectWidget!!.updateBeautyParams(smoothLevel, whitenLevel, eyeEnlargeLevel, faceSlimLevel, filterLevel, beautyParams, EffectConstant.getBeautyType())
        }
    }

    /**
     * From setupRenderWidget the value has already been through convertFilterValue. From a
     * BEAUTY_FILTER message it arrives as sent, and only then meets the range check.
     */
    private fun setFilterLevel(level: Float) {
        var level = level
        if (level < 0.05f || level > 1.0f) {
            level = 0.0f
        }
        filterLevel = level
        if (effectWidget != null) {
            effectWidget!!.updateBeautyParams(smoothLevel, whitenLevel, eyeEnlargeLevel, faceSlimLevel, filterLevel, beautyParams, EffectConstant.getBeautyType())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * The widget is released first, which stops the camera and removes it from the render engine,
     * and only then is the Ogre controller paused and released.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseEffectWidget()
        ogreController.pauseEffects()
        ogreController.release()
    }

    /**
     * 释放effectwidget
     */
    private fun releaseEffectWidget() {
        // Because effectWidget is nulled at the end, any call after the first returns here and
        // does nothing.
        if (effectWidget == null) {
            return
        }
        effectWidget!!.stopCamera()
        VideoRenderEngine.removeWidget(effectWidget, true)
        if (effectWidget != null) {
            effectWidget!!.setEffectListener(null)
        }
        if (effectWidget != null) {
            effectWidget!!.listener = null
        }
        // With the field cleared, a later setupRenderWidget call would build a new widget instead
        // of switching modes.
        effectWidget = null
    }

    /**
     * Only stops the camera here; the widget itself is released in onDetachedFromWindow.
     * applyVirtualMode(false, false) pauses and releases the Ogre controller.
     */
    override fun dismiss() {
        if (effectWidget != null) {
            effectWidget!!.stopCamera()
        }
        applyVirtualMode(false, false)
        super.dismiss()
    }

    /**
     * Subclasses must override this; the base getter throws, so getLayoutId fails without an
     * override.
     */
    protected open val layoutRes: Int
        get() = throw AbstractMethodError()
    override fun getLayoutId(): Int = layoutRes
    /**
     * Read by setupRenderWidget to size the first render rect; subclasses must supply both
     * dimensions.
     */
    protected open val previewWidth: Int
        get() = throw NullPointerException()
    protected open val previewHeight: Int
        get() = throw NullPointerException()

    override fun show() {
        super.show()
    }

    override fun setupWindow(context: Context?) {
        super.setupWindow(context)
        setCanceledOnTouchOutside(true)
    }

    /**
     * loadBeautyLevels runs before the widget is set up, so the level fields already hold the
     * stored values when the first frame arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        blurTipView = findViewById<View>(R.id.drg) as TextView?
        if (blurTipView != null) {
            blurTipView!!.setOnClickListener(this)
        }
        loadBeautyLevels()
        // The key adds hashCode(), for example "CameraPreviewDialog" followed by the instance
        // hash, so each dialog instance registers under its own name.
        CloseCameraActivityBroadCastReceiver.register(ownerActivity, CAMERA_PREVIEW_TAG + hashCode())
        findViewById<View>(com.qihoo.qchatkit.R.id.img_close)?.setOnClickListener(this)
        findViewById<View>(R.id.epx)?.setOnClickListener(this)
        findViewById<View>(R.id.u4)?.setOnClickListener(this)
        cameraPreview = findViewById<View>(com.qihoo.qchatkit.R.id.camera_preview) as RenderTextureView?
        if (cameraPreview != null) {
            cameraPreview!!.setOnClickListener(this)
        }
        if (cameraPreview != null) {
            // Keeps the widget sized to the preview: left 0, right 720, top 100, bottom 1380 gives
            // Rect(0, 0, 720, 1280). Layout passes before the posted setup has made the widget are
            // skipped, so the first rect comes from previewWidth and previewHeight.
            cameraPreview!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    val mPreviewRect = Rect(0, 0, right - left, bottom - top)
                    val widget = effectWidget
                    val surface: TargetScreenSurface? = if (cameraPreview != null) cameraPreview!!.getTargetSurface() else null
                    if (widget != null && surface != null) {
                        VideoRenderEngine.updateWidgetLayout(widget, mPreviewRect, surface, DisplayMode.CLIP)
                    }
                }
            })
        }
        beautyView = findViewById<View>(R.id.ly) as ChooseBeautyView?
        if (beautyView != null) {
            beautyView!!.setMessageHandler(handler)
        }
        if (renderMode == 1) {
            setupRenderWidget(true, false)
        } else if (renderMode == 3) {
            setupRenderWidget(false, true)
        } else {
            setupRenderWidget(false, false)
        }
    }

    /**
     * Runs later through the handler and stops quietly if the activity, the preview or its surface
     * is missing, leaving effectWidget unchanged. The first successful run creates the widget;
     * later runs only switch its mode. If both flags are true, isMode1 wins and mode 1 is used.
     */
    protected fun setupRenderWidget(isMode1: Boolean, isMode3: Boolean) {
        handler.post(object : Runnable {
            override fun run() {
                if (ownerActivity == null) {
                    return
                }
                if (cameraPreview == null) {
                    return
                }
                val surface = cameraPreview!!.getTargetSurface() ?: return
                val info = RenderItemInfo()
                info.frontCamera = true
                info.uid = UserUtilsLite.getUid()
                info.renderType = RenderItemInfo.RenderType.LiveGL
                RenderItemInfoInit.init(info)
                info.xiangxinLicensePathAndName = VirtualLiveManager.getLicensePath()
                val viewWidth: Int = previewWidth
                val viewHeight: Int = previewHeight
                val mPreviewRect = Rect(0, 0, viewWidth, viewHeight)
                if (effectWidget == null) {
                    info.modeType = 2
                    if (isMode1) {
                        info.modeType = 1
                    } else if (isMode3) {
                        info.modeType = 3
                    }
                    effectWidget = LiveWidgetFactory.getCameraWidget(Utils.isLandscape(ownerActivity), info,
                            WidgetZorder.main_video.ordinal, ownerActivity!!)
                    if (effectWidget != null) {
                        effectWidget!!.attachActivity(ownerActivity!!)
                    }
                    // The widget is drawn on the preview surface with the initial rect; the layout
                    // listener in onCreate updates the rect afterwards.
                    VideoRenderEngine.addWidget(effectWidget!!, surface, mPreviewRect, DisplayMode.CLIP)
                    if (effectWidget != null) {
                        // Posting to blurTipView runs the visibility change on that view's UI
                        // thread, whatever thread the callback uses.
                        effectWidget!!.setBeautyProtectCallback(object : BeautyProtectCallback {
                            override fun onBlurStarted() {
                                if (blurTipView != null) {
                                    blurTipView!!.post(object : Runnable {
                                        override fun run() {
                                            blurTipView!!.setVisibility(View.VISIBLE)
                                        }
                                    })
                                }
                            }

                            override fun onBlurStoped() {
                                if (blurTipView != null) {
                                    blurTipView!!.post(object : Runnable {
                                        override fun run() {
                                            blurTipView!!.setVisibility(View.GONE)
                                        }
                                    })
                                }
                            }
                        })
                    }
                    if (effectWidget != null) {
                        effectWidget!!.startCamera()
                    }
                } else {
                    // Same mapping as in the creation branch: mode 1 first, then 3, otherwise 2.
                    var mode = 1
                    if (!isMode1) {
                        mode = if (isMode3) {
                            3
                        } else {
                            2
                        }
                    }
                    if (effectWidget != null) {
                        effectWidget!!.switchMode(mode)
                    }
                }
                if (effectWidget != null) {
                    effectWidget!!.setMirror(surface, false)
                }
                // Each stored value goes through applyBeautyValue, so it meets the range check,
                // and each call sends one full update, five in all. Only the filter value is
                // converted first.
                applyBeautyValue(BEAUTY_EYE_ENLARGE_LEVEL, ChooseBeautyView.getBeautyValue(BEAUTY_EYE_ENLARGE_LEVEL))
                applyBeautyValue(BEAUTY_FACE_LEVEL, ChooseBeautyView.getBeautyValue(BEAUTY_FACE_LEVEL))
                applyBeautyValue(BEAUTY_FILTER, ByteEffectViewManager.convertFilterValue(ChooseBeautyView.getBeautyValue(BEAUTY_FILTER)))
                applyBeautyValue(BEAUTY_WHITEN_LEVEL, ChooseBeautyView.getBeautyValue(BEAUTY_WHITEN_LEVEL))
                applyBeautyValue(BEAUTY_SMOOTH_LEVEL, ChooseBeautyView.getBeautyValue(BEAUTY_SMOOTH_LEVEL))
                // Mode 3 enables the virtual avatar; any other mode pauses and releases the Ogre
                // controller, which is then initialised again at the end of this runnable.
                applyVirtualMode(isMode3, false)
                // Replaced on each setup run, so only the latest listener receives callbacks.
                effectWidget!!.listener = object : LiveWidgetListener {
                    // On the first frame the mirror and default effects are applied again with the
                    // current levels. This call leaves beautyParams out, unlike the revert path in
                    // handleMessage.
                    override fun onFirstFrameAvailable(streamKey: String?, format: String?, renderType: RenderItemInfo.RenderType) {
                        LivingLog.d(TAG, "onFirstFrameAvailable  camera_preview=$cameraPreview")
                        if (cameraPreview == null) {
                            return
                        }
                        if (effectWidget != null) {
                            effectWidget!!.setMirror(cameraPreview!!.getTargetSurface(), false)
                        }
                        DefaultEffectInit.initDefaultEffect(effectWidget, cameraPreview!!.getTargetSurface(), smoothLevel, whitenLevel, eyeEnlargeLevel, faceSlimLevel, filterLevel)
                    }

                    override fun onStreamProgress(streamKey: String?, format: String?, frameCount: Int) {
                    }

                    override fun onStreamStart(streamKey: String?, format: String?) {
                    }

                    override fun onStreamStop(streamKey: String?, format: String?) {
                    }

                    override fun onTargetFrame(yuvData: ByteArray?, width: Int, height: Int) {
                    }

                    override fun onInfo(key: Int, extra: Long) {
                    }

                    override fun onSeiMeta(renderItemId: String?, key: Int, extra: Long, raw: ByteArray?) {
                    }

                    override fun onError(key: Int, subkey: Long) {
                    }

                    override fun onCompletion() {
                    }

                    override fun onSizeChanged(width: Int, height: Int) {
                    }
                }
                if (effectWidget != null) {
                    // On an effect error the beauty effects are switched off in ChooseBeautyView,
                    // a notice is shown and the levels are reloaded. The reloaded values are not
                    // sent to the widget here.
                    effectWidget!!.setEffectListener(object : LiveCameraEffectWidgetListener {
                        override fun onByteEffectError(type: Int, obj: Any?) {
                            ChooseBeautyView.setEffectEnabled(false)
                            ByteEffectConfig.showByteOutDate(ownerActivity, obj)
                            loadBeautyLevels()
                        }
                    })
                }
                // A null surface is passed on when the preview is gone by this point.
                ogreController.init(if (cameraPreview != null) cameraPreview!!.getTargetSurface() else null)
            }
        })
    }

    /**
     * Subclass hook that turns the virtual avatar on for the current widget and surface.
     */
    protected open fun startOgreRender() {
        ogreController.setVirtualLiveActive(true, effectWidget, if (cameraPreview != null) cameraPreview!!.getTargetSurface() else null
                )
    }

    /**
     * Subclass hook; it runs the enable path of applyVirtualMode.
     */
    protected open fun resumeVirtualMode() {
        applyVirtualMode(true, false)
    }

    /**
     * Reached when R.id.drg is clicked; subclasses must override it to show their panel.
     */
    open fun showBeautyPanel() {
        throw NullPointerException()
    }

    /**
     * R.id.epx and img_close both dismiss the dialog; R.id.u4 and the preview take no action here.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.epx -> dismiss()
            com.qihoo.qchatkit.R.id.img_close -> dismiss()
            R.id.u4 -> {
            }
            R.id.drg -> showBeautyPanel()
            com.qihoo.qchatkit.R.id.camera_preview -> {
            }
        }
    }

    /**
     * Stops the camera without releasing the widget, so onResume can restart it.
     */
    override fun onPause() {
        if (effectWidget != null) {
            effectWidget!!.stopCamera()
        }
        pausedFlag.set(true)
    }

    /**
     * Does nothing unless onPause ran first, so an onResume right after creation is a no-op. The
     * restart goes through the widget's item container instead of startCamera, and the flag is
     * cleared so a second onResume does not restart it again.
     */
    override fun onResume() {
        if (pausedFlag.get()) {
            val widget: LiveWidget? = effectWidget
            if (widget != null) {
                val container: VideoRenderItemContainer? = widget.itemContainer
                if (container != null) {
                    container.start(0)
                }
            }
            ogreController.resume()
            pausedFlag.set(false)
        }
    }

    /**
     * Messages that arrive after destruction are dropped. Senders must put a Float in obj for the
     * five beauty codes and MESSAGE_BEAUTY_DEFORM, and a String for the filter and sticker codes,
     * or the casts fail.
     */
    public override fun handleMessage(msg: Message?) {
        if (isDestroyed) {
            return
        }
        when (msg?.what) {
            BEAUTY_SMOOTH_LEVEL -> applyBeautyValue(BEAUTY_SMOOTH_LEVEL, msg.obj as Float)
            BEAUTY_WHITEN_LEVEL -> applyBeautyValue(BEAUTY_WHITEN_LEVEL, msg.obj as Float)
            BEAUTY_EYE_ENLARGE_LEVEL -> applyBeautyValue(BEAUTY_EYE_ENLARGE_LEVEL, msg.obj as Float)
            BEAUTY_FACE_LEVEL -> applyBeautyValue(BEAUTY_FACE_LEVEL, msg.obj as Float)
            BEAUTY_FILTER -> applyBeautyValue(BEAUTY_FILTER, msg.obj as Float)
            // Show and adjust share one path: the filter is looked up by name from obj, and arg1
            // is passed through with the preview surface.
            MESSAGE_WORK_SHOW_FILTER, MESSAGE_ADJUST_FILTER -> {
                if (cameraPreview != null) {
                    val texture = cameraPreview!!.getTargetSurface()
                    if (texture != null && effectWidget != null) {
                        effectWidget!!.setFilter(FilterUtilsLite.getFilter(msg.obj as String),
                                msg.arg1, texture)
                    }
                }
            }
            // A repeated arg1 overwrites the earlier value under the same deform name. This update
            // passes beauty type 1 instead of EffectConstant.getBeautyType().
            MESSAGE_BEAUTY_DEFORM -> if (effectWidget != null) {
                beautyParams[BeautyConstant.getDeformName(msg.arg1)] = msg.obj as Float
                if (effectWidget != null) {
                    effectWidget!!.updateBeautyParams(smoothLevel, whitenLevel, eyeEnlargeLevel, faceSlimLevel, filterLevel, beautyParams, 1)
                }
            }
            // Reloads the stored levels and reapplies the default effects together with the
            // current deform map.
            MESSAGE_REVERT_BEAUTY_EFFECT -> if (effectWidget != null && cameraPreview != null) {
                loadBeautyLevels()
                DefaultEffectInit.initDefaultEffect(effectWidget, cameraPreview!!.getTargetSurface(), smoothLevel, whitenLevel, eyeEnlargeLevel, faceSlimLevel, filterLevel, beautyParams)
            }
            // Makeup is enabled only when arg1 is 1; any other value disables it.
            MESSAGE_WORK_EFFECT_MAKEUP -> if (effectWidget != null) {
                effectWidget!!.setMakeupEnabled(msg.arg1 == 1)
            }
            // Bundle.getFloat returns 0 when the key is absent, so a sticker message without the
            // value is applied with 0.
            MESSAGE_WORK_SHOW_STICKER -> if (effectWidget != null) {
                val data = msg.data
                if (data != null) {
                    val value = data.getFloat("byte_effect_filter_value")
                    if (effectWidget != null) {
                        effectWidget!!.setByteEffect(1, msg.obj as String, value)
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun setCallback(c: CameraPreviewCallback?) {
        callback = c
    }

    companion object {
        protected val TAG = "CameraPreviewDialog"
        val CAMERA_PREVIEW_TAG: String = "CameraPreviewDialog"
        /**
         * These codes are used both as Message.what values in handleMessage and as keys for
         * ChooseBeautyView.getBeautyValue.
         */
        private val BEAUTY_SMOOTH_LEVEL = 555
        private val BEAUTY_WHITEN_LEVEL = 556
        private val BEAUTY_FACE_LEVEL = 557
        private val BEAUTY_EYE_ENLARGE_LEVEL = 559
        private val BEAUTY_FILTER = 560
        private val MESSAGE_WORK_SHOW_FILTER = 666
        private val MESSAGE_ADJUST_FILTER = 668
        private val MESSAGE_WORK_SHOW_STICKER = 667
        private val MESSAGE_BEAUTY_DEFORM = 700
        private val MESSAGE_WORK_EFFECT_MAKEUP = 701
        private val MESSAGE_REVERT_BEAUTY_EFFECT = 800
    }

    /**
     * The SDK is initialised at construction, before onCreate and before any widget is built.
     */
    init {
        this.renderMode = renderMode
        pausedFlag = AtomicBoolean(false)
        QhvcSdkHelper.getInstance().initSdk()
        beautyParams = HashMap()
    }

    /**
     * Reads the stored levels without the setters' range check and sends nothing to the widget;
     * the values reach it on the next setter call or initDefaultEffect.
     */
    private fun loadBeautyLevels() {
        smoothLevel = ChooseBeautyView.getBeautyValue(BEAUTY_SMOOTH_LEVEL)
        whitenLevel = ChooseBeautyView.getBeautyValue(BEAUTY_WHITEN_LEVEL)
        eyeEnlargeLevel = ChooseBeautyView.getBeautyValue(BEAUTY_EYE_ENLARGE_LEVEL)
        faceSlimLevel = ChooseBeautyView.getBeautyValue(BEAUTY_FACE_LEVEL)
        filterLevel = ByteEffectViewManager.convertFilterValue(ChooseBeautyView.getBeautyValue(BEAUTY_FILTER))
    }

    /**
     * With no person selected, hall data is requested and the selection is checked again on
     * success; a toast is shown on failure or if it is still missing. The activation call below
     * runs straight away, whatever the request later returns. Disabling pauses and releases the
     * controller.
     */
    private fun applyVirtualMode(enable: Boolean, lazyInitOgre: Boolean) {
        if (enable) {
            val selectInfo = VirtualLiveManager.getSelectInfo()
            if (selectInfo != null && selectInfo.personInfo != null) {
                ogreController.showVirtualLive(selectInfo, effectWidget,
                        if (cameraPreview != null) cameraPreview!!.getTargetSurface() else null)
            } else {
                VirtualHallDataManager.getInstance().requestHallData(object : VirtualHallDataManager.IVirtualHallDataListener {
                    override fun onSuccess(info: VirtualHallImageInfo) {
                        val fallback = VirtualLiveManager.getSelectInfo()
                        if (fallback != null && fallback.personInfo != null) {
                            ogreController.showVirtualLive(fallback, effectWidget,
                                    if (cameraPreview != null) cameraPreview!!.getTargetSurface() else null)
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(),
                                    StringUtils.getString(R.string.cw4), true)
                        }
                    }

                    override fun onFailed(errno: Int, error: String) {
                        ToastUtils.showToast(AppEnvLite.getContext(),
                                StringUtils.getString(R.string.cw4), true)
                    }
                })
            }
            if (effectWidget != null) {
                ogreController.setVirtualLiveActive(true, effectWidget,
                        if (cameraPreview != null) cameraPreview!!.getTargetSurface() else null)
            }
        } else {
            ogreController.pause()
            ogreController.release()
        }
    }

    /**
     * Routes a level to its setter; any id other than the five beauty codes is ignored.
     */
    private fun applyBeautyValue(effectId: Int, value: Float) {
        when (effectId) {
            BEAUTY_SMOOTH_LEVEL -> setSmoothLevel(value)
            BEAUTY_WHITEN_LEVEL -> setWhitenLevel(value)
            BEAUTY_EYE_ENLARGE_LEVEL -> setEyeEnlargeLevel(value)
            BEAUTY_FACE_LEVEL -> setFaceSlimLevel(value)
            BEAUTY_FILTER -> setFilterLevel(value)
        }
    }
}
