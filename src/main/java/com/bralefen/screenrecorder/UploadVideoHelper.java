package com.bralefen.screenrecorder;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.videorecorder.UploadVideo;

import java.util.ArrayList;

/**
 * Uploads a recorded clip as a video post of the user (the clip, its first frame as the cover,
 * then the post), through the app's video uploader, and tells the listener how it goes.
 */
public class UploadVideoHelper {

    public interface UploadVideoListener {
        void onMessage(String message);

        /** True when the caller has stopped waiting for this upload. */
        boolean isInterrupted();

        void onProgress(float progress);

        void onUploadSuccess();

        void onUploadFailed(String message);
    }

    private final UploadVideoListener listener;
    private final boolean hasLocation;
    private String title = "";
    private ArrayList<String> tags = new ArrayList<>();
    private UploadVideo upload;
    private String coverPath;
    private String videoId = "";
    private boolean cancelled;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (cancelled) {
                return;
            }
            if (msg.what == 7) {
                if (listener.isInterrupted()) {
                    pause();
                    return;
                }
                listener.onProgress(((Integer) msg.obj) / 100f);
            } else if (msg.what == 0) {
                videoId = String.valueOf(msg.obj);
                listener.onProgress(1f);
                listener.onUploadSuccess();
            } else {
                listener.onUploadFailed("upload failed (" + msg.what + ")");
            }
        }
    };

    /** hasLocation: the post carries the user's place. */
    public UploadVideoHelper(UploadVideoListener listener, boolean hasLocation) {
        this.listener = listener;
        this.hasLocation = hasLocation;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags == null ? new ArrayList<>() : tags;
    }

    /** Starts (or, after a pause, starts again) the upload of the clip at the data's video path. */
    public void upload(BundleData data) {
        cancelled = false;
        String path = !TextUtils.isEmpty(data.getVideoPath()) ? data.getVideoPath() : data.getAudioPath();
        coverPath = path + ".cover.jpg";
        saveFirstFrame(path, coverPath);
        StringBuilder content = new StringBuilder(title);
        if (!TextUtils.isEmpty(data.getContent())) {
            content.append(data.getContent());
        }
        for (String tag : tags) {
            content.append(" #").append(tag).append('#');
        }
        listener.onMessage("uploading " + path);
        upload = new UploadVideo(path, content.toString().trim(), coverPath, "", 0, 0, handler, hasLocation);
        upload.start();
    }

    static void saveFirstFrame(String video, String cover) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                BitmapUtilsLite.saveBitmap(frame, cover);
            }
        } catch (RuntimeException ignored) {
            // no frame: the cover upload fails and so does the post
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Stops the requests under way; upload(data) starts it again. */
    public void pause() {
        if (upload != null) {
            upload.cancelTasks();
        }
    }

    /** Stops the upload; the listener hears nothing more of it. */
    public void cancel() {
        cancelled = true;
        if (upload != null) {
            upload.cancel();
        }
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoUrl() {
        return upload == null ? "" : upload.getVideoUrl();
    }

    /** The uploaded cover's address, or (remote false) the local cover file. */
    public String getCoverUrl(boolean remote) {
        if (!remote) {
            return coverPath;
        }
        return upload == null ? "" : upload.getCoverUrl();
    }
}
