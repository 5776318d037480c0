/*
 * Forwards encoder callbacks to an optional IVideoRecordListener. Any exception the listener
 * throws is caught and logged, and every callback still returns 0. Encoded frames may lose an
 * 8-byte tail before they are forwarded. When closeOnEof is set, end of stream also closes the
 * local encode through VideoRenderEngine.
 */
package com.bralefen.video_render.recoder

import android.util.Log
import com.bralefen.cloudcontrol.BlackWhiteList
import com.bralefen.video_render.IVideoRecordListener
import com.bralefen.video_render.engine.VideoRenderEngine
import com.interf.video_cap_interf
import java.nio.ByteBuffer

class VideoRecordAdapter (
        private var listener: IVideoRecordListener?,
        private val closeOnEof : Boolean
): video_cap_interf {

    fun setListener(l: IVideoRecordListener?) {
        listener = l
    }

    override fun onCapEs(frame: ByteBuffer, length: Int, pts: Long, dts: Long, flag: Int): Int {
        var len = length
        // Drop an 8-byte tail that is mostly zeros
        if ((BlackWhiteList.isTrimTrailingZerosEnabled())
            && (flag and 1) == 0 && len > 8
        ) {
            // Only frames with flag bit 0 clear and more than 8 bytes are checked. Indexing is
            // absolute, so the buffer's position is not moved. For example, length 100 with 7 zero
            // bytes in the tail is forwarded as 92.
            var zero = 0
            for (j in 0..7) {
                val c = frame.get(len - 1 - j)
                if (c.toInt() == 0) {
                    zero++
                }
            }
            if (zero >= 6) {
                len = len - 8
            }
        }
        try {
            listener?.onCapEs(frame, len, pts, dts, flag)
        } catch (e: Exception) {
            Log.e("VideoRenderSurfaceView", "onCapEs", e)
        }
        return 0
    }

    override fun onEof(): Int {
        try {
            listener?.onEof()
        } catch (e: Exception) {
            Log.e("VideoRenderSurfaceView", "onEof", e)
        }
        if(closeOnEof){
            // The close is posted, so it runs after the listener's onEof has returned.
            VideoRenderEngine.post {
                VideoRenderEngine.mBaseGlRenderer.closeLocalEncode()
            }
        }
        return 0
    }

    override fun onErr(err: Int): Int {
        try {
            listener?.onError(err)
        } catch (e: Exception) {
            Log.e("VideoRenderSurfaceView", "onErr $err", e)
        }
        return 0
    }

    override fun onFlag(flag: Int): Int {
        try {
            listener?.onFlag(flag)
        } catch (e: Exception) {
            Log.e("VideoRenderSurfaceView", "onFlag", e)
        }
        return 0
    }
}
