package com.qihoo.qchatkit.audio

/**
 * 录音回调
 */
interface GroupImRecordCallback {
    // 开始录音回调
    fun onReadyRecord()

    // 结束录音, 需要把录音文件发出去
    fun onFinishRecord(time: Long, recordFile: String)

}
