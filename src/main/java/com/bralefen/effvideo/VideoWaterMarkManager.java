// Stand-in for the video watermark encoder: no frames are decoded or drawn, the video is copied unchanged to the target.
package com.bralefen.effvideo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the shareable copy of a recorded video (with the app's watermark and share text) in the
 * background and reports it on the main thread. A video that cannot be read gets no answer.
 */
public class VideoWaterMarkManager {

    private static final String TAG = "VideoWaterMarkManager";

    public interface VideoWaterMarkListener {
        void onSuccess(String path);

        void onProgress(int progress, int total);
    }

    private static final VideoWaterMarkManager INSTANCE = new VideoWaterMarkManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VideoWaterMarkManager() {
    }

    public static VideoWaterMarkManager getInstance() {
        return INSTANCE;
    }

    public void addWaterMark(String videoPath, String dstPath, int width, int height, int mode,
                             VideoWaterMarkListener listener) {
        addWaterMark(null, videoPath, dstPath, width, height, mode, listener);
    }

    public void addWaterMark(String shareText, final String videoPath, final String dstPath, int width,
                             int height, int mode, final VideoWaterMarkListener listener) {
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(dstPath)) {
            return;
        }
        new Thread(() -> {
            try {
                copy(new File(videoPath), new File(dstPath));
            } catch (IOException e) {
                LivingLog.e(TAG, "watermark failed: " + e);
                return;
            }
            if (listener != null) {
                mainHandler.post(() -> {
                    listener.onProgress(1, 1);
                    listener.onSuccess(dstPath);
                });
            }
        }, TAG).start();
    }

    private static void copy(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
