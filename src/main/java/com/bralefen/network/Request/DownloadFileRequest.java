package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * GET that saves the answer's body into the file the subclass names, reporting progress on the
 * network thread; the listener gets the finished file, or the error, on the main thread. A failed
 * download deletes the partial file.
 */
public abstract class DownloadFileRequest extends HttpRequest<File> {

    public DownloadFileRequest(String url, HttpListener<File> listener) {
        super(0, url, listener);
    }

    /** Where the download is written. */
    public abstract File getFile();

    /** Bytes written so far of total (-1 when the server gives no length); completed at the end. */
    public abstract void onDownloadProgress(long soFarBytes, long totalBytes, boolean completed);

    @Override
    public void onResponse(Response response) {
        if (response == null) {
            return;
        }
        final File file = getFile();
        if (!response.isSuccessful()) {
            response.close();
            fail(new HttpError("http server error:" + response.code(), 1));
            return;
        }
        ResponseBody body = response.body();
        long total = body == null ? -1 : body.contentLength();
        try (InputStream in = body.byteStream()) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long done = 0;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    onDownloadProgress(done, total, false);
                }
            }
            onDownloadProgress(done, total, true);
        } catch (IOException | RuntimeException e) {
            file.delete();
            fail(new HttpError(e));
            return;
        }
        if (mListener != null) {
            final HttpListener<File> listener = mListener;
            postOnMain(() -> listener.onResponse(file));
        }
    }

    private void fail(final HttpError error) {
        File file = getFile();
        if (file != null) {
            file.delete();
        }
        if (mListener != null) {
            final HttpListener<File> listener = mListener;
            postOnMain(() -> listener.onFailure(error));
        }
    }
}
