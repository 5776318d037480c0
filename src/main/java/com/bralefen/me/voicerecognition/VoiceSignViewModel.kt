package com.bralefen.me.voicerecognition

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State of one voice recording (voice signature or voice analysis), shared by the record screen
 * and its fragment: which scene, the recording's progress and result, and the reset/start requests
 * to the recorder.
 */
class VoiceSignViewModel : ViewModel() {

    var scene: String = sceneVoiceSign
    var state: Int = stateIdle
    var recording: Boolean = false
    var title: String? = null
    var content: String? = null
    var voicePath: String? = null
    var duration: Long? = null

    val recordProgress = MutableLiveData<Int>()
    val resetEvent = MutableLiveData<Boolean>()
    val startEvent = MutableLiveData<Boolean>()

    fun setRecordProgress(progress: Int) {
        recordProgress.value = progress
    }

    companion object {
        /** "fromWhere" extra: the screen was opened to record, or from the profile editor. */
        val fromWhereRecord = "record"
        val fromWhereEdit = "edit"
        val tagPageFrom = "tag_page"

        /** "reportScene" extra and scene: a voice signature or a voice analysis. */
        val sceneVoiceSign = "voice_sign"
        val sceneAudioAnalyze = "audio_analyze"

        val stateIdle = 0
        val stateRecording = 1
        val stateRecorded = 2
    }
}
