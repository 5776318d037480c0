/*
 * Records microphone audio into an AAC .m4a file and reports progress and outcome to a
 * RecordListener. startRecord, stopRecord and cancelRecord do their MediaRecorder work on IO
 * workers through JobWorker.submit_IO. Meanwhile a 50 ms timer posts tick messages, which
 * handleMessage turns into elapsed time and an automatic stop at the length limit. Outcomes travel
 * as message codes through the WeakHandler: 100 tick, 101 finished, 102 too short, 103 error and
 * 104 cancelled. The recording flag gates each public call, and recorder, filePath, startTime and
 * duration are shared between the workers and handleMessage.
 */
package com.bralefen.voicesign.view

import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Message
import android.os.SystemClock
import com.didiglobal.booster.instrument.ShadowTimer
import com.engine.logfile.LogManagerLite
import com.bralefen.base.WeakHandler
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.ToastUtils
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 录音器
 */
class VoiceSignRecorder : WeakHandler.IHandler {

    /**
     * Created on the IO worker in startRecord and set back to null by releaseRecorder; while it is
     * non-null, startRecord returns early.
     */
    private var recorder: MediaRecorder? = null

    /**
     * Uptime in ms taken right after start(); both the ticks and stopRecord measure elapsed time
     * from it.
     */
    private var startTime: Long = 0 //开始录制的时刻
    /**
     * Written by the ticks and by stopRecord, and read when message 101 is handled; resetState and
     * cancelRecord set it back to 0.
     */
    private var duration: Long = 0 //录制的时长
    private var filePath: String? = null //当前录的文件的路径

    private var timerTask: TimerTask? = null
    private var timer: Timer? = null

    /**
     * Limit in ms. If it is left at 0, the first tick past 500 ms stops the recording, stopRecord
     * then computes a duration of 0, and the result is reported as too short.
     */
    private var maxDuration: Int = 0 //录制时的约束时长

    private var listener: RecordListener? = null
    private val handler = WeakHandler(this)

    /**
     * Set true on start. stopRecord clears it before its worker runs, so a second stop (an
     * auto-stop plus a user stop) returns early; cancelRecord clears it only after cleanup.
     */
    private val recording = AtomicBoolean(false) //当前是否在录制

    //获取一下焦点，停止掉可能正在进行的播放
    private var audioFocusHeld: Boolean = false

