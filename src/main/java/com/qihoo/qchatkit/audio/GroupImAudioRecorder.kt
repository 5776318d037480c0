/*
 * Records voice messages from the microphone into an AAC .m4a file and pauses other music while a
 * take runs. startRecord, stopRecord and cancelRecord hand their work to JobWorker and share
 * mediaRecorder, audioPath, startTime and the recording flag. A Timer posts MSG_RECORDING every
 * 500 ms, so handleMessage can push the elapsed time to recordListener and stop the take at the 60
 * s cap. Outcomes come back as message codes that handleMessage turns into recordListener calls.
 * The recording flag makes repeated start or stop calls return early.
 */
package com.qihoo.qchatkit.audio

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
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/*
聊天录音控制类
 */
class GroupImAudioRecorder : WeakHandler.IHandler {
    companion object {
        const val MSG_RECORDING = 100
        const val MSG_RECORD_FINISH = 101
        const val MSG_RECORD_SHORT = 102
        const val MSG_RECORD_ERROR = 103
        const val MSG_RECORD_CANCEL = 104

    }

    var recordListener: GroupImRecordListener? = null // 录音监听
    private val handler = WeakHandler(this) // 事件,刷新时间用
    private var audioPath: String? = null // 录音文件保存路径
    /**
     * Latest elapsed time in ms, capped at 60000, which handleMessage passes to recordFinish.
     */
    private var recordTime = 0L // 当前录音时间
    /**
     * Set only when pauseMusic requested focus, so abortPauseMusic abandons focus only in that
     * case.
     */
    private var isMusicPause = false // 是否暂停了音乐播放
    private var mediaRecorder: MediaRecorder? = null // 录音对象
    /**
     * Atomic because the public calls check it and the submitted jobs change it.
     */
    private val recording = AtomicBoolean(false) // 是否正在录音
    private var timer: Timer? = null // 时间计时
    private var timerTask: TimerTask? = null // 时间线程
    private var startTime = 0L // 录音开始时间

    // 生成录音文件
    private fun makeRecordFile() {
        // A timestamped name gives each take its own file; an IOException from createNewFile falls
        // into startRecord's catch and is reported as an error.
        audioPath =
            FileUtilsLite.getAudioDir() + "tempim_" + System.currentTimeMillis() + ".m4a"
        // 删除之前的文件
        val audioFile = File(audioPath!!)
        if (audioFile.exists()) {
            audioFile.delete()
        }
        audioFile.createNewFile()
    }

