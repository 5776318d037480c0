// Stand-in for the native media control engine (audio effects, karaoke playback and microphone
// capture), which is not in this build: it keeps the settings and the play clock of a karaoke
// file, reads no audio from any device and sends no frame to the capture listener.
package com.seldavel;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.audio_cap_interf;
import com.nativecore.utils.LogDebug;

import java.util.HashMap;
import java.util.Map;

public class UIControl {
    private static final String TAG = "UIControl";

    private ControlInterf listener;
    private audio_cap_interf capListener;
    private boolean created;
    private boolean prepared;
    private boolean capturing;
    private boolean mute;
    private float scaleLeft = 1f, scaleRight = 1f;
    private float tone;
    private int flags;
    private final Map<Integer, Float> effects = new HashMap<>();

    /** The karaoke file and its clock: the position at the last start/seek and when that was. */
    private String ktvPath;
    private long ktvDuration;
    private long basePosition;
    private long baseTime;
    private boolean running;

    public void set_listen(ControlInterf listener) {
        this.listener = listener;
    }

    /** 0 when made; the holder is the video output, which audio-only sources do not use. */
    public int create_ex(SurfaceHolder holder, int mediaStyle, int flags) {
        created = true;
        return 0;
    }

    public void setDataSource(String url, String attr, long startTime) {
        LogDebug.i(TAG, "setDataSource " + url + " attr=" + attr);
        prepared = false;
    }

    public void prepareAsync() {
        if (!created) {
            return;
        }
        prepared = true;
        if (listener != null) {
            listener.onCtrlPrepared();
        }
    }

    /** Waits for the source to be ready: negative when it never was prepared. */
    public int capture_sync_wait() {
        return prepared ? 0 : -1;
    }

    public void start() {
        if (!running) {
            running = true;
            baseTime = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (running) {
            basePosition = audGetCurrent();
            running = false;
        }
    }

    public void seekTo(int positionMs) {
        basePosition = Math.max(0, positionMs);
        baseTime = SystemClock.elapsedRealtime();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void audSetScale(float left, float right) {
        scaleLeft = left;
        scaleRight = right;
    }

    public void audSetTone(float tone) {
        this.tone = tone;
    }

    /** type: the effect's number (0 turns the effects off); value: its level. */
    public void audSetEffect(int type, float value) {
        if (type == 0) {
            effects.clear();
        } else {
            effects.put(type, value);
        }
    }

    public void audSetFlag(int flags) {
        this.flags = flags;
    }

    /**
     * Opens the microphone capture: taken (0) but this host has no audio device, so the listener
     * gets no frames.
     */
    public int open_audio_cap(boolean fixedParams, audio_cap_interf listener, int source, int inChannels,
                              int inSampleRate, int outChannels, int outSampleRate, int framesPerBuffer) {
        if (!created) {
            return -1;
        }
        capListener = listener;
        capturing = true;
        return 0;
    }

    public void close_audio_cap() {
        capturing = false;
        capListener = null;
    }

    /** Starts the karaoke file: 0 when it can be read, -1 when the path is empty or unreadable. */
    public int beginKTV(String path, int flags, long startTime) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            ktvDuration = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            LogDebug.e(TAG, "beginKTV() error! " + e);
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        ktvPath = path;
        this.flags = flags;
        basePosition = 0;
        running = false;
        start();
        return 0;
    }

    public void endKTV() {
        ktvPath = null;
        ktvDuration = 0;
        basePosition = 0;
        running = false;
    }

    /** The karaoke file's length in ms (0 without one). */
    public long audGetDur() {
        return ktvDuration;
    }

    /** The karaoke play position in ms, kept by the clock, never past the file's end. */
    public long audGetCurrent() {
        if (ktvPath == null) {
            return 0;
        }
        long position = basePosition + (running ? SystemClock.elapsedRealtime() - baseTime : 0);
        return ktvDuration > 0 ? Math.min(position, ktvDuration) : position;
    }

    public void release() {
        close_audio_cap();
        endKTV();
        created = false;
        prepared = false;
        listener = null;
    }
}
