/*
 * Plays a WebM gift video with MTWebMRender into a Surface made from the base class's
 * SurfaceTexture. init registers textureListener. When a texture is created, attachSurfaceTexture
 * wraps it and loadVideo renders the URL, md5 and kind given to the constructor. When the texture
 * is destroyed, the surface, texture and renderer are freed. Remote URLs map to a cache file named
 * by the URL's MD5. A cached file whose checksum matches md5 is played directly; otherwise the
 * stale file is deleted and its path is passed to the renderer along with the URL. Renderer
 * completion and errors go to the IH5PlayStateListener.
 */
package com.bralefen.video_render.gift;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.info.H5PlayVideoInfo;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.SecurityUtils;
import com.welsatix.media.MTWebMRender;
import com.bribenor.SurfaceTextureBaseSurface;

import java.io.File;

public class WebmVideoBaseSurface extends SurfaceTextureBaseSurface implements IH5PlayContorlInterface {
    /**
     * Shared by all instances and built on the first remote URL.
     */
    private static String cachePath = null;
    /**
     * Only creation and destruction of the texture trigger any work.
     */
    private SurfaceTextureListener textureListener = new SurfaceTextureListener() {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
            // Destruction frees the surface, texture and renderer together.
            releaseSurfaces();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture arg0) {
        }

        @Override
        @TargetApi(15)
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            attachSurfaceTexture(surfaceTexture);
        }
    };

    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    private MTWebMRender renderer;
    private String playUrl = null;
    /**
     * Passed to the renderer. Values above 50 are replaced by 0.
     */
    private int renderMode = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * The source set in the constructor is loaded once a texture is attached.
     */
    private String sourceUrl = null;
    private String md5 = null;
    private int sourceKind = 0;

    public WebmVideoBaseSurface(String sourceUrl, String md5, int kind) {
        this.sourceUrl = sourceUrl;
        this.md5 = md5;
        this.sourceKind = kind;
    }

    /**
     * A URL that does not start with "http" in any case gets no cache path, but an empty URL still
     * gets one. For example, a remote URL maps to the app directory's "cache" folder plus the
     * URL's MD5 and ".webm".
     */
    private static String getCachePath(String url) {
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http")) {
            return null;
        }
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "cache" + File.separator;
            File file = new File(cachePath);
            // A plain file holding the cache directory's name is deleted so mkdirs can create the
            // directory.
            if (file.exists() && !file.isDirectory()) {
                FileUtilsLite.delete(file);
            }
            file.mkdirs();
        }
        return cachePath + MD5FileUtil.getMd5(url) + ".webm";
    }

    private void attachSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Attaching the same texture again does nothing, so the video loads once per texture.
        if (this.surfaceTexture != surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
            // The old Surface is released before the new texture is wrapped.
            if (this.surface != null) {
                this.surface.release();
                this.surface = null;
            }
            this.surface = new Surface(this.surfaceTexture);

            loadVideo(sourceUrl, md5, sourceKind);
        }
    }

    private void releaseRenderer() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    private void releaseSurfaces() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

    }

    private MTWebMRender.RenderListener renderListener = new MTWebMRender.RenderListener() {
        @Override
        public void onReady(int width, int height) {
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;
                videoHeight = height;
            }
        }

        @Override
        public void onComplete() {
            if (playStateListener != null) {
                playStateListener.onPlayCompleted(videoInfo);
            }
        }

        @Override
        public void onFirstFrame() {

        }

        // The second argument is reported as the error code.
        @Override
        public void onError(int w, int extra, int arg2) {
            if (playStateListener != null) {
                playStateListener.onPlayError(videoInfo, extra);
            }
        }


        @Override
        public void onBuffering(int percent) {

        }
    };

    /**
     * Non-null only when the remote file must be fetched. It is passed to the renderer with the
     * URL.
     */
    private String cachedFilePath = null;

    /**
     * Nothing renders until a surface exists. attachSurfaceTexture calls this after creating one.
     */
    public void loadVideo(String url, String md5, int mode) {
        System.currentTimeMillis();

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Any previous renderer is released, so each load gets a fresh one.
        releaseRenderer();
        if (renderer == null) {
            renderer = new MTWebMRender();
        }
        // Anything not starting with lowercase "http" is played as given, with no cache file.
        if (!url.startsWith("http")) {
            this.playUrl = url;
            cachedFilePath = null;
        } else {
            cachedFilePath = getCachePath(url);
            this.playUrl = url;
            boolean needDownload = true;
            // The cache is reused only when md5 is given. The lowercased md5 is compared with the
            // file's checksum; on a match the local file is played and no cache path is passed.
            // Any exception leaves needDownload true.
            if (!TextUtils.isEmpty(md5)) {
                File file = new File(cachedFilePath);
                if (file.exists()) {
                    try {
                        String fileMd5 = SecurityUtils.getFileMd5(file);
                        if (TextUtils.equals(md5.toLowerCase(), fileMd5)) {
                            needDownload = false;
                            this.playUrl = cachedFilePath;
                            cachedFilePath = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // With no md5 or a mismatch, the stale cached file is deleted, but its path is still
            // passed to the renderer.
            if (needDownload && !TextUtils.isEmpty(cachedFilePath)) {
                FileUtilsLite.delete(cachedFilePath);
            }
        }
        this.renderMode = mode;
        // For example, mode 60 becomes 0 and mode 3 stays 3.
        if (mode > 50) {
            renderMode = 0;
        }
        if (surface != null && !TextUtils.isEmpty(this.playUrl))
            renderer.initWithInfo(playUrl, cachedFilePath, surface, this.renderMode, renderListener);
    }

    /**
     * Always returns -1. The no-argument init is the one that registers textureListener.
     */
    @Override
    public int init(Handler handler, SurfaceTextureListener listener) {
        return -1;
    }

    /**
     * Looping is ignored by this surface.
     */
    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * H5Play数据
     */
    private H5PlayVideoInfo videoInfo = null;

    /**
     * Reported back in every completion or error callback.
     */
    public void setVideoInfo(H5PlayVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * 播放状态监听
     */
    private IH5PlayStateListener playStateListener = null;

    public void setPlayStateListener(IH5PlayStateListener listener) {
        playStateListener = listener;
    }

    /**
     * true pauses the renderer and false resumes it with a null argument. There is no effect
     * before a renderer exists.
     */
    public void setPaused(boolean pause) {
        if (pause) {
            if (renderer != null) {
                renderer.pause();
            }
        } else {
            if (renderer != null) {
                renderer.resume(null);
            }
        }
    }

    @Override
    public boolean isSameVideo(H5PlayVideoInfo info) {
        if (videoInfo == null) {
            return false;
        }
        if (TextUtils.equals(videoInfo.mVideoType, info.mVideoType) && TextUtils.equals(videoInfo.mFilePath, info.mFilePath)
                && TextUtils.equals(videoInfo.mPlayUrl, info.mPlayUrl) && videoInfo.mZorderIndex == info.mZorderIndex
                && videoInfo.mLoop == info.mLoop) {
            return true;
        }
        return false;
    }

    /**
     * Always returns 0, even with no renderer.
     */
    @Override
    public int pause2() {
        setPaused(true);
        return 0;
    }

    @Override
    public int start2() {
        setPaused(false);
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public int init() {
        // Base init with no handler and with textureListener, so texture events start loading.
        int ret = super.init(null, textureListener);
        // Any negative result becomes -1. Otherwise the base result is returned unchanged.
        if (ret < 0) {
            return -1;
        }
        return ret;
    }
}
