package com.bralefen.video_render.recoder

import android.util.Log
import com.bralefen.env.AppEnvLite
import com.bralefen.video_render.IVideoRecordListener
import com.bralefen.video_render.IVideoRenderRecorder
import com.bralefen.video_render.IVideoRenderRecorderListener
import com.bralefen.video_render.engine.VideoRenderEngine
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Records the render engine's picture: the engine's local encoder encodes what it draws and the
 * encoded H.264 stream is written to a file in the app's cache. Saving hands the file to the
 * listener, discarding deletes it. The live screen records the AAC audio beside it.
 *
 * @param mirror the recording is to be flipped (the engine draws the picture as the viewer sees it)
 */
class EngineVideoRecorder(
    val mirror: Boolean,
    private val width: Int,
    private val height: Int
) : IVideoRenderRecorder {

    private var listener: IVideoRenderRecorderListener? = null
    private var snaps: String? = null
    private var offsetY = 0
    private var aacStyle = 0
    private var encoderType = 0
    private var file: File? = null
    private var out: FileOutputStream? = null
    private var startTime = 0L

    private val esListener = object : IVideoRecordListener {
        override fun onCapEs(streamBuffer: ByteBuffer, streamSize: Int, ts: Long, dts: Long, nalu_type: Int) {
            val stream = out ?: return
            try {
                val bytes = ByteArray(streamSize)
                streamBuffer.duplicate().get(bytes, 0, streamSize)
                stream.write(bytes)
            } catch (e: Exception) {
                Log.e(TAG, "write", e)
                listener?.onFailed(IVideoRenderRecorderListener.ErrorType.RecordError, IVideoRecordListener.ERROR_RECORDER_ERR, 0)
            }
        }

        override fun onError(type: Int) {
            listener?.onFailed(IVideoRenderRecorderListener.ErrorType.RecordError, type, 0)
        }

        override fun onEof() {}

        override fun onFlag(flag: Int): Int = 0
    }

    override fun start(snaps: String?) {
        this.snaps = snaps
    }

    override fun stop(isSave: Boolean, flag: Int) {
        stopRecordVideo(isSave)
    }

    /** As the live screen calls it: bitrate, frame rate, key frame interval (seconds), encoder type, camera. */
    override fun startRecordVideo(bitrate: Int, frameRate: Int, keyFrameInterval: Int, encodeType: Int, cameraFacing: Int) {
        if (out != null) {
            return
        }
        val dir = AppEnvLite.getContext().cacheDir
        val f = File(dir, "record_" + System.currentTimeMillis() + ".h264")
        try {
            out = FileOutputStream(f)
        } catch (e: IOException) {
            listener?.onFailed(IVideoRenderRecorderListener.ErrorType.RecordError, IVideoRecordListener.ERROR_OPEN_RECORDER_ERR, 0)
            return
        }
        file = f
        startTime = System.currentTimeMillis()
        val type = if (encoderType != 0) encoderType else encodeType
        VideoRenderEngine.queueGlTask {
            val ret = VideoRenderEngine.mBaseGlRenderer.openLocalEncode(true, VideoRecordAdapter(esListener, false),
                width, height, bitrate, frameRate, frameRate * Math.max(1, keyFrameInterval), type)
            if (ret < 0) {
                try {
                    out?.close()
                } catch (e: IOException) {
                    Log.e(TAG, "close", e)
                }
                out = null
                file = null
                f.delete()
                listener?.onFailed(IVideoRenderRecorderListener.ErrorType.RenderError, ret, 0)
            }
        }
    }

    /** Ends the recording; saved (true) it goes to the listener with its length in ms, else it is deleted. */
    override fun stopRecordVideo(stopped: Boolean) {
        val f = file ?: return
        VideoRenderEngine.queueGlTask {
            VideoRenderEngine.mBaseGlRenderer.closeLocalEncode()
            try {
                out?.close()
            } catch (e: IOException) {
                Log.e(TAG, "close", e)
            }
            out = null
            file = null
            if (stopped && f.length() > 0) {
                listener?.onSuccess(f.absolutePath, snaps, (System.currentTimeMillis() - startTime).toInt())
            } else {
                f.delete()
            }
        }
    }

    /** The audio is the live screen's AAC recording; the picture file holds video only. */
    override fun onCapAudioAAC(aacBuffer: ByteBuffer?, datalen: Int, pts: Long, flag: Int) {}

    override fun onExtraReady(confBuffer: ByteBuffer?, confdatalen: Int): Int = 0

    override fun setRecordOffsetY(h: Int) {
        offsetY = h
    }

    override fun setAACStyle(aacStyle: Int) {
        this.aacStyle = aacStyle
    }

    override fun setEncoderType(encodeType: Int) {
        encoderType = encodeType
    }

    override fun setListener(l: IVideoRenderRecorderListener?) {
        listener = l
    }

    companion object {
        private const val TAG = "EngineVideoRecorder"
    }
}
