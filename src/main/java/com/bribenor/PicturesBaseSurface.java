/*
 * Draws a sequence of images onto a SurfaceTexture from its own decode thread, with subclasses
 * supplying each next file path. init() registers a SurfaceTexture listener with the parent and
 * creates an unstarted DecodeThread. startDecodeThread() then sets the surface size and frame rate
 * and starts it. In the thread, a BaseTimer sets a request flag every 1000/frameRate ms. Each
 * request decodes the next path and draws it with a Canvas on a Surface that wraps the
 * SurfaceTexture. The texture may appear before or after startDecodeThread(), so both paths hand
 * it to the thread, and release() must run on the work thread.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.didiglobal.booster.instrument.ShadowThread;
import com.nativecore.utils.LogDebug;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

/**
 * PicturesBaseSurface.
 * PicturesBaseSurface是连续的图片序列绘制器。
 * PicturesBaseSurface继承于SurfaceTextureBaseSurface，它通过开启一个
 * 独立的线程来完成连续的图片序列绘制。
 */
public abstract class PicturesBaseSurface extends SurfaceTextureBaseSurface {
    /**
     * Error codes for listener callbacks and subclass init results. The decode thread here reports
     * only OK, with EOF, and DECODE_ERROR, with ERROR.
     */
    public static final int PICTURES_ERROR_CODE_OK = 0;
    public static final int PICTURES_ERROR_CODE_INIT_ERROR = -1;
    public static final int PICTURES_ERROR_CODE_FILE_NOT_EXIST = -101;
    public static final int PICTURES_ERROR_CODE_BAT_CONFIG = -102;
    public static final int PICTURES_ERROR_CODE_DECODE_ERROR = -103;

    /**
     * EOF is reported at most once per init(); ERROR is reported once for each file that fails to
     * decode.
     */
    public static final int PICTURES_STATE_EOF = 0;
    public static final int PICTURES_STATE_ERROR = -1;
    private SurfaceTexture mSurface;
    private DecodeThread mDecodeThread;
    /**
     * Zero until startDecodeThread() succeeds; a positive value marks the thread as started and
     * blocks a second start.
     */
    private int mFrameRate;
    /**
     * Set on the decode thread after the EOF callback and reset by init().
     */
    private boolean mHasReportedEof;
    private PicturesBaseSurfaceListener mListener;

    private static final String TAG = "BaseRender.PicturesBaseSurface";

