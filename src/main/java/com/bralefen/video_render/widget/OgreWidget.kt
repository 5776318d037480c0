/*
 * Wraps an offscreen texture surface, sized by orientation type, in a render-engine widget and
 * lets callers create and destroy engine layers on it. create builds the OgreSurfaceTexture and
 * forwards each available frame to the optional update listener. createLayer and destroyLayer go
 * through that surface, so they act only between create and release or onDestroy.
 * setVirtual3DTexsureViewPort and tryDestroy post their work to the render thread, where the
 * viewport fields are written.
 */
package com.bralefen.video_render.widget

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.util.Log

import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.ogre.BaseOgreLayer
import com.bralefen.video_render.widget.ogre.OgreSurfaceTexture
import com.welsatix.ogre.base.MTOgreBaseLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.bribenor.EngineSurfaceTextureBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.SurfaceTextureBaseSurface

class OgreWidget(zOrder: Int,private val ogreType: Type) : BaseWidget(true,false,true){
    private val tag = "OgreWidget"

    enum class Type{
        PORTRAIT,LANDSCAPE,VIRTUAL_SQUARE
    }

    /**
     * Base edge lengths in pixels; create swaps them for portrait versus landscape.
     */
    private val shortSide = 720
    private val longSide = 1280
    /**
     * Layers owned by this widget; onDestroy destroys each one and empties the set.
     */
    private val layers = HashSet<BaseOgreLayer>()
    private var engineSurface: EngineSurfaceTextureBaseSurface? = null
    private var updateFrameListener: OgreWidgetUpdateFrameListener? = null

    private var zOrder = zOrder

    /**
     * Written on the render thread and marked volatile so reads from other threads see the latest
     * value.
     */
    @Volatile
    private var virtualMode = false
    //所属的target中的虚拟视口布局
    @Volatile
    private var x: Int = 0
    @Volatile
    private var y: Int = 0
    @Volatile
    private var width: Int = 0
    @Volatile
    private var height: Int = 0

    fun createLayer(layerType: BaseOgreLayer.LayerType, config: String, listener: MTOgreBaseListener?): MTOgreBaseLayer? {
        LivingLog.logInfo(tag,"createLayer $layerType $engineSurface")
        // Only the gesture, 3D gift and cartoon types map to an engine layer name; any other type
        // is logged and yields null.
        val type = when(layerType){
            BaseOgreLayer.LayerType.LAYER_GESTURE -> "LAYER_GESTURE"
            BaseOgreLayer.LayerType.Layer_3D_GIFT -> "LAYER_GIFT_SKELETAL_ANIME"
            BaseOgreLayer.LayerType.Layer_CARTOON -> "LAYER_CARTOON"
            else -> {
                Log.e(tag, "Notsupport create $layerType", NotImplementedError("log"))
                return null
            }
        }
        // Null when create has not run or the surface was released; then the error below is logged
        // and null is returned.
        val engineLayer = engineSurface?.createOgreBaseLayer(type,config,listener)
        LivingLog.logInfo(tag,"$engineSurface createLayer = $engineLayer")
        if(null == engineLayer){
            LivingLog.logErrorWithThrowable(tag, "createLayer ERROR", Exception("log"))
        }
        return engineLayer
    }

    fun destroyLayer(layer: MTOgreBaseLayer) {
        LivingLog.logInfo(tag,"createLayer $layer")
        engineSurface?.destroyOgreBaseLayer(layer)
    }

    val engineSurface2: EngineSurfaceTextureBaseSurface?
        get() = engineSurface

    fun getLayers(): HashSet<BaseOgreLayer> {
        return layers
    }

    fun getUpdateFrameListener(): OgreWidgetUpdateFrameListener? {
        return updateFrameListener
    }

    fun setUpdateFrameListener(listener:OgreWidgetUpdateFrameListener?){
        updateFrameListener = listener
    }

