package com.bralefen.uploadS3;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uploads a user's file (picture, video, voice ...) to the app's file storage and hands back the
 * address it is served from. The listener hears the end on the main thread.
 */
public class UploadS3Manager {

    /** Storage endpoint: POST multipart "file", query type and ext; answers {"url": ...}. */
    public static final String URL = "https://" + HttpConstant.HOST + "/upload/s3";

    public static final int ERROR_NO_FILE = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_SERVER = 3;

    public interface UploadS3Listener {
        void onSuccess(UploadS3Task task);

        /** errno: one of the ERROR_ codes; code: the server's errno (or 0); msg; the file's path. */
        void onFailed(int errno, int code, String msg, String path);

        void onProgress(long current, long total);
    }

    /** One upload: the file and, once done, the addresses it is served from. */
    public static class UploadS3Task {
        public final File file;
        public final String type;
        private final List<String> urls = new ArrayList<>();

        UploadS3Task(File file, String type) {
            this.file = file;
            this.type = type;
        }

        public List<String> getUrls() {
            return Collections.unmodifiableList(urls);
        }
    }

    private HttpTask running;

    /** Stops the upload under way; its listener hears nothing more. */
    public void cancel() {
        if (running != null) {
            running.cancel();
            running = null;
        }
    }

    public void upload(File file, UploadS3Listener listener) {
        upload(file, "file", listener);
    }

    public void uploadFile(File file, UploadS3Listener listener) {
        upload(file, "file", listener);
    }

    public void uploadImage(File file, UploadS3Listener listener) {
        upload(file, "image", listener);
    }

    public void uploadVideo(File file, UploadS3Listener listener) {
        upload(file, "video", listener);
    }

    public void uploadVoice(File file, UploadS3Listener listener) {
        upload(file, "voice", listener);
    }

    private void upload(final File file, String type, final UploadS3Listener listener) {
        final String path = file == null ? "" : file.getAbsolutePath();
        if (file == null || !file.isFile() || file.length() == 0) {
            if (listener != null) {
                listener.onFailed(ERROR_NO_FILE, 0, "no file to upload", path);
            }
            return;
        }
        final UploadS3Task task = new UploadS3Task(file, type);
        final long size = file.length();
        HttpRequest<String> request = new HttpRequest<>(1, URL, new HttpListener<String>() {
            @Override
            public void onResponse(String body) {
                int code;
                String msg;
                String url = null;
                try {
                    JSONObject json = new JSONObject(body);
                    code = json.optInt("errno", -1);
                    msg = json.optString("errmsg");
                    JSONObject data = json.optJSONObject("data");
                    url = data == null ? null : data.optString("url", null);
                } catch (Exception e) {
                    code = -1;
                    msg = "bad answer";
                }
                if (listener == null) {
                    return;
                }
                if (code == 0 && !TextUtils.isEmpty(url)) {
                    task.urls.add(url);
                    listener.onProgress(size, size);
                    listener.onSuccess(task);
                } else {
                    listener.onFailed(ERROR_SERVER, code, msg, path);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (listener != null) {
                    listener.onFailed(ERROR_NETWORK, 0, error == null ? "" : String.valueOf(error.getMessage()), path);
                }
            }
        });
        request.addGetParameter("type", type);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        request.addGetParameter("ext", dot >= 0 ? name.substring(dot + 1) : "");
        request.setFiles(Collections.singletonMap("file", path));
        running = HttpClient.addRequest(request);
    }
}
