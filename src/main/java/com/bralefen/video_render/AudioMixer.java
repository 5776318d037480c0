/*
 * Wraps a BaseAudMixer that takes PCM from several players and hands the mixer's AAC output and
 * extra data to a RenderRecorderListener. init must run before any PCM arrives. It builds the
 * mixer, begins it and sets up encoding, and leaves the mixer null if any of those steps fails.
 * Each player id gets its own mixer channel, opened on that player's first frame. release clears
 * the channels and the mixer while holding the shared static lock.
 */
package com.bralefen.video_render;

import android.util.Log;

import com.utils.base.BaseAudMixer;

import java.nio.ByteBuffer;
import java.util.LinkedHashSet;

public class AudioMixer {

    /**
     * Static, so one lock is shared by every AudioMixer instance; release takes it.
     */
    public static final Object mAudioMixerLocker = new Object();
    private BaseAudMixer mixer;
    /**
     * Player ids whose mixer channel is already open, kept in insertion order. It is null before
     * init and after release, and then PCM calls do nothing.
     */
    private LinkedHashSet<Integer> openedChannels;
    private RenderRecorderListener listener;

    public AudioMixer() {
    }

    public void init(int mixCount, RenderRecorderListener listener) {
        this.listener = listener;
        openedChannels = new LinkedHashSet<>(mixCount);
        mixer = new BaseAudMixer();
        // The callbacks read the listener field on each call, so they forward to whatever listener
        // is current and skip the call while it is null.
        int ret = mixer.init(new BaseAudMixer.aud_mix_listen() {
            @Override
            public int onErr(int errCode, int errSub) {
                Log.e("VideoRenderSurfaceView", "aud_mix_listen onErr what=" + errCode + " extra=" + errSub, new Error("AudioMixer"));
                return 0;
            }

            @Override
            public int onExtraReady(ByteBuffer byteBuffer, int length) {
                if (AudioMixer.this.listener != null) {
                    AudioMixer.this.listener.onExtraReady(byteBuffer, length);
                }
                return 0;
            }

            @Override
            public int onCapAAC(ByteBuffer byteBuffer, int length, long pts, int rcvLen) {
                if (AudioMixer.this.listener != null) {
                    AudioMixer.this.listener.onCapAudioAAC(byteBuffer, length, pts, rcvLen);
                }
                return 0;
            }

            @Override
            public int onComplete() {
                return 0;
            }
        });

        // A failure from init, begin or mixEncInit releases the mixer and stops here, so later
        // PCM calls do nothing.
        if (ret < 0) {
            Log.e("VideoRenderSurfaceView", "mAudioMixer init error=" + ret, new Error("AudioMixer" + ret));
            mixer.release();
            mixer = null;
            return;
        }

        ret = mixer.begin();
        if (ret < 0) {
            Log.e("VideoRenderSurfaceView", "mAudioMixer begin error=" + ret, new Error("AudioMixer" + ret));
            mixer.release();
            mixer = null;
            return;
        }

        ret = mixer.mixEncInit(0, 1, 44100);
        if (ret < 0) {
            Log.e("VideoRenderSurfaceView", "mAudioMixer mixEncInit error=" + ret, new Error("AudioMixer" + ret));
            mixer.release();
            mixer = null;
        }
    }

    /**
     * @param playerId 播放器的id
     * @param length PCM大小
     * @param pcm pcm的byteBuffer
     */
    public void onPlayerCapAudioPCM(int playerId, int length, ByteBuffer pcm, long pts, int channelCount, int sampleRate, int bits) {
        int ret;
        if (mixer != null && openedChannels != null) {
            // The first frame from a player opens its channel with that frame's sample rate,
            // channel count and bits, and later frames reuse it. If the open fails the id is not
            // stored, so the next frame tries again; the data is still passed to mixSetData.
            if (!openedChannels.contains(playerId)) {
                int type = 1;
                ret = mixer.mixOpenChannel(playerId, type, sampleRate, channelCount, bits);
                if (ret < 0) {
                    Log.e("VideoRenderSurfaceView", "mixOpenChannel error=" + ret);
                } else {
                    openedChannels.add(playerId);
                }
            }
            //设置播放器音频数据到mixer
            ret = mixer.mixSetData(playerId, pcm, length, pts, 0);
        }
    }

    public void release() {
        // Both fields are cleared, so a later onPlayerCapAudioPCM skips its work until init runs
        // again.
        synchronized (mAudioMixerLocker) {
            openedChannels = null;
            if (mixer != null) {
                mixer.release();
                mixer = null;
            }
        }
    }
}
