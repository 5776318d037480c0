/*
 * Turns the record button's gestures into recorder calls and the recorder's reports back into
 * button and cancel-hint updates. init must run first: it keeps the button, the hint and the
 * receiver, and registers this object as the recorder's listener. Recording starts on a long
 * press; lifting stops it and cancelling drops it, both hiding the hint. A finished recording is
 * sent to the receiver, while a too-short one shows a toast instead.
 */
package com.bralefen.imchat.audio;

import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.audio.view.ImRecordView;
import com.bralefen.imchat.dealing.AudioMsgDealing;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.audio.GroupImAudioRecorder;
import com.qihoo.qchatkit.audio.GroupImRecordListener;

/**
 * Private-chat voice recording: ties the record button to the recorder and sends a finished
 * recording to the peer through AudioMsgDealing.
 */
public class ImRecorderManager implements GroupImRecordListener {
    private ImRecordView recordView;
    private View voiceCancelView;
    /**
     * Created with the manager, but its reports reach this object only after init sets the
     * listener.
     */
    private final GroupImAudioRecorder audioRecorder = new GroupImAudioRecorder();
    private String receiverId;
    private ImRecordCallback callback;

    public void init(ImRecordView recordView, final View voiceCancelView, String receiverId) {
        this.recordView = recordView;
        this.voiceCancelView = voiceCancelView;
        this.receiverId = receiverId;
        recordView.setListener(new ImAudioActionListener() {
            @Override
            public void actionDown() {
                // The callback is read at each press, so a setCallback made after init still takes
                // effect.
                if (callback != null) {
                    callback.onReadyRecord();
                }
            }

            @Override
            public void actionLongClick() {
                audioRecorder.startRecord();
            }

            @Override
            public void actionMove(boolean out) {
                if (voiceCancelView != null) {
                    // The hint is visible only while the finger is outside the button, where
                    // lifting cancels.
                    voiceCancelView.setVisibility(out ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void actionUp() {
                audioRecorder.stopRecord();
                hideCancelView();
            }

            @Override
            public void actionCancel() {
                audioRecorder.cancelRecord();
                hideCancelView();
            }
        });
        audioRecorder.setRecordListener(this);
    }

    public void setCallback(ImRecordCallback callback) {
        this.callback = callback;
    }

    private void hideCancelView() {
        if (voiceCancelView != null) {
            voiceCancelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void recordProcess(long time) {
        if (recordView != null) {
            recordView.setTime(time);
        }
    }

    @Override
    public void recordFinish(long time, String recordFile) {
        if (recordView != null) {
            recordView.showRecording(false);
        }
        // sendAudio sends nothing when receiverId or recordFile is empty, and stores time as whole
        // seconds, at least 1; for example, 1500 becomes 1.
        AudioMsgDealing.getInstance().sendAudio(receiverId, recordFile, time);
    }

    @Override
    public void recordShort() {
        if (recordView != null) {
            recordView.showRecording(false);
        }
        ToastUtils.showToast(AppEnvLite.getContext(), R.string.im_record_too_short);
    }

    @Override
    public void recordError() {
        // An error only resets the button; the user gets no message.
        if (recordView != null) {
            recordView.showRecording(false);
        }
    }
}
