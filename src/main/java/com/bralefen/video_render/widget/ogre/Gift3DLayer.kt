/*
 * A 3D gift layer that forwards native layer events to an IGift3DBaseListener. showGift rejects a
 * config that fails MTUtils.isValidString, reporting event 4096. Otherwise it attaches with a
 * listener that forwards events and destroys the layer on event 16532 unless isLooping is set.
 * stopGift destroys the layer, optionally reports event -66666, and then drops the listener.
 */
package com.bralefen.video_render.widget.ogre

import android.util.Log
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IGift3DBaseListener
import com.bralefen.video_render.widget.OgreWidget
import com.welsatix.ogre.MTOgreGiftSkeletalAnimeLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.utils.MTUtils

class Gift3DLayer : BaseOgreLayer(LayerType.Layer_3D_GIFT) {

    private val logTag3: String = "Gift3DLayer"

    var listener: IGift3DBaseListener? = null
    var isLooping = false

    /**
     * The listener is cleared after the optional notice, so any later native callbacks forward
     * nothing and return defaults.
     */
    fun stopGift(notifyGiftListener: Boolean) {
        destroy()

        if (notifyGiftListener) {
            listener?.onNotify(-66666, -1, "")
        }

        listener = null
    }

    /**
     * Returns true whether or not a skeletal animation layer exists to receive the track
     * selection.
     */
    fun selectTrack2(track: Int, subTrack: Int): Boolean {
        layer?.let {
            if (layer is MTOgreGiftSkeletalAnimeLayer) {
                (layer as MTOgreGiftSkeletalAnimeLayer).selectTrack(track, subTrack)
            }
        }
        return true
    }


    fun showGift(parentWidget: OgreWidget, config: String): Boolean {
        if (!MTUtils.isValidString(config)) {
            Log.e(logTag3, "showGift config ERROR $config")
            listener?.onNotify(4096, -1, "")
            return false
        }
        addToWidget(parentWidget, config, object : MTOgreBaseListener {
            override fun onNotify(event: Int, ext: Int, msg: String?): Int {
                // With no listener, the native layer receives 0.
                val ret = listener?.onNotify(event, ext, msg) ?: 0
                LivingLog.logInfo(logTag3, "onNotify $event, $ext, $msg = $ret" + " " + " loop=$isLooping")
                // Without looping, the layer tears itself down on this event; with isLooping true
                // it stays attached.
                if (event == 16532) {
                    if (!isLooping) {
                        destroy()
                    }
                }
                return ret
            }

            override fun onRequireMessage(msg: String?, flags: Int): String? {
                // The listener takes flags before msg; with no listener the native layer receives
                // an empty string.
                val ret = listener?.onRequireMessage(flags, msg) ?: ""
                LivingLog.logInfo(logTag3, "onNotify $msg, $flags = $ret")
                return ret
            }
        })
        return true
    }

}
