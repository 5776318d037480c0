/*
 * Process-wide singleton that tracks the latest state of one video compose job and forwards it to
 * whichever listener is attached. reset() starts a job in the loading state. notifyProgress,
 * notifySuccess and notifyFailed record each outcome and pass it on. setListener replays the
 * recorded state, so a screen that attaches late still learns the result. release() drops the
 * listener and returns to the uninitialised state but keeps the stored values. saveWithWatermark
 * is a separate path: it watermarks a file, saves it to the album and can report the result
 * through a Bundle.
 */
package com.bralefen.screenrecorder;

import android.os.Bundle;

import com.bralefen.effvideo.VideoWaterMarkManager;
import com.bralefen.service.AIDLCallbackManager;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;

public class ComposeVideoManager {

    private static ComposeVideoManager instance;

    private ComposeVideoManager() {
    }

    public static synchronized ComposeVideoManager getInstance() {
        if (instance == null) {
            instance = new ComposeVideoManager();
        }
        return instance;
    }

    private ComposeListener listener;

    private static final int STATE_UNINITIALIZED = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAILED = 2;

    /**
     * Drives what setListener replays. Uninitialised replays nothing, and loading replays only
     * when a positive videoId has been seen.
     */
    private int state = STATE_UNINITIALIZED;
    private int videoId;
    private String videoPath;
    private String coverPath;
    private int width;
    private int height;
    private long durationSec;

    /**
     * Written only by reset and read by getComposeIndex; release leaves it unchanged.
     */
    private int composeIndex = 0;

    /**
     * Sets the loading state with videoId 0. A listener attached right after this gets no callback
     * until notifyProgress supplies a positive id.
     */
    public void reset(int index){
        composeIndex  = index;
        state = STATE_LOADING;
        videoId = 0;
        videoPath  = null;
        coverPath = null;
        width = 0;
        height = 0;
        durationSec = 0;
    }


    /**
     * Moves back to loading even after an earlier success or failure.
     */
    public void notifyProgress(int videoId) {
        state = STATE_LOADING;
        this.videoId = videoId;
        if (listener != null) {
            listener.onProgress2(videoId);
        }
    }

    public void notifyFailed(){
        state = STATE_FAILED;
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * The duration argument is divided by 1000 and floored before it is stored, so 12999 becomes
     * 12.
     */
    public void notifySuccess(int videoId, String videoPath, String coverPath, int width, int height, long durationSecond) {
        state = STATE_SUCCESS;
        this.videoId = videoId;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.width = width;
        this.height = height;
        this.durationSec = (long) Math.floor(durationSecond / 1000f);
        if (listener != null) {
            listener.onSuccess2(this.videoId, this.videoPath, this.coverPath, this.width, this.height, this.durationSec);
        }
    }

    /**
     * The stored id, paths and sizes are kept. Because the state is uninitialised, a later
     * setListener replays none of them until reset or a notify call runs.
     */
    public void release() {
        state = STATE_UNINITIALIZED;
        this.listener = null;
    }

    /**
     * Once the watermark is added, the new file is saved to the album. The result Bundle is sent
     * only on that success path and only when sendBundleCallback is true; progress updates are
     * ignored.
     */
    public void saveWithWatermark(final String videoPath, String orientationPath, int width, int height, int waterIndex, final boolean sendBundleCallback) {
        VideoWaterMarkManager.getInstance().addWaterMark(videoPath, orientationPath, width, height, waterIndex, new VideoWaterMarkManager.VideoWaterMarkListener() {
            @Override
            public void onSuccess(String path) {
                FileUtils.saveVideoToAlbum(path);
                LivingLog.log("compose_video", "saveVideo upadloadsuccess");
                if (sendBundleCallback) {
                    sendResult(true, path);
                }
            }

            @Override
            public void onProgress(int max, int current) {
            }
        });
    }

    /**
     * Builds a Bundle keyed by key_method, result and dst and hands it to AIDLCallbackManager.
     */
    private void sendResult(boolean result, String dst) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_method", 2);
        bundle.putBoolean("result", result);
        bundle.putString("dst", dst);
        AIDLCallbackManager.notifyCallback(bundle);
    }

    /**
     * Replays the current state at once so that callers which attach after an event still receive
     * it.
     */
    public void setListener(ComposeListener listener) {
        this.listener = listener;
        if (listener != null) {
            if (state == STATE_SUCCESS) {
                listener.onSuccess2(videoId, videoPath, coverPath, width, height, durationSec);
            } else if (state == STATE_FAILED){
                listener.onFailed();
            }else if (state == STATE_LOADING) {
                if (videoId > 0) {
                    listener.onProgress2(videoId);
                }
            }
        }
    }

    public int getComposeIndex(){
        return composeIndex;
    }

    public interface ComposeListener {
        void onProgress2(int videoId);

        void onSuccess2(int videoId, String videoPath, String coverPath, int width, int height, long durationSec);

        void onFailed();
    }
}
