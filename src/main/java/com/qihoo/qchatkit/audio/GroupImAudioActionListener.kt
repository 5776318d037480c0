/*
 * Gesture events from the record view, which GroupImRecorderManager maps to recorder calls.
 */
package com.qihoo.qchatkit.audio

/**
 * 录音控制接口
 */
interface GroupImAudioActionListener {
    fun actionDown()
    fun actionLongClick()
    fun actionMove(out: Boolean)
    fun actionUp()
    fun actionCancel()
}
