/*
 * Implements the publish module's interface by passing video capture, album, plugin, edit, compose
 * and watermark requests on to the app's local video and plugin managers. Recording and
 * plugin-camera entry points first check whether the video-shoot binding prompt is needed; if it
 * is, they show the login dialog and open nothing. Callback-based operations wrap the caller's
 * VideoControlListener in the manager's own listener type. They ignore a null callback, and each
 * operation forwards only some events: prepare forwards success and failure, compose also forwards
 * progress, and watermark saving forwards only success.
 */
package com.bralefen.router;

import android.app.Activity;
import android.os.Bundle;

import com.bralefen.dynamicpublish.PublishInterface;
import com.bralefen.dynamicpublish.VideoControlListener;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.VideoWaterMarkManager;
import com.bralefen.effvideo.manager.ToffeePluginManager;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.localvideo.edit.callback.ILocalVideoControlListener;
import com.bralefen.main.MainActivity;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video.utils.VideoUtil;

import java.util.ArrayList;

public class PublishRouterImpl implements PublishInterface {
    @Override
    public boolean isAvailable() {
        // Always reports unavailable, regardless of plugin state.
        return false;
    }

    @Override
    public boolean checkPlugin(String path) {
        return ToffeePluginManager.getInstance().checkPlugin(path);
    }

    @Override
    public void openVideoRecord(Activity activity, boolean flag) {
        // Gate shared with openPluginCamera: if binding is required, only the dialog is shown and
        // recording is not opened.
        if (VideoUtil.shouldShowBindVideoShoot()) {
            VideoUtil.showCsiLoginDialog(activity);
            return;
        }
        // The literal arguments are passed through unchanged; their meaning is set by
        // LocalVideoManager, and flag is the last argument.
        LocalVideoManager.openLocalVideoWithPermission(activity, true, "prepare", null, null, null, -1, 0, 1, false, flag);
    }

    @Override
    public void openVideoAlbum(Activity activity, boolean flag) {
        // Unlike recording and the plugin camera, the album opens without the binding check.
        LocalVideoManager.openLocalVideo(activity, true, "video_album", null, -1, 8, 1, true, flag);
    }

    @Override
    public void openPluginCamera(Activity activity, boolean flag) {
        if (VideoUtil.shouldShowBindVideoShoot()) {
            VideoUtil.showCsiLoginDialog(activity);
            return;
        }
        ToffeePluginUtil.openPlugin(activity, flag);
    }

    @Override
    public boolean startEditVideo(String videoPath, String coverPath, ArrayList<String> paths, String extra, boolean firstFlag, boolean secondFlag) {
        return ToffeePluginManager.getInstance().startEditVideo(videoPath, coverPath, paths, extra, firstFlag, secondFlag);
    }

    /**
     * The boolean result comes straight from the plugin manager; progress updates are dropped
     * here.
     */
    @Override
    public boolean prepareVideo(String path, final VideoControlListener callback) {
        return ToffeePluginManager.getInstance().prepareVideo(path, new ILocalVideoControlListener() {
            @Override
            public void onSuccess(String result) {
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onFailed(String message, int code, int extra) {
                if (callback != null)
                    callback.onFailed(message, code, extra);
            }

            @Override
            public void onProgress(String result, int progress, int total) {}
        });
    }

    @Override
    public void openMainTab(Activity activity) {
        // A null activity is ignored, since there is no context to start the main screen from.
        if (activity == null)
            return;
        Bundle bundle = new Bundle();
        // The tab index goes into the bundle as the string "3", not as an int, so the receiving
        // screen has to read it as a string.
        bundle.putString("tab_index", String.valueOf(3));
        MainActivity.startWithBundle(activity, bundle);
    }

    @Override
    public void saveVideoWithWaterMark(String videoPath, String savePath, int width, int height, int mode, final VideoControlListener callback) {
        // The listener handles only success and progress. On success the output file is
        // media-scanned and logged before the caller is told; progress is ignored.
        VideoWaterMarkManager.getInstance().addWaterMark(videoPath, savePath, width, height, mode, new VideoWaterMarkManager.VideoWaterMarkListener() {
            @Override
            public void onSuccess(String path) {
                FileUtils.scanFile(path);
                LivingLog.logInfo("jdoe_toffee", "saveVideo upadloadsuccess");
                if (callback != null)
                    callback.onSuccess(path);
            }

            @Override
            public void onProgress(int progress, int total) {}
        });
    }

    @Override
    public boolean composeVideo(String videoPath, String coverPath, ArrayList<String> paths, final VideoControlListener callback) {
        // Forwards all three events, including progress, unlike prepareVideo.
        return ToffeePluginManager.getInstance().composeVideo(videoPath, coverPath, paths, new ILocalVideoControlListener() {
            @Override
            public void onSuccess(String result) {
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onFailed(String message, int code, int extra) {
                if (callback != null)
                    callback.onFailed(message, code, extra);
            }

            @Override
            public void onProgress(String result, int progress, int total) {
                if (callback != null)
                    callback.onProgress(result, progress, total);
            }
        });
    }
}
