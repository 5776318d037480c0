/*
 * Wraps a cartoon-type Ogre layer. showAnimate attaches it to a widget with a config string and
 * relays the engine's notify and message-request callbacks to an optional listener. The other
 * methods post thumbnail and command calls onto the render thread, where they act only if the
 * layer is then an MTOgreCartoonLayer.
 */
package com.bralefen.video_render.widget.ogre

import android.util.Log
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IGift3DBaseListener
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.OgreWidget
import com.welsatix.ogre.MTOgreCartoonLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.utils.MTUtils

class Virtual3DLayer : BaseOgreLayer(LayerType.Layer_CARTOON) {
    private val logTag = "Virtual3DLayer"
    var listener: IGift3DBaseListener? = null

    fun showAnimate(parentWidget: OgreWidget, config: String) : Boolean {
        // An invalid config is reported to the listener as 4096 with extra -1, and the layer is
        // not attached.
        if (!MTUtils.isValidString(config)) {
            Log.e(logTag, "showAnimate config ERROR $config")
            listener?.onNotify(4096, -1,"")
            return false
        }
        addToWidget(parentWidget, config, object :MTOgreBaseListener{
            override fun onNotify(what: Int, extra: Int, strMsg: String?): Int {
                // Stays 0 when no listener is set; otherwise the listener's return value goes back
                // to the engine.
                var notify = 0
                listener?.let {
                    notify = it.onNotify(what, extra, strMsg)
                }

                LivingLog.logInfo(logTag, "onNotify $what, $extra, $strMsg = $notify")

                when(what) {
                    // Event 16580 destroys the layer, after the listener has already seen it.
                    16580 -> {
                        destroy()           //自动销毁
                    }
                }
                return notify
            }

            override fun onRequireMessage(type: String?, what: Int): String {
                var result = ""
                listener?.let {
                   // The listener takes the arguments in reverse order: what first, then type.
                   result = it.onRequireMessage(what,type)
                }

                LivingLog.logInfo(logTag, "onNotify $type, $what = $result")
                return result
            }

        })
        return true
    }

    /**
     * 保存虚拟3D
     */
    fun snapVirtualOgre(path:String?): Boolean {
        VideoRenderEngine.instance.runOnRenderThread {
            layer?.let {
                if (it is MTOgreCartoonLayer) {
                    it.thumbnail(path)
                }
            }
        }
        // Always true, because the thumbnail is written later on the render thread and its outcome
        // is not waited for.
        return true
    }

    fun virtual3DCommand(command: String?, durationMs: Int, msg: String?) {
        VideoRenderEngine.instance.runOnRenderThread {
            // The layer is read when the task runs on the render thread, not when this method is
            // called.
            layer?.let {
                if (it is MTOgreCartoonLayer) {
                    it.command(command, durationMs, msg)
                }
            }
        }
    }

    fun virtual3DCommandSet(command: String?, durationMs: Int, msgSet:List<String>?) {
        VideoRenderEngine.instance.runOnRenderThread {
            layer?.let {
                if (it is MTOgreCartoonLayer) {
                    // Same as virtual3DCommand, but passes a list of messages instead of a single
                    // one.
                    it.commandSet(command, durationMs, msgSet)
                }
            }
        }
    }
}
