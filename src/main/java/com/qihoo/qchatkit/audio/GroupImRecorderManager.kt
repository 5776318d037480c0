/*
 * Connects a GroupImRecordView's gestures to a GroupImAudioRecorder and relays its results. A
 * press notifies recorderCallback, a long click starts recording, release stops it and cancel
 * discards it. As the recorder's listener, it updates the view's time, returns the view to its
 * idle state on finish, error or a too-short take, and passes finished files to recorderCallback.
 */
package com.qihoo.qchatkit.audio

import android.view.View
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils
import com.qihoo.qchatkit.R
import com.qihoo.qchatkit.audio.view.GroupImRecordView

/*
聊天录音管理类
 */
class GroupImRecorderManager : GroupImRecordListener {
    private var recordView: GroupImRecordView? = null
    private var voiceCancelView: View? = null
    private val audioRecorder = GroupImAudioRecorder()
    private var receiverId = 0L // 接受方的id

    var recorderCallback: GroupImRecordCallback? = null


    /**
     * init must run before any gesture; it also registers this object as recordListener, so
     * recorder events reach the view.
     */
    fun init(recordView: GroupImRecordView, voiceCancelView: View, receiverId : Long) {
        this.recordView = recordView
        this.voiceCancelView = voiceCancelView

        // 按下录音按钮后，返回按钮事件
        recordView.setAudioActionListener(object : GroupImAudioActionListener {
            override fun actionDown() {
                // 有聊天场景的录音控制
                recorderCallback?.onReadyRecord()
            }

            override fun actionLongClick() {
                audioRecorder.startRecord()

            }

            override fun actionMove(out: Boolean) {
            }

            override fun actionUp() {
                audioRecorder.stopRecord()
                // The cancel view is hidden on both release and cancel.
                voiceCancelView.visibility = View.GONE
            }

            override fun actionCancel() {
                audioRecorder.cancelRecord()
                voiceCancelView.visibility = View.GONE
            }

        })


        audioRecorder.recordListener = this // 监听录音事件
        this.receiverId = receiverId
    }



    /*
    实现录音回调
     */

    /**
     * 有录音文件，需要把这个录音文件发送去做
     */
    override fun recordFinish(time: Long, recordFile: String) {
        recordView?.showRecording(false) // 初始化状态

        // 把文件发出去
        recorderCallback?.onFinishRecord(time, recordFile)


    }

    override fun recordProcess(time: Long) {
        recordView?.setTime(time)
    }

    override fun recordError() {
        recordView?.showRecording(false) // 初始化状态
    }

    override fun recordShort() {
        recordView?.showRecording(false) // 初始化状态
        ToastUtils.showToast(AppEnvLite.getContext(), R.string.im_record_too_short)
    }

}
