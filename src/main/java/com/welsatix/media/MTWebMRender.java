/*
 * Plays a WebM gift video into a Surface through MediaPlayer and reports progress to a
 * RenderListener. A remote url with a cache path is downloaded on a background thread into a
 * ".part" file. That file is renamed to the cache path and played from there, while a local or
 * uncached url is played at once. The volatile released flag, set by release(), ends the download
 * loop and keeps play from building a player after release. Player callbacks and the download
 * thread re-check the listener because release() clears it.
 */
package com.welsatix.media;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays a WebM (VP8/VP9) gift video into a Surface with the platform's decoder. A remote video
 * with a cache path is first saved there and then played from the file, so the next play of the
 * same gift needs no download.
 */
public class MTWebMRender {

    /** Error "what" when the remote video could not be saved. */
    public static final int ERROR_DOWNLOAD = -1001;

    public interface RenderListener {
        void onReady(int width, int height);

        void onComplete();

        void onFirstFrame();

        void onError(int what, int extra, int arg2);

        /**
         * Fed by both the download's progress and the player's own buffering updates, so the same
         * 0 to 100 range can come from either source.
         */
        void onBuffering(int percent);
    }

    private MediaPlayer player;
    private Surface surface;
    private RenderListener listener;
    private int renderMode;
    /**
     * Volatile because the download thread reads it without holding the lock.
     */
    private volatile boolean released;
    private Thread downloadThread;

    /**
     * Starts playing {@code url}. When {@code cachePath} is set the url is remote: it is saved to
     * that file first. renderMode 1 plays the video in a loop.
     */
    public synchronized int initWithInfo(String url, String cachePath, Surface surface, int renderMode,
                                         RenderListener listener) {
        if (TextUtils.isEmpty(url) || surface == null) {
            return -1;
        }
        this.surface = surface;
        this.renderMode = renderMode;
        this.listener = listener;
        released = false;
        // Only a non-empty cache path plus a url starting with "http" takes the download path. It
        // returns 0 before anything is known to play, so a failed download surfaces later as
        // onError(ERROR_DOWNLOAD, 0, 0).
        if (!TextUtils.isEmpty(cachePath) && url.startsWith("http")) {
            downloadThread = new Thread(() -> {
                if (download(url, cachePath)) {
                    play(cachePath);
                } else {
                    // Copies the listener into a local first, since release() may null the field
                    // between the check and the call.
                    RenderListener l = this.listener;
                    if (!released && l != null) {
                        l.onError(ERROR_DOWNLOAD, 0, 0);
                    }
                }
            }, "MTWebMRender");
            downloadThread.start();
            return 0;
        }
        return play(url);
    }

    private boolean download(String url, String path) {
        File target = new File(path);
        // Bytes go to a side file, so an interrupted download never leaves a partial file at the
        // cache path. The finally block deletes it, which after a successful rename removes
        // nothing.
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any non-2xx status fails; for example 404 / 100 = 4, which is not 2.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            // Is -1 when the server sends no length, and then no progress is reported. With a
            // total of 200000 and 50000 done, onBuffering gets 50000 * 100 / 200000 = 25.
            int total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while (!released && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    RenderListener l = listener;
                    if (total > 0 && l != null) {
                        l.onBuffering((int) (done * 100 / total));
                    }
                }
            }
            // Renames only if release() did not stop the loop, so a cut-off download is never
            // taken as complete.
            return !released && part.renameTo(target);
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            part.delete();
        }
    }

    /**
     * Synchronized with release(), so a player is either built before release frees it or refused
     * by the released check.
     */
    private synchronized int play(String source) {
        if (released) {
            return -1;
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(source);
        } catch (IOException | RuntimeException e) {
            mp.release();
            player = null;
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
            return -1;
        }
        mp.setSurface(surface);
        mp.setLooping(renderMode == 1);
        mp.setOnPreparedListener(p -> {
            if (listener != null) {
                listener.onReady(p.getVideoWidth(), p.getVideoHeight());
            }
            p.start();
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
                listener.onFirstFrame();
            }
            return false;
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (listener != null) {
                listener.onBuffering(percent);
            }
        });
        mp.setOnCompletionListener(p -> {
            if (listener != null) {
                listener.onComplete();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (listener != null) {
                listener.onError(what, extra, 0);
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mp.prepareAsync();
        return 0;
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Goes on playing; a new surface, when given, takes the frames from now on. */
    public synchronized void resume(Surface newSurface) {
        // The new surface is stored as well, and the running player is switched to it before
        // playback restarts.
        if (newSurface != null) {
            surface = newSurface;
            if (player != null) {
                player.setSurface(newSurface);
            }
        }
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void release() {
        // Set before anything is freed, so the download loop and a pending play() see it and stop.
        released = true;
        listener = null;
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        surface = null;
    }
}
