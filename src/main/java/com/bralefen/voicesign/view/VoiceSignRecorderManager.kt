/*
 * Connects a VoiceSignPublishView to a VoiceSignRecorder and a VoiceSignAudioPlayer. The view's
 * action callbacks drive recording and playback, and events from the recorder and player are
 * forwarded back to the view. bindView must be called first; until then publishView is null and
 * recorder callbacks go nowhere.
 */
package com.bralefen.voicesign.view

import android.media.MediaPlayer

class VoiceSignRecorderManager : RecordListener {

    /**
     * The path that onPlayRecord plays. It is set by bindView and replaced by each finished
     * recording.
     */
    private var recordPath: String = ""

    //录制器，播放器
    private val recorder: VoiceSignRecorder
    private val audioPlayer: VoiceSignAudioPlayer

    //语音控制view对象
    private var publishView: VoiceSignPublishView? = null

    init {
        recorder = VoiceSignRecorder()
        audioPlayer = VoiceSignAudioPlayer()
    }

    fun bindView(recordView: VoiceSignPublishView, recordPath: String = " ", duration: Long = 0) {
        publishView = recordView
        recordView.setRecordPath(recordPath)
        this.recordPath = recordPath
        recordView?.setDuration(duration)
        // The limit is taken from the view; a later call to setMaxDuration overrides it.
        recorder.setMaxDuration(recordView.getMaxDuration())
        recordView.setAudioActionListener(object : AudioActionListener {

            override fun onStartRecord() {
                recorder.startRecord()
            }

            override fun onStopRecord() {
                recorder.stopRecord()
            }

            override fun onCancelRecord() {
                recorder.cancelRecord()
                // Cancelling also stops any playback of the earlier file.
                audioPlayer.stopAudio()
            }

            override fun onPlayRecord() {
                audioPlayer.playAudio(this@VoiceSignRecorderManager.recordPath)
            }

            override fun onStopPlay() {
                audioPlayer.stopAudio(this@VoiceSignRecorderManager.recordPath)
            }

        })
        // The manager itself receives recorder outcomes and forwards them to publishView.
        recorder.setListener(this)
        audioPlayer.completionListener = (object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer) {
                recordView?.onPlayCompleted()
            }
        })
        audioPlayer.setPlayListener(object : PlayListerner {
            override fun onCountdown(progress: Int) {
                recordView?.onPlayProgress(progress)
            }
            override fun onProgress(state: Int, avatarProgress: Int) {
                recordView?.onPlayStateChanged(state, avatarProgress)
            }
        })
    }

    fun setMaxDuration(max: Int) {
        recorder.setMaxDuration(max)
    }

    override fun recordFinish(duration: Long, filePath: String) {
        publishView?.onRecordFinish(duration, filePath)
        // Stored after the view is notified, so the next onPlayRecord plays this new file.
        recordPath = filePath
    }

    override fun recordShort() {
        publishView?.onRecordShort()
    }

    override fun onRecordEnd() {
        publishView?.onRecordEnd()
    }

    override fun recordError() {
    }

    override fun recordProcess(totalTime: Long) {
        // Receives the elapsed ms on each tick, and once more at the auto-stop.
        publishView?.onRecordProgress(totalTime)
    }
}
