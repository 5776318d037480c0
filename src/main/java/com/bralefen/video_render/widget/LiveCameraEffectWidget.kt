// Stand-in for the host's camera widget with its beauty, filter and face effects: keeps every
// setting the screens make, has no camera and applies nothing to a picture.
package com.bralefen.video_render.widget

import android.app.Activity
import com.bralefen.video_render.GestureTransferInfo
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.base.BeautyProtectCallback
import com.bralefen.video_render.base.IBaseCameraControl
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.plugin.UseFaceUListener
import java.util.concurrent.ConcurrentHashMap

/**
 * Settings that can differ per screen are kept in maps keyed by TargetScreenSurface, and a screen
 * with no entry reads as false. The other setters overwrite a single field, so the last call wins,
 * and several differently named methods write the same field.
 */
class LiveCameraEffectWidget(
    isFrontCamera: Boolean,
    renderItemInfo: RenderItemInfo,
    isNeedScreenLayout: Boolean,
    isNeedScreenRenderFlag: Boolean,
    id: Int
) : LiveEffectWidget(renderItemInfo, isNeedScreenLayout, isNeedScreenRenderFlag, id) {

    /** A paid or timed effect in use has expired. */
    fun interface OnEffectOutDateListener {
        fun onEffectOutDate(type: Int, extra: Any?)
    }

    /**
     * Volatile, so a reader on another thread sees the latest value written by switchCamera or
     * updateCameraRotation.
     */
    @Volatile
    private var frontCamera = isFrontCamera
    private var displayRotation = 0
    private var liveLandscape = false
    /**
     * These are ConcurrentHashMaps so that screens can set and read entries from different
     * threads. Because such a map takes no null keys, setMirror and setBeautyEnabled drop a null
     * screen.
     */
    private val mirrors = ConcurrentHashMap<TargetScreenSurface, Boolean>()
    private val beautyEnabled = ConcurrentHashMap<TargetScreenSurface, Boolean>()
    /**
     * Holds strengths by key. setEffectFile stores a weight under the file path itself, so paths
     * and effect keys share this one map.
     */
    private val effectValues = ConcurrentHashMap<String, Float>()
    /**
     * Holds five beauty strengths in the order p0 to p4 of setBeautyParams, all zero until the
     * first call.
     */
    private var beautyParams: FloatArray = FloatArray(5)
    private var beautyExtra: Map<String, Float>? = null
    private var beautyType = 0
    private var effectEnabled = true
    private var effectVisible = true
    private var effectMode = 0
    private var effect = 0
    private var effectFile: String? = null
    private var filter: String? = null
    private var filterLevel = 0f
    private var faceUPath: String? = null
    private var voiceMode = false
    private var voiceModeConfig: Any? = null
    private var switchCameraListener: IBaseCameraControl.ISwitchCamemaListener? = null
    private var beautyProtectCallback: BeautyProtectCallback? = null
    private var effectOutDateListener: OnEffectOutDateListener? = null
    private var faceuGiftListener: FaceuGiftListener? = null
    private var useFaceUListener: UseFaceUListener? = null

    fun isFrontCamera(): Boolean = frontCamera

    fun attachActivity(activity: Activity) {
        setActivity(activity)
    }

    /**
     * Writes the rotation into the same field as updateOrientation and initOrientation, so the
     * last of the three calls decides it.
     */
    fun updateCameraRotation(isFrontCamera: Boolean, rotation: Int) {
        frontCamera = isFrontCamera
        displayRotation = rotation
    }

    /** Whether the live goes out in landscape, and the display rotation the picture is turned for. */
    fun updateOrientation(liveLandscape: Boolean, rotation: Int) {
        this.liveLandscape = liveLandscape
        displayRotation = rotation
    }

    /** Switches between the front and back camera; the listener is told on the main thread. */
    fun switchCamera(listener: IBaseCameraControl.ISwitchCamemaListener?) {
        // The flag flips at once on the calling thread, and only the listeners wait for the main
        // thread. The per-call listener is told first, then the stored one.
        frontCamera = !frontCamera
        VideoRenderEngine.getMainHandler().post {
            listener?.onSwitched()
            switchCameraListener?.onSwitched()
        }
    }

    fun setSwitchCameraListener(listener: IBaseCameraControl.ISwitchCamemaListener?) {
        switchCameraListener = listener
    }

    fun setWidgetListener(listener: LiveWidgetListener?) {
        this.listener = listener
    }

    fun addChildWidget(widget: BaseWidget, screen: TargetScreenSurface) {
        addWidget(widget, screen)
    }

    fun setMirror(screen: TargetScreenSurface?, mirror: Boolean) {
        if (screen != null) mirrors[screen] = mirror
    }

    fun isMirror(screen: TargetScreenSurface): Boolean = mirrors[screen] ?: false

    fun setBeautyEnabled(screen: TargetScreenSurface?, enabled: Boolean, now: Boolean) {
        if (screen != null) beautyEnabled[screen] = enabled
    }

    fun isBeautyEnabled(screen: TargetScreenSurface): Boolean = beautyEnabled[screen] ?: false

    /** Whether beauty is on for any screen the camera is drawn on. */
    fun isBeautyEnabled(): Boolean = beautyEnabled.values.any { it }

    /** Smoothing, whitening and the other beauty strengths, with named extra values. */
    fun setBeautyParams(p0: Float, p1: Float, p2: Float, p3: Float, p4: Float, extra: Map<String, Float>?, type: Int) {
        // Builds a new array each call, so an array handed out earlier by getBeautyParams keeps
        // its old values.
        beautyParams = floatArrayOf(p0, p1, p2, p3, p4)
        // Copies the map so later changes by the caller don't reach the stored extras. A null
        // argument clears them.
        beautyExtra = extra?.let { HashMap(it) }
        beautyType = type
    }

    /**
     * Same as setBeautyParams, like updateBeauty and updateBeautyParams.
     */
    fun setBeautyEffect(p0: Float, p1: Float, p2: Float, p3: Float, p4: Float, extra: Map<String, Float>?, type: Int) =
        setBeautyParams(p0, p1, p2, p3, p4, extra, type)

    /**
     * Returns a copy, so a caller writing into it leaves the stored strengths unchanged.
     */
    fun getBeautyParams(): FloatArray = beautyParams.copyOf()

    fun setBeautyType(type: Int) {
        beautyType = type
    }

    fun setBeautyProtectCallback(callback: BeautyProtectCallback?) {
        beautyProtectCallback = callback
    }

    fun setEffectEnabled(enabled: Boolean) {
        effectEnabled = enabled
    }

    /** The effects are one switch for the widget, whichever screen the caller draws it on. */
    fun setEffectEnabled(screen: TargetScreenSurface?, enabled: Boolean) = setEffectEnabled(enabled)

    fun isEffectEnabled(): Boolean = effectEnabled

    fun setEffectVisible(visible: Boolean) {
        effectVisible = visible
    }

    fun setEffectMode(mode: Int) {
        effectMode = mode
    }

    fun getEffectMode(): Int = effectMode

    fun changeEffect(effect: Int) {
        this.effect = effect
    }

    fun refreshEffects() {
        effect = effect
    }

    /**
     * The type is not stored. The file becomes the current effect file, replacing any path set by
     * setCameraEffect.
     */
    fun setEffectFile(type: Int, resFile: String?, weight: Float) {
        effectFile = resFile
        // A null file still clears effectFile but adds no weight. For example, setEffectFile(0,
        // "a", 0.5f) leaves effectFile "a" and effectValues["a"] = 0.5.
        if (resFile != null) effectValues[resFile] = weight
    }

    /**
     * A null key stores nothing, and a repeated key overwrites the earlier value.
     */
    fun setEffectValue(type: Int, key: String?, value: Float) {
        if (key != null) effectValues[key] = value
    }

    /**
     * Returns null for a key never set, rather than zero.
     */
    fun getEffectValue(key: String): Float? = effectValues[key]

    /**
     * Only the effect path is kept, and a null path clears the current effect file.
     */
    fun setCameraEffect(effectPath: String?, envPath: String?, config: Any?) {
        effectFile = effectPath
    }

    fun setOnEffectOutDateListener(listener: OnEffectOutDateListener?) {
        effectOutDateListener = listener
    }

    /**
     * The whole-number level is stored as a float, so setFilter(f, 50, s) and setDefaultFilter(f,
     * 50f, s) leave the same state. None of the four filter setters keeps the screen.
     */
    fun setFilter(filter: String?, level: Int, screen: TargetScreenSurface?) {
        this.filter = filter
        filterLevel = level.toFloat()
    }

    fun setDefaultFilter(filter: String?, level: Float, screen: TargetScreenSurface?) {
        this.filter = filter
        filterLevel = level
    }

    fun setByteEffectFilter(type: Int, filter: String?, level: Float) {
        this.filter = filter
        filterLevel = level
    }

    fun setFilterImage(pngUrl: String?, progress: Int, screen: TargetScreenSurface?) {
        // The image URL takes the filter's place, so getFilter() then returns the URL.
        filter = pngUrl
        filterLevel = progress.toFloat()
    }

    fun getFilter(): String? = filter

    fun setFaceU(path: String?, liquifyConfig: Any?, isGiftPlaying: Boolean, transitionTime: Int,
                 screen: TargetScreenSurface?, subZorder: Int) {
        // Only the path is kept. resetFaceU sets it back to null.
        faceUPath = path
    }

    fun resetFaceU() {
        faceUPath = null
    }

    fun setFaceuGiftListener(listener: FaceuGiftListener?) {
        faceuGiftListener = listener
    }

    fun setUseFaceUListener(listener: UseFaceUListener?) {
        useFaceUListener = listener
    }

    fun getVoiceModeConfig(): Any? = voiceModeConfig

    /** Audio-only live: the camera picture gives way to the voice-mode picture. */
    fun setVoiceMode(voiceMode: Boolean, config: Any?, now: Boolean) {
        // The config is replaced even when it is null, and getVoiceModeConfig returns it as given.
        this.voiceMode = voiceMode
        voiceModeConfig = config
    }

    fun isVoiceMode(): Boolean = voiceMode

    fun resume() {
        // Passes straight to the engine and touches no field of this widget.
        VideoRenderEngine.resume()
    }

    // region camera device: none stands behind the widget, so it reports no zoom and no flash

    @Volatile
    private var cameraStarted = false
    /**
     * Nothing writes this after it is declared, so getZoom() returns 0 whatever setZoom is given.
     */
    private var zoom = 0
    private var drawCamera = true
    private var drawEffectMode = 0
    private var ecoMode = false
    private var makeupEnabled = false
    private var hideStickerEnabled = false
    private var gameMirror = false
    private var currentLevel = 0
    private var gestureSubZorder = -1
    private var gestures: List<GestureTransferInfo> = emptyList()
    private var brightnessListener: BrightnessListener? = null
    private var effectWidgetListener: LiveCameraEffectWidgetListener? = null
    private var targetScreen: TargetScreenSurface? = null

    fun startCamera() {
        cameraStarted = true
    }

    fun stopCamera() {
        cameraStarted = false
    }

    fun isCameraStarted(): Boolean = cameraStarted

    /**
     * Has the same effect as stopCamera: isCameraStarted() turns false.
     */
    fun pause() {
        cameraStarted = false
    }

    fun initOrientation(isFlipped: Boolean, rotation: Int) {
        // The flip goes to the same gameMirror field that updateEffectState writes.
        gameMirror = isFlipped
        // Passes liveLandscape back unchanged, so only the rotation changes.
        updateOrientation(liveLandscape, rotation)
    }

    fun isZoomSupported(): Boolean = false

    fun getMaxZoom(): Int = 0

    fun getZoom(): Int = zoom

    /** False: the zoom cannot change without a camera. */
    fun setZoom(zoom: Int): Boolean = false

    fun isSupportFlash(): Boolean = false

    fun isFlashOn(): Boolean = false

    /** Focus at the touched point of the screen. */
    fun focus(screen: TargetScreenSurface?, x: Int, y: Int, mirror: Boolean) {
    }

    fun getMaxLevel(): Int = 100

    fun getCurrentLevel(): Int = currentLevel

    fun setCurrentLevel(level: Int) {
        // Clamped to 0 to getMaxLevel(): 150 stores 100, and -5 stores 0.
        currentLevel = level.coerceIn(0, getMaxLevel())
    }

    fun setDrawCamera(draw: Boolean) {
        drawCamera = draw
    }

    fun setDrawEffectMode(mode: Int) {
        drawEffectMode = mode
    }

    fun setEcoMode(eco: Boolean) {
        ecoMode = eco
    }

    fun setMakeupEnabled(enabled: Boolean) {
        makeupEnabled = enabled
    }

    fun isHideStickerEnabled(): Boolean = hideStickerEnabled

    fun updateEffectState(beautyEnabled: Boolean, hideStickerEnabled: Boolean, gameMirror: Boolean) {
        // The beauty flag sets the single effectEnabled switch, not the per-screen beauty map, so
        // isBeautyEnabled() is unaffected.
        effectEnabled = beautyEnabled
        this.hideStickerEnabled = hideStickerEnabled
        this.gameMirror = gameMirror
    }

    fun updateBeauty(p0: Float, p1: Float, p2: Float, p3: Float, p4: Float, extra: Map<String, Float>?, type: Int) =
        setBeautyParams(p0, p1, p2, p3, p4, extra, type)

    fun updateBeautyParams(p0: Float, p1: Float, p2: Float, p3: Float, p4: Float, extra: Map<String, Float>?, type: Int) =
        setBeautyParams(p0, p1, p2, p3, p4, extra, type)

    fun setByteEffect(type: Int, key: String?, value: Float) = setEffectValue(type, key, value)

    fun pauseEffect() {
        // Writes the same flag as setEffectVisible: pauseEffect() equals setEffectVisible(false),
        // and resumeEffect() equals setEffectVisible(true).
        effectVisible = false
    }

    fun resumeEffect() {
        effectVisible = true
    }

    fun switchMode(mode: Int) = setEffectMode(mode)

    /** Shows the camera picture on the screen (or takes it off), with or without its layout. */
    fun setTargetSurface(screen: TargetScreenSurface?, attach: Boolean, now: Boolean) {
        // Detaching forgets the stored screen whichever screen is passed. Attaching with null also
        // clears it.
        targetScreen = if (attach) screen else null
    }

    fun addGestureLayer(screen: TargetScreenSurface?, subZorder: Int) {
        gestureSubZorder = subZorder
    }

    fun attachGesture(screen: TargetScreenSurface?, subZorder: Int) {
        gestureSubZorder = subZorder
    }

    fun detachGesture() {
        // -1 is the same value the field starts with, meaning no gesture layer is attached.
        gestureSubZorder = -1
        gestures = emptyList()
    }

    fun updateGestures(list: List<GestureTransferInfo>?, screen: TargetScreenSurface?, subZorder: Int) {
        // Copies the list so that later changes by the caller don't reach it. A null list becomes
        // empty.
        gestures = list?.toList() ?: emptyList()
        gestureSubZorder = subZorder
    }

    fun setBrightnessListener(listener: BrightnessListener?) {
        brightnessListener = listener
    }

    fun setEffectWidgetListener(listener: LiveCameraEffectWidgetListener?) {
        effectWidgetListener = listener
    }

    /**
     * Same as setEffectWidgetListener. Both set the one stored listener.
     */
    fun setEffectListener(listener: LiveCameraEffectWidgetListener?) = setEffectWidgetListener(listener)

    // endregion
}
