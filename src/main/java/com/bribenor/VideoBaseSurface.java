// Stand-in for the video-file decoding surface: takes the file and listener, decodes nothing and
// shows no frame.
package com.bribenor;

import com.nativecore.utils.LogDebug;

public class VideoBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.VideoBaseSurface";

    public interface VideoBaseSurfaceListener {
        void onFirstFrame();

        /** The playback state changed (ended, failed...), with its code. */
        void onVideoStateChanged(VideoBaseSurface videoBaseSurface, int state, int errorCode);
    }

    private String mPath;
    private int mLoopCount;
    private VideoBaseSurfaceListener mListener;

    /** Opens the video file to play loopCount times; 0 on success, -1 for an empty path. */
    public int init(String path, int loopCount, VideoBaseSurfaceListener listener) {
        if (path == null || path.isEmpty()) {
            LogDebug.e(TAG, "init() error! (path is empty)");
            return -1;
        }
        if (super.init() < 0) {
            return -1;
        }
        mPath = path;
        mLoopCount = loopCount;
        mListener = listener;
        return 0;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int getTextureID() {
        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    protected int onDrawSurface(long tmms) {
        return 0;
    }

    @Override
    protected void onInitGLResource() {
    }

    @Override
    protected void onReleaseGLResource() {
    }
}