    private SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surface) {
            // The texture is kept even before a thread exists, so startDecodeThread() can hand it
            // over later.
            mSurface = surface;
            if(mDecodeThread != null) {
                // The buffer size is set before the Surface wrapper is made, so the Canvas the
                // thread locks has the surface's pixel size.
                mSurface.setDefaultBufferSize(getSurfaceWidth(), getSurfaceHeight());
                mDecodeThread.setSurface(mSurface);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if(mDecodeThread != null) {
                // Releases the thread's Surface wrapper under its lock, so no frame is drawn into
                // a destroyed texture.
                mDecodeThread.setSurface(null);
            }
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surface) {
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surface) {
        }
    };

    /**
     * 对PicturesBaseSurface进行初始化。
     * @param listener 接收PicturesBaseSurface的回调消息，不能为null。
     * @return 0 = 成功。
     *         -1 = 失败。
     */
    public int init(PicturesBaseSurfaceListener listener) {
        if(listener == null) {
            LogDebug.e(TAG, "init() error! (listener == null)");
            return -1;
        }

        // Passes this object's listener, so the SurfaceTexture's creation and destruction are
        // reported back here.
        if(super.init(null, mSurfaceTextureListener) < 0) {
            return -1;
        }

        mListener = listener;
        mHasReportedEof = false;
        mFrameRate = 0;
        // The thread is created unstarted; startDecodeThread() starts it once size and rate are
        // known.
        mDecodeThread = new DecodeThread();
        return 0;
    }

    /**
     * 必须在getWorkThread()所标识的线程中调用。
     */
    @Override
    public void release() {
        if(getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // DecodeThread.release() blocks until run() has finished, or returns at once if the thread
        // never started, so the listener cleared below is no longer in use.
        if(mDecodeThread != null) {
            mDecodeThread.release();
            mDecodeThread = null;
        }

        mSurface = null;
        mListener = null;
        super.release();
    }

    /**
     * 开始PicturesBaseSurface的绘制。
     * @param surfaceWidth PicturesBaseSurface的内容实际宽度（单位像素），必须大于0。
     * @param surfaceHeight PicturesBaseSurface的内容实际高度（单位像素），必须大于0。
     * @param frameRate 图片序列帧率，必须大于0。
     * @return 0 = 成功。
     *         -1 = 失败。
     */
    protected int startDecodeThread(int surfaceWidth, int surfaceHeight, int frameRate) {
        if(getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "startDecodeThread() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        if(surfaceWidth <=0 || surfaceHeight <= 0 || frameRate <= 0) {
            LogDebug.e(TAG, "startDecodeThread() error! surfaceWidth = " + surfaceWidth +
                    ", surfaceHeight = " + surfaceHeight + "frameRate = " + frameRate);
            return -1;
        }

        // A null thread means init() has not run or release() already ran. A positive frame rate
        // means the thread was already started, and a Thread can be started only once.
        if(mDecodeThread == null || mFrameRate > 0) {
            LogDebug.e(TAG, "startDecodeThread() error! mDecodeThread = " + mDecodeThread + ", mFrameRate = " + mFrameRate);
            return -1;
        }

        setSurfaceSize(surfaceWidth, surfaceHeight);
        mFrameRate = frameRate;

        // If the SurfaceTexture already exists it is handed over now; otherwise
        // onSurfaceTextureCreated() does it later.
        if(mSurface != null) {
            mSurface.setDefaultBufferSize(surfaceWidth, surfaceHeight);
            mDecodeThread.setSurface(mSurface);
        }
        ShadowThread.setThreadName(mDecodeThread, "\u200bcom.bribenor.PicturesBaseSurface");
        mDecodeThread.start();
        return 0;
    }

    /**
     * 由子类实现，用于获取下一张图片的url。
     */
    abstract protected String getNextPictureUrl();

    private class DecodeThread extends Thread {
        private BaseTimer mDecodeBaseTimer;
        /**
         * Set by the timer task and cleared by the decode loop, both under mThreadLock, so several
         * ticks that arrive during one frame merge into one request.
         */
        private boolean mRequestDecode;
        private boolean mShouldExit;
        /**
         * Starts true so release() on a thread that never started returns at once; start() clears
         * it and run() sets it again on exit.
         */
        private boolean mExited;
        private Surface mSurface;
        /**
         * mThreadLock guards the request, exit and exited flags, and mSurfaceLock guards mSurface,
         * so drawing and a setSurface() call from another thread never overlap.
         */
        private final Object mThreadLock = new Object();
        private final Object mSurfaceLock = new Object();

        DecodeThread() {
            super("\u200bcom.bribenor.PicturesBaseSurface$DecodeThread");
            mExited = true;
        }

        private void guardedRun() throws InterruptedException {
            String lastUrl = "";
            Paint paint = new Paint();
            // SRC mode replaces destination pixels including alpha, so transparent parts of a new
            // frame do not let the previous frame show through.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            for(;;) {
                synchronized (mThreadLock) {
                    if (mShouldExit) {
                        return;
                    }

                    // Waits for the next timer tick, then rechecks both flags after each wakeup,
                    // so an exit request is seen before any further decode.
                    if(!mRequestDecode) {
                        mThreadLock.wait();
                        continue;
                    } else {
                        mRequestDecode = false;
                    }
                }

                // Called outside mThreadLock, so a slow path lookup does not hold up the timer
                // task or release().
                final String url = getNextPictureUrl();
                // A null path ends the loop; the EOF callback fires only if it has not been
                // reported since the last init().
                if(url == null) {
                    if(mListener != null && !mHasReportedEof) {
                        mListener.onPicturesStateChanged(PicturesBaseSurface.this,
                                                            PICTURES_STATE_EOF,
                                                            PICTURES_ERROR_CODE_OK);
                        mHasReportedEof = true;
                    }
                    // Leaving the loop ends guardedRun(); run()'s finally block then releases the
                    // timer and marks the thread as exited.
                    break;
                }

                // A path equal to the last one handled is skipped without decoding, so the
                // previous frame stays on screen for that tick.
                if(url.compareTo(lastUrl) == 0) {
                    continue;
                }

                // A decoded frame is drawn only if a Surface is present; frames decoded while the
                // texture is absent are freed undrawn.
                final Bitmap bitmap = BitmapFactory.decodeFile(url);
                if(bitmap != null && !bitmap.isRecycled()) {
                    synchronized (mSurfaceLock) {
                        if (mSurface != null) {
                            Canvas canvas = mSurface.lockCanvas(null);
                            // A RuntimeException while drawing is swallowed, so
                            // unlockCanvasAndPost() still runs and the canvas does not stay
                            // locked.
                            try {
                                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                            } catch (RuntimeException ignore) {
                                // ignore
                            }
                            mSurface.unlockCanvasAndPost(canvas);
                        }
                    }
                    bitmap.recycle();
                } else {
                    LogDebug.e(TAG, "guardedRun() error! (BitmapFactory.decodeFile(" +
                                                            url + ") == null || isRecycled())");
                    // A decode failure is reported and the loop carries on with the next tick's
                    // path.
                    if(mListener != null) {
                        mListener.onPicturesStateChanged(PicturesBaseSurface.this,
                                                            PICTURES_STATE_ERROR,
                                                            PICTURES_ERROR_CODE_DECODE_ERROR);
                    }
                }

                // Recorded even when decoding failed, so the same failing path is not decoded and
                // reported again on the next tick.
                lastUrl = url;
            }
        }

        public void release() {
            synchronized (mThreadLock) {
                // Sets the exit flag, wakes the loop, then waits under the same lock until run()
                // sets mExited. An interrupt during the wait is remembered and restored afterwards
                // instead of cutting the wait short.
                mShouldExit = true;
                mThreadLock.notifyAll();
                boolean interrupted = false;
                while(!mExited) {
                    try {
                        mThreadLock.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if(interrupted) {
                    Thread.currentThread().interrupt();
                }
            }

            // The thread's Surface wrapper is released only after the thread has exited, so it is
            // not in use by the loop.
            if(mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        }

        @Override
        public void run() {
            try {
                // 1000 / mFrameRate is integer division: 25 fps gives 40 and 30 fps gives 33.
                // mFrameRate is positive because the thread starts only after startDecodeThread()
                // checked it.
                mDecodeBaseTimer = new BaseTimer();
                mDecodeBaseTimer.schedule(new BaseTimerTask() {
                        public void run(){
                            synchronized (mThreadLock) {
                                mRequestDecode = true;
                                mThreadLock.notifyAll();
                            }
                        }
                    }, 0, 1000 / mFrameRate);
                guardedRun();
            } catch (InterruptedException e) {
                if(mDecodeBaseTimer != null) {
                    mDecodeBaseTimer.release();
                    mDecodeBaseTimer = null;
                }
            } finally {
                // Runs on every exit path, so the timer stops posting requests; then mExited is
                // set and any release() waiting on mThreadLock is woken.
                if(mDecodeBaseTimer != null) {
                    mDecodeBaseTimer.release();
                    mDecodeBaseTimer = null;
                }

                synchronized (mThreadLock) {
                    mExited = true;
                    mThreadLock.notifyAll();
                }
            }
        }

        /**
         * A non-null texture is wrapped in a new Surface, and null releases the current wrapper.
         * Both happen under mSurfaceLock, so the decode loop never draws into a Surface being
         * released.
         */
        public void setSurface(SurfaceTexture surfaceTexture) {
            synchronized (mSurfaceLock) {
                if(surfaceTexture != null) {
                    mSurface = new Surface(surfaceTexture);
                } else {
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                }
            }
        }

        @Override
        public void start() {
            // Cleared before the thread starts, so a release() that follows at once waits for
            // run() to finish.
            mExited = false;
            super.start();
        }
    }

    /**
     * PicturesBaseSurfaceListener
     */
    public interface PicturesBaseSurfaceListener{
        /**
         * 状态回调，下列状态之一：</br>
         * -0 = eof，PicturesBaseSurfaceListener不再执行。</br>
         * -1 = 出错。</br>
         * 在PICTURES_STATE_EOF状态时，errorCode为PICTURES_ERROR_CODE_OK，</br>
         * 表示图片列表全部播放完毕；在PICTURES_STATE_ERROR状态时，</br>
         * errorCode表示所出现的错误。</br>
         * @param picturesBaseSurface 本对象。
         * @param state 上述状态之一。
         * @param errorCode PICTURES_ERROR_CODE。</br>
         *              -PICTURES_ERROR_CODE_OK = 表示图片列表全部播放完毕。</br>
         *              -PICTURES_ERROR_CODE_DECODE_ERROR = 图片解码出错。</br>
         */
        void onPicturesStateChanged(PicturesBaseSurface picturesBaseSurface, int state, int errorCode);
    }
}
