package com.bralefen.detail.refactor.livefeature.recorder;

import android.app.Activity;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.widget.LiveWidget;
import com.prinono.zego.NobleInvisibleHelper;

import java.nio.ByteBuffer;

/**
 * Stand-in for the live-clip recorder of a room (viewer and host), whose encoder needs the GL
 * render target and the hardware codec that this host has not: it keeps the record panel's state
 * and the rules of when a clip may be recorded (enabled, not hidden, no PK or link running), and
 * a clip session takes the host's audio without making a file.
 */
public class RecorderGroup {

    private static final String TAG = "RecorderGroup";

    /** One clip being recorded; the room's audio goes into it while it runs. */
    public static class Recorder {
        private boolean recording = true;
        private boolean paused;
        private long audioBytes;

        public boolean isRecording() {
            return recording;
        }

        public void stopRecording() {
            recording = false;
        }

        void setPaused(boolean paused) {
            this.paused = paused;
        }

        void write(int size) {
            if (recording && !paused) {
                audioBytes += size;
            }
        }

        public long getAudioBytes() {
            return audioBytes;
        }
    }

    private Activity activity;
    private View parent;
    private RecorderGroupListener listener;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;
    private LiveWidget liveWidget;
    private Recorder recorder;
    private String roomId;
    private AuchorBean anchor;
    private boolean recordEnabled = true;
    private boolean hidden;
    private boolean recordVisible = true;
    private boolean screenCleared;
    private boolean keepPlaying;
    private boolean recordViewShown;
    private boolean landscape;
    private boolean mirror;
    private boolean mirrorFront;
    private int audioSource;
    private ByteBuffer audioExtra;
    private int audioExtraSize;

    public void init(Activity activity, View parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public void setRecorderGroupListener(RecorderGroupListener listener) {
        this.listener = listener;
    }

    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack callback) {
        this.invisibleCallback = callback;
    }

    public void setLiveWidget(LiveWidget widget) {
        this.liveWidget = widget;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }

    public void setMirror(boolean mirror, boolean front) {
        this.mirror = mirror;
        this.mirrorFront = front;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setExtraBuffer(ByteBuffer buffer, int size) {
        setAudioExtra(buffer, size);
    }

    public void setAudioExtra(ByteBuffer buffer, int size) {
        this.audioExtra = buffer;
        this.audioExtraSize = size;
    }

    public void writeAudio(ByteBuffer buffer, int size, long timeStamp, int type) {
        if (recorder != null) {
            recorder.write(size);
        }
    }

    /** Recording is allowed (the room did not switch it off); off also closes the panel. */
    public void setRecordEnabled(boolean enabled) {
        this.recordEnabled = enabled;
        refresh();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        refresh();
    }

    public void setRecordVisible(boolean visible, boolean animate) {
        this.recordVisible = visible;
        refresh();
    }

    public void setScreenCleared(boolean cleared) {
        this.screenCleared = cleared;
        refresh();
    }

    public void setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
    }

    /** A clip can be started: recording is on, the record entry is shown and no clip runs. */
    public boolean isReady() {
        return recordEnabled && !hidden && recordVisible && !isRecording();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public Recorder getRecorder() {
        return recorder;
    }

    /** Applies the room's state: a room where recording is off or hidden has no panel open. */
    public void refresh() {
        if (!recordEnabled || hidden || !recordVisible || screenCleared) {
            hideRecordView();
        }
    }

    /** The record button: opens the panel, or closes it when open. */
    public void onToggle() {
        if (recordViewShown) {
            hideRecordView();
        } else {
            showRecordView();
        }
    }

    private void showRecordView() {
        if (!recordEnabled || hidden || !recordVisible) {
            return;
        }
        if (listener != null && (listener.isPking() || listener.isLinking())) {
            LivingLog.d(TAG, "record refused during a PK or link");
            return;
        }
        recordViewShown = true;
        if (listener != null) {
            listener.onRecordStateChanged(true);
        }
    }

    public void hideRecordView() {
        if (!recordViewShown) {
            return;
        }
        recordViewShown = false;
        stopRecord();
        if (listener != null) {
            listener.onRecordStateChanged(false);
        }
    }

    public void dismissRecordView() {
        hideRecordView();
    }

    public void startRecord() {
        if (!isReady() || (listener != null && (listener.isPking() || listener.isLinking()))) {
            return;
        }
        if (!recordViewShown) {
            showRecordView();
        }
        recorder = new Recorder();
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public void pauseRecord() {
        if (recorder != null) {
            recorder.setPaused(true);
        }
    }

    public void resumeRecord() {
        if (recorder != null) {
            recorder.setPaused(false);
        }
    }

    /** The room goes to the background: a running clip waits (unless the live keeps playing). */
    public void pause() {
        if (!keepPlaying) {
            pauseRecord();
        }
    }

    public void pauseBackup() {
        pauseRecord();
    }

    public void stopRecord() {
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
    }

    public void reset() {
        reset(false);
    }

    /** Ends the clip and, with hideView, closes the panel. */
    public void reset(boolean hideView) {
        stopRecord();
        if (hideView) {
            hideRecordView();
        }
    }

    /** Back closes an open panel: false when it did (the press is used), true otherwise. */
    public boolean handleBack(Runnable onClosed) {
        if (!recordViewShown) {
            return true;
        }
        hideRecordView();
        if (onClosed != null) {
            onClosed.run();
        }
        return false;
    }

    public boolean handleBackPressed(Runnable onClosed) {
        return handleBack(onClosed);
    }

    public void onOrientationChanged(boolean landscape, boolean videoLandscape) {
        updateLayout(landscape, videoLandscape);
    }

    public void updateOrientation(boolean landscape, boolean videoLandscape) {
        updateLayout(landscape, videoLandscape);
    }

    /** A turn of the screen ends a clip of the other orientation. */
    public void updateLayout(boolean landscape, boolean videoLandscape) {
        if (this.landscape != landscape) {
            stopRecord();
        }
        this.landscape = landscape;
    }

    public void release() {
        reset(true);
    }

    public void destroy() {
        release();
        listener = null;
        invisibleCallback = null;
        liveWidget = null;
        activity = null;
        parent = null;
    }
}
