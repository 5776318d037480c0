/*
 * Callbacks from GroupImAudioRecorder with the elapsed time and how a take ended.
 */
package com.qihoo.qchatkit.audio

interface GroupImRecordListener {
    fun recordProcess(time: Long) //录音进度
    fun recordFinish(time: Long, recordFile: String) //录音完成
    fun recordShort() //录音时间太短
    fun recordError() //录音失败
}