    fun setVirtual3DTexsureViewPort(x: Int, y: Int, width: Int, height: Int, virtual: Boolean,
                           targetScreenSurface: TargetScreenSurface){
        VideoRenderEngine.runOnRenderThread {
            virtualMode = virtual
            // In virtual mode the widget gets its own rectangle, e.g. x=10, y=20, width=100,
            // height=200 gives Rect(10, 20, 110, 220); otherwise it fills the target's view rect
            // and the stored values are left as they were.
            if(virtualMode){
                this.x = x
                this.y = y
                this.width = width
                this.height = height
                VideoRenderEngine.setWidgetLayout(this,Rect(this.x,this.y,this.x + this.width,this.y + this.height),
                    targetScreenSurface)
            }else{
                VideoRenderEngine.setWidgetLayout(this,targetScreenSurface.getViewRect(),targetScreenSurface)
            }
        }
    }

    interface OgreWidgetUpdateFrameListener{
        fun onFrameUpdate()
    }

    interface DestroyListener{
        fun onDestroyResult(canDestroy: Boolean)
    }

    fun tryDestroy(listener: DestroyListener){
        // The check is queued through postTask and then run on the render thread, so the listener
        // is called asynchronously from there.
        VideoRenderEngine.postTask {
            VideoRenderEngine.runOnRenderThread {
                LivingLog.logInfo(tag,"tryDestroy $engineSurface ${engineSurface?.layersSize}")
                // Destroy is allowed when no surface exists, or when the surface has no layers
                // left, in which case the widget is first released from the engine; otherwise the
                // listener gets false.
                var canDestroy = engineSurface == null
                engineSurface?.run {
                    if(this.layersSize == 0){
                        VideoRenderEngine.releaseWidget(this@OgreWidget, true)
                        canDestroy = true
                    }
                }
                listener.onDestroyResult(canDestroy)
            }
        }
    }

    override fun create(): Boolean {
        super.create()
        // PORTRAIT gives 720x1280, LANDSCAPE 1280x720 and VIRTUAL_SQUARE 1504x1280.
        val width = when (ogreType) {
            Type.PORTRAIT -> shortSide
            Type.LANDSCAPE -> longSide
            Type.VIRTUAL_SQUARE -> 1504
        }
        val height = when (ogreType) {
            Type.PORTRAIT -> longSide
            Type.LANDSCAPE -> shortSide
            Type.VIRTUAL_SQUARE -> longSide
        }
        engineSurface =
            OgreSurfaceTexture(width, height, VideoRenderEngine.getOgreContext())
        val ret = engineSurface?.init(null,object : SurfaceTextureBaseSurface.SurfaceTextureListener{
            override fun onSurfaceTextureCreated(texture: SurfaceTexture?) {
                LivingLog.logInfo(tag,"onSurfaceTextureCreated")
            }

            override fun onSurfaceTextureUpdating(texture: SurfaceTexture?) {
            }

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture?): Boolean {
                LivingLog.logInfo(tag,"onSurfaceTextureDestroyed")
                return true
            }

            // The listener is read on each frame, so one set after create still receives updates.
            override fun onFrameAvailable(texture: SurfaceTexture?) {
                getUpdateFrameListener()?.run {
                    onFrameUpdate()
                }
            }
        })
        LivingLog.logInfo(tag,"create = $ret")
        // A negative init result is only logged; create still reports success.
        if(ret!! < 0){
            Log.e(tag,"init failed $ret")
        }


        return true
    }

    override fun getSurface(): SourceBaseSurface? {
        return engineSurface
    }

    override fun release() {
        // Returns early when already released, so repeat calls do nothing.
        if(engineSurface == null) return
        VideoRenderEngine.getEngine().releaseBaseSurface(engineSurface)
        engineSurface = null
    }

    override fun onDestroy() {
        // A copy is iterated so the set is already empty while each layer's destroy runs.
        val oldLayers = HashSet<BaseOgreLayer>(layers)
        layers.clear()

        for(layer in oldLayers){
            layer.destroy()
        }

        // The surface is released before the base teardown runs.
        VideoRenderEngine.getEngine().releaseBaseSurface(engineSurface)
        engineSurface = null
        super.onDestroy()
    }

    override fun getZOrder(): Int {
        return zOrder
    }

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }
}
