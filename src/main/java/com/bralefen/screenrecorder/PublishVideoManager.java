package com.bralefen.screenrecorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.location.Location;
import com.bralefen.utils.FileUtils;
import com.bralefen.videorecorder.UploadVideo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Publishes a composed clip (VideoUploadData) as a video post of the user through the app's video
 * uploader (the clip in slices, its cover, then the post) and tells its listeners how it goes. A
 * screen that goes away detaches; the upload goes on. A clip still being composed (nobody calls
 * startFrom) is uploaded once ComposeVideoManager hands it on.
 */
public class PublishVideoManager implements ComposeVideoManager.ComposeListener {

    public interface PublishVideoListener {
        void onPublishPrepared();

        /** 0 to 100. */
        void onPublishProgress(int progress);

        /** The clip can't be published (its file is missing). */
        void onPublishError();

        void onPublishSuccess();

        void onPublishFailed(String errorInfo);
    }

    private final List<PublishVideoListener> listeners = new CopyOnWriteArrayList<>();
    private VideoUploadData data;
    private boolean autoSave;
    private UploadVideo upload;
    private boolean running;
    private int startProgress;
    private String releaseId = "";
    private String coverPath = "";

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            if (msg.what == 7) {
                int progress = startProgress + (Integer) msg.obj * (100 - startProgress) / 100;
                for (PublishVideoListener l : listeners) {
                    l.onPublishProgress(progress);
                }
                return;
            }
            running = false;
            if (msg.what == 0) {
                releaseId = String.valueOf(msg.obj);
                if (autoSave) {
                    FileUtils.saveVideoToAlbum(data.getVideo());
                }
                for (PublishVideoListener l : listeners) {
                    l.onPublishProgress(100);
                    l.onPublishSuccess();
                }
            } else if (msg.what == 1) {
                for (PublishVideoListener l : listeners) {
                    l.onPublishError();
                }
            } else {
                // a step failed (2 ticket, 3 split, 4 complete, 5 cover or post, 6 a slice): nothing retries it
                upload.cancelTasks();
                for (PublishVideoListener l : listeners) {
                    l.onPublishFailed("upload failed (" + msg.what + ")");
                }
            }
        }
    };

    public PublishVideoManager(Context context, PublishVideoListener listener) {
        listeners.add(listener);
    }

    public void setVideoData(VideoUploadData data) {
        this.data = data;
        ComposeVideoManager.getInstance().setListener(this);
    }

    @Override
    public void onProgress2(int videoId) {
    }

    @Override
    public void onSuccess2(int videoId, String videoPath, String coverPath, int width, int height, long durationSec) {
        ComposeVideoManager.getInstance().release();
        if (upload != null) {
            return; // started without composing
        }
        data.setVideo(videoPath).setCover(coverPath).setWidth(width).setHeight(height).setDuration(durationSec);
        startFrom(0);
    }

    @Override
    public void onFailed() {
        ComposeVideoManager.getInstance().release();
        if (upload != null) {
            return;
        }
        for (PublishVideoListener l : listeners) {
            l.onPublishFailed("compose failed");
        }
    }

    /** Whether the clip is also saved to the album once published. */
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /** Starts the upload; progress is where the bar starts (what composing took of it). */
    public void startFrom(int progress) {
        startProgress = Math.max(0, Math.min(progress, 100));
        coverPath = data.getCover();
        if (TextUtils.isEmpty(coverPath)) {
            coverPath = data.getVideo() + ".cover.jpg";
            UploadVideoHelper.saveFirstFrame(data.getVideo(), coverPath);
        }
        StringBuilder content = new StringBuilder(data.getTitle() == null ? "" : data.getTitle());
        if (data.getLabels() != null) {
            for (String label : data.getLabels()) {
                content.append(" #").append(label).append('#');
            }
        }
        for (PublishVideoListener l : listeners) {
            l.onPublishPrepared();
        }
        running = true;
        upload = new UploadVideo(data.getVideo(), content.toString().trim(), coverPath, "",
                Location.getLatitude(), Location.getLongitude(), handler, data.isPositionOn());
        upload.start();
    }

    public boolean isRunning() {
        return running;
    }

    public void removeListener(PublishVideoListener listener) {
        listeners.remove(listener);
    }

    /** The screen goes away while the upload goes on: it hears nothing more. */
    public void detach(PublishVideoListener listener) {
        removeListener(listener);
    }

    /** The uploaded cover's address, or (remote false) the local cover file. */
    public String getCoverUrl(boolean remote) {
        if (!remote) {
            return coverPath;
        }
        return upload == null ? "" : upload.getCoverUrl();
    }

    /** The id of the published post. */
    public String getReleaseId() {
        return releaseId;
    }

    public void cancelPublish() {
        running = false;
        if (upload != null) {
            upload.cancel();
        }
    }

    /** Back to before the upload: another startFrom begins anew. */
    public void reset() {
        upload = null;
        releaseId = "";
        startProgress = 0;
    }

    /** The screen is gone: a running upload goes on, unheard. */
    public void release() {
        listeners.clear();
    }
}
