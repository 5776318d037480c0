package com.bralefen.voicesign.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvavan.kuaiya.R

/**
 * What the voice signature view asks of its recorder and player.
 */
interface AudioActionListener {
    fun onStartRecord()

    fun onStopRecord()

    fun onCancelRecord()

    fun onPlayRecord()

    fun onStopPlay()
}

/**
 * The record control of the voice signature page: a hint line, the time, and one button that
 * starts and stops the recording, then plays and stops the take. A long press on a finished take
 * throws it away. Times are in milliseconds.
 */
class VoiceSignPublishView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Told how far the recording is, in percent of the longest take. */
    interface RecordStateListener {
        fun onRecordProgress(progress: Int)
    }

    /** Told when a take is done: its file and length. */
    interface RecordFinshedListener {
        fun onRecordFinished(voicePath: String, duration: Long?)
    }

    /** Told as a take starts, as it is done (its file and length) and as it is thrown away. */
    interface RecordStateChangeListener {
        fun onRecordStart()

        fun onRecordFinish(filePath: String?, duration: Long)

        fun onRecordReset()
    }

    /** Told when the user throws the take away, and when the view was put back to a first state. */
    interface DelRecordListener {
        fun onDelRecord()

        fun onRecordStateReset()
    }

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_RECORDING = 1
        const val STATUS_RECORDED = 2
        const val STATUS_PLAYING = 3
        const val STATUS_UPLOADING = 4

        /** The longest take. */
        const val MAX_DURATION = 60_000
    }

    private val descView = TextView(context)
    private val timeView = TextView(context)
    private val actionView = TextView(context)
    private var audioActionListener: AudioActionListener? = null
    private var stateListener: RecordStateListener? = null
    private var finishedListener: RecordFinshedListener? = null
    private var stateChangeListener: RecordStateChangeListener? = null
    private var delRecordListener: DelRecordListener? = null
    private var maxDuration = MAX_DURATION.toLong()
    private var recordPath = ""
    private var duration = 0L
    var status = STATUS_IDLE
        private set

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        descView.id = R.id.tv_record_desc
        timeView.id = R.id.voice_sign_duration_text
        actionView.id = R.id.voice_sign_status_text
        addView(descView)
        addView(timeView)
        addView(actionView)
        actionView.setOnClickListener { onAction() }
        actionView.setOnLongClickListener {
            if (status == STATUS_RECORDED) {
                resetRecord()
                true
            } else {
                false
            }
        }
        setStatus(STATUS_IDLE)
    }

    fun setAudioActionListener(listener: AudioActionListener?) {
        audioActionListener = listener
    }

    fun setRecordStateListener(listener: RecordStateListener?) {
        stateListener = listener
    }

    fun setRecordFinishedListener(listener: RecordFinshedListener?) {
        finishedListener = listener
    }

    fun setRecordPath(path: String) {
        recordPath = path
    }

    fun setDuration(duration: Long) {
        this.duration = duration
        showTime(duration)
    }

    fun setRecordStateChangeListener(listener: RecordStateChangeListener?) {
        stateChangeListener = listener
    }

    fun setDelRecordListener(listener: DelRecordListener?) {
        delRecordListener = listener
    }

    /** The longest take, and its length as shown while no take is made. */
    fun setMaxRecordTime(max: Long, text: String) {
        maxDuration = max
        if (status == STATUS_IDLE) timeView.text = text
    }

    fun getMaxDuration() = maxDuration.toInt()

    /** Puts the view in a state; with clear, the take is forgotten too. */
    fun setRecordState(state: Int, clear: Boolean) {
        if (clear) {
            recordPath = ""
            duration = 0
            showTime(0)
        }
        setStatus(state)
        if (clear) delRecordListener?.onRecordStateReset()
    }

    fun getDuration(): Int = duration.toInt()

    fun isRecording() = status == STATUS_RECORDING

    fun hasRecord() = recordPath.isNotBlank() && status != STATUS_IDLE

    /** Stops and throws the take away. */
    fun reset() {
        stop()
        resetRecord()
    }

    fun isIdle() = status == STATUS_IDLE

    fun setStatus(status: Int) {
        this.status = status
        descView.setText(when (status) {
            STATUS_RECORDING -> R.string.voice_sign_recording
            STATUS_RECORDED -> R.string.voice_sign_recorded
            STATUS_PLAYING -> R.string.voice_sign_playing
            STATUS_UPLOADING -> R.string.voice_sign_uploading
            else -> R.string.voice_sign_idle
        })
        actionView.setText(when (status) {
            STATUS_RECORDING -> R.string.voice_sign_stop
            STATUS_RECORDED -> R.string.voice_sign_play
            STATUS_PLAYING -> R.string.voice_sign_stop
            else -> R.string.voice_sign_record
        })
        actionView.isEnabled = status != STATUS_UPLOADING
    }

    private fun onAction() {
        when (status) {
            STATUS_IDLE -> startRecord()
            STATUS_RECORDING -> audioActionListener?.onStopRecord()
            STATUS_RECORDED -> {
                setStatus(STATUS_PLAYING)
                audioActionListener?.onPlayRecord()
            }
            STATUS_PLAYING -> {
                audioActionListener?.onStopPlay()
                setStatus(STATUS_RECORDED)
            }
        }
    }

    fun startRecord() {
        setStatus(STATUS_RECORDING)
        showTime(0)
        audioActionListener?.onStartRecord()
        stateChangeListener?.onRecordStart()
    }

    /** Throws the take away and goes back to idle. */
    fun resetRecord() {
        audioActionListener?.onCancelRecord()
        recordPath = ""
        duration = 0
        showTime(0)
        setStatus(STATUS_IDLE)
        stateChangeListener?.onRecordReset()
        delRecordListener?.onDelRecord()
    }

    /** Stops whatever runs: a recording is ended, playing stops. */
    fun stop() {
        when (status) {
            STATUS_RECORDING -> audioActionListener?.onStopRecord()
            STATUS_PLAYING -> {
                audioActionListener?.onStopPlay()
                setStatus(STATUS_RECORDED)
            }
        }
    }

    fun onRecordProgress(totalTime: Long) {
        showTime(totalTime)
        stateListener?.onRecordProgress((totalTime * 100 / maxDuration).toInt().coerceIn(0, 100))
    }

    fun onRecordFinish(duration: Long, filePath: String) {
        this.duration = duration
        recordPath = filePath
        showTime(duration)
        // A take to upload (the voice signature) waits for its upload; any other is kept as recorded.
        setStatus(if (finishedListener != null) STATUS_UPLOADING else STATUS_RECORDED)
        finishedListener?.onRecordFinished(filePath, duration)
        stateChangeListener?.onRecordFinish(filePath, duration)
    }

    fun onRecordShort() {
        setStatus(STATUS_IDLE)
        descView.setText(R.string.voice_sign_too_short)
    }

    /** The recorder stopped (at the longest take or by the user); the finished take follows. */
    fun onRecordEnd() {
        if (status == STATUS_RECORDING) setStatus(STATUS_RECORDED)
    }

    fun onPlayCompleted() {
        setStatus(STATUS_RECORDED)
        showTime(duration)
    }

    /** Seconds left to play. */
    fun onPlayProgress(seconds: Int) {
        timeView.text = context.getString(R.string.voice_sign_seconds, seconds)
    }

    fun onPlayStateChanged(duration: Int, position: Int) {
        if (duration > 0) timeView.text = context.getString(R.string.voice_sign_seconds, (duration - position) / 1000)
    }

    fun onUploadFailed() {
        setStatus(STATUS_RECORDED)
        descView.setText(R.string.voice_sign_upload_failed)
    }

    fun onAnalyzeSuccess() {
        setStatus(STATUS_RECORDED)
    }

    private fun showTime(millis: Long) {
        timeView.text = context.getString(R.string.voice_sign_seconds, (millis / 1000).toInt())
    }
}