    // 暂停音乐播放
    private fun pauseMusic() {
        val am = AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Focus is requested only while music is playing, as a transient request for a short
        // recording.
        if (am.isMusicActive) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            isMusicPause = true
        }
    }

    // 恢复音乐播放
    private fun abortPauseMusic() {
        val am = AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (isMusicPause) {
            am.abandonAudioFocus(null)
            isMusicPause = false
        }
    }

    /**
     * 开始录音
     */
    fun startRecord() {
        // A start is ignored while a take is active; releaseRecorder drops any leftover recorder
        // and restores music before a new one is built.
        if (recording.get()) return
        releaseRecorder()
        JobWorker.submit_IO(Runnable {
            recording.set(true)
            mediaRecorder = MediaRecorder()
            try {
                // 暂停音乐
                pauseMusic()
                // 创建保存的文件
                makeRecordFile()
                // MediaRecorder needs this order: source, format, encoder settings and output
                // file, then prepare and start.
                mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                mediaRecorder?.setAudioSamplingRate(44100)
                mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                mediaRecorder?.setAudioEncodingBitRate(64000)
                mediaRecorder?.setOutputFile(audioPath)
                mediaRecorder?.prepare()
                mediaRecorder?.start()
                // The base is taken right after start(), so elapsed times leave out setup time.
                startTime = SystemClock.uptimeMillis()
                startTime()
            } catch (e: Exception) {
                e.printStackTrace()
                releaseRecorder()
                recordFail()
            }
        })
    }


    /**
     * 停止录音
     */
    fun stopRecord() {
        if (!recording.get()) return
        // The flag is cleared before the job runs, so a second stopRecord or a cancelRecord
        // returns at once.
        recording.set(false)

        JobWorker.submit_IO(object : JobWorker.Task<Any>() {
            override fun doInBackground(): Any? {
                LogManagerLite.getInstance().i(TAG, "stopRecord")
                stopTime()
                try {
                    mediaRecorder?.stop()
                } catch (e: Exception) {
                    releaseRecorder()
                    throw e
                }

                // The cap and the 1000 ms floor work like this: 61200 ms elapsed becomes 60000,
                // while 800 ms deletes the file and posts MSG_RECORD_SHORT.
                recordTime = (SystemClock.uptimeMillis() - startTime).coerceAtMost(60000L)
                if (recordTime < 1000) {
                    // 录音时间太短了
                    audioPath?.let {
                        FileUtilsLite.deleteDirRecursive(it)
                    }
                    resetRecordState()
                    handler.sendEmptyMessage(MSG_RECORD_SHORT)
                } else {
                    // audioPath stays set on this path so handleMessage can pass it to
                    // recordFinish.
                    handler.sendEmptyMessage(MSG_RECORD_FINISH)
                }
                releaseRecorder()
                return "success"
            }

            override fun onComplete(result: Any?) {
                LogManagerLite.getInstance().i(TAG, "stopRecord onComplete = $result")
                // Only a run that reaches the end returns "success", so a null result is treated
                // as a failed stop and reported as MSG_RECORD_ERROR.
                if(result == null) {
                    resetRecordState()
                    handler.sendEmptyMessage(MSG_RECORD_ERROR)
                }
            }
        })
    }

    /**
     * 录音动作取消
     */
    fun cancelRecord() {
        if (!recording.get()) return
        JobWorker.submit_IO(Runnable {
            LogManagerLite.getInstance().i(TAG, "cancelRecord")
            stopTime()
            try {
                // Stop errors are only logged, because the take is discarded either way.
                mediaRecorder?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            releaseRecorder()
            audioPath?.let {
                FileUtilsLite.deleteDirRecursive(it)
            }
            audioPath = null
            recordTime = 0L
            handler.sendEmptyMessage(MSG_RECORD_CANCEL)
            // The flag is cleared last, so startRecord stays blocked until cleanup is done.
            recording.set(false)
        })
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            MSG_RECORDING -> {
                //循环显示录音时长
                val time = SystemClock.uptimeMillis() - startTime
                // The first tick past 60.5 s reports exactly 60000 and calls stopRecord; earlier
                // ticks report the real elapsed time.
                if (time > 60500) {
                    //录音时长超过60s停止录音
                    recordTime = 60000L
                    recordListener?.recordProcess(recordTime)
                    stopRecord()
                } else {
                    recordTime = time
                    recordListener?.recordProcess(time)
                }
            }
            MSG_RECORD_SHORT -> recordListener?.recordShort()
            MSG_RECORD_FINISH -> audioPath?.let {
                recordListener?.recordFinish(recordTime, it)
            }
            MSG_RECORD_ERROR -> recordListener?.recordError()
        }
    }

    // 录音失败
    private fun recordFail() {
        resetRecordState()
        handler.sendEmptyMessage(MSG_RECORD_ERROR)
    }


    // 重置录音状态
    private fun resetRecordState() {
        audioPath = null
        recording.set(false)
        recordTime = 0L
    }

    // 开始计时
    private fun startTime() {
        // The task and the timer are built only when absent, so repeated calls don't start a
        // second tick stream.
        if (null == timerTask) {
            timerTask = object : TimerTask() {
                override fun run() {
                    handler.sendEmptyMessage(MSG_RECORDING)
                }
            }
        }
        if (timer == null) {
            timer = ShadowTimer("\u200bcom.qihoo.qchatkit.audio.GroupImAudioRecorder")
            // Delay 0 sends the first tick at once, then one every 500 ms.
            timer?.schedule(timerTask, 0, 500)
            LogManagerLite.getInstance().i(TAG, "startTime")
        }

    }

    // 停止计时
    private fun stopTime() {
        LogManagerLite.getInstance().i(TAG, "stopTime")
        // Ticks already queued are dropped too; both objects are set to null because a cancelled
        // Timer or TimerTask can't be scheduled again.
        handler.removeMessages(MSG_RECORDING)
        timerTask?.cancel()
        timerTask = null
        timer?.cancel()
        timer = null
    }

    // 释放录音对象
    private fun releaseRecorder() {
        mediaRecorder?.release()
        mediaRecorder = null
        abortPauseMusic()

    }
}