    /**
     * Schedules a tick every 50 ms, starting immediately. Each tick only posts message 100, so
     * elapsed time is computed on the handler side. An existing task or timer is reused rather
     * than scheduled twice.
     */
    private fun startTimer() {
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    handler.sendEmptyMessage(100)
                }
            }
        }

        if (timer == null) {
            timer = ShadowTimer("\u200bcom.bralefen.voicesign.view.VoiceSignRecorder")
            timer?.schedule(timerTask, 0, 50)
            LogManagerLite.getInstance().i("VoiceSignRecorder", "startTime")
        }
    }

    private fun stopTimer() {
        LogManagerLite.getInstance().i("VoiceSignRecorder", "stopTime")
        // Drops ticks that are already queued, so that none of them updates duration or triggers
        // the auto-stop again after stopping.
        handler.removeMessages(100)

        timerTask?.cancel()
        timerTask = null

        timer?.cancel()
        timer = null
    }

    private fun abandonAudioFocus() {
        val audioManager: AudioManager = AppEnvLite.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only focus that requestAudioFocus actually took is given up, as tracked by
        // audioFocusHeld.
        if (audioFocusHeld) {
            audioManager.abandonAudioFocus(null)
            audioFocusHeld = false
        }
    }

    private fun prepareFile() {
        var recordFile = FileUtilsLite.getAudioDir()
        // The name is appended to the directory string with no separator added, giving for example
        // tempim_<currentTimeMillis>.m4a.
        recordFile += "tempim_" + System.currentTimeMillis() + ".m4a"
        this.filePath = recordFile
        var file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
        // An IOException here propagates to the catch in startRecord and becomes message 103.
        file.createNewFile()
    }

    private fun requestAudioFocus() {
        val audioManager: AudioManager = AppEnvLite.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Focus is requested only while music is playing, so that the music pauses transiently
        // during recording.
        if (audioManager.isMusicActive) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            audioFocusHeld = true
        }
    }

    private fun onStartFailed() {
        // Clears the recording flag so a new startRecord is accepted, then reports the error
        // through message 103.
        resetState()
        handler.sendEmptyMessage(103)
    }

    private fun releaseRecorder() {
        recorder?.release()
        recorder = null
        abandonAudioFocus()
    }

    private fun resetState() {
        filePath = null
        recording.set(false)
        duration = 0L
    }

    /**
     * 开始录制
     */
    fun startRecord() {
        // compareAndSet claims the flag atomically, so two concurrent callers cannot both proceed.
        if (recorder != null || !recording.compareAndSet(false, true)) { //如果正在录，不应该调到这里
            return
        }
        // recorder is null at this point, so this call only gives up any audio focus still held.
        releaseRecorder()
        // Setup runs on an IO worker and recording is set before it is submitted, so a second
        // startRecord issued before the worker runs returns early.
        JobWorker.submit_IO(Runnable() {
            recorder = MediaRecorder()
            try {
                requestAudioFocus() //获取焦点
                prepareFile() //准备文件
                // MediaRecorder requires this order: source, then output format, then encoder
                // settings and output file, and only then prepare and start.
                recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                recorder?.setAudioSamplingRate(44100)
                recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                recorder?.setAudioEncodingBitRate(64000)
                recorder?.setOutputFile(filePath)
                recorder?.prepare()
                recorder?.start()
                startTime = SystemClock.uptimeMillis()
                startTimer()
            } catch (error: Exception) {
                error.printStackTrace()
                // Any failure during setup, including one from prepareFile, frees the recorder and
                // resets state.
                releaseRecorder()
                onStartFailed()
            }
        })
    }

    /**
     * 取消录制
     */
    fun cancelRecord() {
        if (!recording.get()) { //如果没在录，不应该调到这里
            return
        }
        // The recording flag stays true until this worker finishes, so startRecord cannot begin a
        // new session while cleanup is running.
        JobWorker.submit_IO(Runnable {
            LogManagerLite.getInstance().i("VoiceSignRecorder", "cancelRecord")
            stopTimer()
            try {
                // A failure from stop() is only logged, because the file is discarded anyway.
                recorder?.stop()
            } catch (error: Exception) {
                error.printStackTrace()
            }
            releaseRecorder()
            filePath?.let {
                FileUtilsLite.deleteDirRecursive(filePath)
            }
            filePath = null
            duration = 0L
            handler.sendEmptyMessage(104)
            recording.set(false)
        })
    }

    /**
     * 录制结束(这里异步处理)
     */
    fun stopRecord() {
        if (!recording.get()) { //如果没在录，不应该调到这里
            return
        }
        recording.set(false)
        JobWorker.submit_IO(object : JobWorker.Task<Any>() {

            override fun doInBackground(): Any? {
                LogManagerLite.getInstance().i("VoiceSignRecorder", "stopRecord")
                stopTimer()
                try {
                    recorder?.stop()
                } catch (error: Exception) {
                    releaseRecorder()
                    // Rethrown so that the task produces no result; onComplete below treats a null
                    // result as an error.
                    throw error
                }
                // Capped at maxDuration because the auto-stop can fire up to 500 ms late. For
                // example, with a limit of 60000 and 60500 ms elapsed, the duration becomes 60000.
                duration = minOf(SystemClock.uptimeMillis() - startTime, maxDuration.toLong())
                //利用当前的时间算出时长
                if (duration < 5000) { //几秒内都是太短
                    resetState()
                    handler.sendEmptyMessage(102)
                } else { //结束
                    handler.sendEmptyMessage(101)
                }
                releaseRecorder()
                return "success"
            }

            override fun onComplete(result: Any?) {
                LogManagerLite.getInstance().i("VoiceSignRecorder", "stopRecord onComplete = " + result)
                // A null result counts as a failed stop: state is reset and message 103 is sent.
                if (result == null) {
                    resetState()
                    handler.sendEmptyMessage(103)
                }
            }
        })
    }

    override fun handleMessage(msg: Message?) {
        var msgId = msg?.what
        // On each tick, duration is recomputed from startTime rather than accumulated, so late
        // ticks cause no drift.
        if (msgId == 100) {
            var timeNow = SystemClock.uptimeMillis()
            duration = timeNow - startTime
            // Stops after a 500 ms grace period. For example, with maxDuration 30000 the first
            // tick above 30500 reports 30000 and then calls stopRecord.
            if (duration > maxDuration + 500) { //超过时长就不再计时了
                duration = maxDuration.toLong()
                listener?.recordProcess(duration)
                stopRecord()
                ToastUtils.showToast(AppEnvLite.getAppContext(), "录制成功", false)
                listener?.onRecordEnd()
            } else {
                listener?.recordProcess(duration)
            }
        } else if (msgId == 101) { //完成
            // The finish is reported only if filePath is still set when the message is handled.
            filePath?.let {
                listener?.recordFinish(duration, it)
            }
        } else if (msgId == 102) { //时间太短
            listener?.recordShort()
        } else if (msgId == 103) { //出现异常
            listener?.recordError()
        } else if (msgId == 104) { //已取消

        }
    }

    /**
     * 设置录制时的最大时长
     */
    fun setMaxDuration(key: Int) {
        // The value is in ms and is compared against uptime differences.
        maxDuration = key
    }

    /**
     * 设置监听
     */
    fun setListener(listener: RecordListener?) {
        this.listener = listener
    }

}
