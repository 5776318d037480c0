package com.bralefen.voicesign.view

/**
 * Told by VoiceSignRecorder about a recording: its length so far (ms), the end of recording, the
 * finished file, or why there is none (too short, error).
 */
interface RecordListener {

    fun recordProcess(totalTime: Long)

    fun onRecordEnd()

    fun recordFinish(duration: Long, filePath: String)

    fun recordShort()

    fun recordError()
}
