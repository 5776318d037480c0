/*
 * A gesture layer that turns camera gesture detection on and off around a native gesture layer.
 * showInWidget builds device info from the display metrics, serializes it with default settings,
 * and attaches through addToWidget. addResource switches gesture finding on and sends the
 * serialized list of gesture resources to the native layer on the render thread. destroy queues
 * the base teardown and switches gesture finding off right away. If addResource runs before the
 * queued creation, getGestureLayer returns null and the resources are dropped, but gesture finding
 * stays on.
 */
package com.bralefen.video_render.widget.ogre

import com.bralefen.env.AppEnvLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.GestureTransferInfo
import com.bralefen.video_render.base.IBaseCameraControl
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.OgreWidget
import com.welsatix.ogre.MTOgreGestureLayer
import com.welsatix.ogre.base.MTDeviceInfo
import com.welsatix.ogre.base.MTGestureLayerInfo
import com.welsatix.ogre.base.MTLayerSettings
import com.welsatix.ogre.base.MTResourceInfoHolder

class GestureLayer(var cameraControl: IBaseCameraControl) : BaseOgreLayer(LayerType.LAYER_GESTURE) {

    companion object {
        private val logTag2: String = "GestureLayer"
    }

    private val deviceInfo = MTDeviceInfo()

    override fun destroy() {
        LivingLog.logInfo(logTag2, "destroy")
        super.destroy()
        // This runs immediately, while the teardown queued by super.destroy runs later on the
        // render thread.
        cameraControl.setGestureFind(false)
    }

    fun addResource(list: List<GestureTransferInfo>) {
        LivingLog.logInfo(logTag2, "addResource")

        VideoRenderEngine.post {
            VideoRenderEngine.runOnRenderThread {
                cameraControl.setGestureFind(true)
                // With no native layer yet, the task stops here, after gesture finding has already
                // been turned on.
                val mtOgreGestureLayer = getGestureLayer() ?: return@runOnRenderThread
                val resInfo = MTResourceInfoHolder()
                // Each id and path pair goes into one holder, which is serialized into a single
                // string for the native layer.
                list.forEach {
                    resInfo.addResInfo(it.id, it.path)
                }
                mtOgreGestureLayer.addResInfo(MTResourceInfoHolder.serialInfo(resInfo))
            }
        }
    }

    fun showInWidget(parentWidget: OgreWidget) {
        val metrics = AppEnvLite.getContext().resources.displayMetrics
        deviceInfo.width = metrics.widthPixels
        deviceInfo.height = metrics.heightPixels
        deviceInfo.density = metrics.density
        deviceInfo.xdpi = metrics.xdpi
        deviceInfo.ydpi = metrics.ydpi
        // Scale factor and time interval are fixed values, not taken from the display metrics.
        deviceInfo.scaleFactor = 0.825f
        deviceInfo.timeInterval = 1.5f

        val tmpLayerInfo = MTGestureLayerInfo()
        tmpLayerInfo.deviceInfo = deviceInfo
        tmpLayerInfo.settings = MTLayerSettings()

        addToWidget(parentWidget, MTGestureLayerInfo.serialInfo(tmpLayerInfo))
    }

    fun getGestureLayer(): MTOgreGestureLayer? {
        LivingLog.logInfo(logTag2, "getGestureLayer $layer")
        return layer?.let {
            // The cast throws ClassCastException if the created layer is some other type.
            layer as MTOgreGestureLayer
        }
    }
}
