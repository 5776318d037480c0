package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.QHVCPlayer;

/**
 * TextureView that shows a QHVCPlayer's pictures. It hands its surface to the player once the
 * surface exists, takes it back while paused, and sizes itself to the video's aspect ratio: in
 * mode 0 the whole picture fits inside the view, in mode 1 it fills the view and is cropped.
 */
public class QHVCTextureView extends TextureView implements ILiveCloudDisplay, TextureView.SurfaceTextureListener {
    public static final int DISPLAY_MODE_FIT = 0;
    public static final int DISPLAY_MODE_FILL = 1;

    private QHVCPlayer mPlayer;
    private long mHandle;
    private int mDisplayMode = DISPLAY_MODE_FIT;
    private float mVideoRatio;
    private boolean mSurfacePaused;

    public QHVCTextureView(Context context) {
        this(context, null);
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setPlayer(QHVCPlayer player) {
        mPlayer = player;
        attach();
    }

    @Override
    public void setHandle(long playerId) {
        mHandle = playerId;
    }

    @Override
    public void startRender() {
    }

    @Override
    public void stopRender() {
    }

    /** Called when a new play starts: the surface goes (back) to the player. */
    public void onPlay() {
        mSurfacePaused = false;
        attach();
    }

    /** Takes the surface away from the player; the last picture stays on screen. */
    public void pauseSurface() {
        mSurfacePaused = true;
        if (mPlayer != null) {
            mPlayer.setSurface("pause", null);
        }
    }

    public void resumeSurface() {
        mSurfacePaused = false;
        attach();
    }

    /** The player asks for a surface to draw on: it gets the current one unless paused. */
    public void render_proc(long what, long extra) {
        if (!mSurfacePaused) {
            attach();
        }
    }

    public void setDisplayMode(int mode) {
        if (mDisplayMode != mode) {
            mDisplayMode = mode;
            requestLayout();
        }
    }

    /** Width divided by height of the video; 0 or less leaves the view at its given size. */
    public void setVideoRatio(float ratio) {
        if (mVideoRatio != ratio) {
            mVideoRatio = ratio;
            requestLayout();
        }
    }

    /** Shifts the picture by x, y pixels in the view; 0, 0 leaves it unshifted. */
    public void setTranslate(int x, int y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    private void attach() {
        SurfaceTexture st = getSurfaceTexture();
        if (mPlayer != null && st != null && !mSurfacePaused) {
            mPlayer.setSurface("view", st);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoRatio <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float viewRatio = width / (float) height;
        boolean wider = mVideoRatio > viewRatio;
        if (mDisplayMode == DISPLAY_MODE_FILL ? wider : !wider) {
            width = Math.round(height * mVideoRatio);
        } else {
            height = Math.round(width / mVideoRatio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        attach();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            mPlayer.setSurface("destroy", null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
