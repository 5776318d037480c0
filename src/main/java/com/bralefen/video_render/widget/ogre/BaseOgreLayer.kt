/*
 * Base class for layers hosted in an OgreWidget; it attaches and detaches a native layer on the
 * render thread. addToWidget first calls destroy on any previous attachment, then records the new
 * widget and queues creation of the native layer. destroy captures the current widget at call time
 * and queues its removal from the widget and the release of the native layer. Both paths queue
 * work through post and then runOnRenderThread. This means layer stays null until the queued
 * creation has run.
 */
package com.bralefen.video_render.widget.ogre

import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.OgreWidget
import com.welsatix.ogre.base.MTOgreBaseLayer
import com.welsatix.ogre.base.MTOgreBaseListener

open class BaseOgreLayer(val layerType: LayerType) {
    enum class LayerType {
        LAYER_GESTURE,
        Layer_3D_GIFT,
        Layer_CARTOON,
    }

    private val logTag: String = "BaseOgreLayer"
    var widget: OgreWidget? = null
        private set
    var layer: MTOgreBaseLayer? = null

    protected fun addToWidget(widget: OgreWidget, config: String, listener: MTOgreBaseListener? = null) {
        LivingLog.logInfo(logTag, "addToWidget $this $widget $config")
        // destroy reads widget before it is replaced below, so the teardown targets the previous
        // widget.
        destroy()
        this.widget = widget
        VideoRenderEngine.post {
            VideoRenderEngine.runOnRenderThread {
                widget.getLayers().add(this)
                layer = widget.createLayer(layerType, config, listener)
                LivingLog.logInfo(logTag, "addToWidget $this $widget $config mLayer=$layer")
            }
        }
    }

    open fun destroy() {
        LivingLog.logInfo(logTag, "destroy $this $layer")
        val oldWidget = widget
        VideoRenderEngine.post {
            VideoRenderEngine.runOnRenderThread {
                // widget is captured when destroy is called, so after addToWidget has set a
                // new widget the teardown still uses the widget the layer was added to.
                oldWidget?.let {
                    it.getLayers()?.remove(this)
                }
                // Without a widget, the native layer is released through its own engine surface
                // instead.
                layer?.let { layer ->
                    if (oldWidget == null) {
                        layer.engineSurfaceTextureBaseSurface?.destroyOgreBaseLayer(layer)
                    } else {
                        oldWidget.destroyLayer(layer)
                    }
                    this@BaseOgreLayer.layer = null
                    LivingLog.logInfo(logTag, "destroy $this mLayer=null")
                }
            }
        }
    }
}
