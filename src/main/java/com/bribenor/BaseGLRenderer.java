/*
 * Runs an OpenGL render thread that draws into a live target, a local target and any number of
 * screen targets; the live and local targets can take the input surface of a hardware encoder.
 * When the frame rate is non-zero, a BaseTimer fires drawBaseSurfaces at that rate, and each tick
 * queues work onto the GL thread. There, a counter that wraps at the timer rate decides which
 * RunOnDraw callbacks and which targets are due, using rates that getFrameRate rounds to values
 * dividing 30. Methods that change the lists or encoders directly must be called on the GL work
 * thread and return -1 otherwise, while draw, screenshot and setter methods queue their work, some
 * of them waiting for it. init must succeed first, since it starts the thread and creates the live
 * and local targets, and release tears everything down on that thread in a fixed order.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.hw.filter.HWEncode;
import com.interf.video_cap_interf;
import com.nativecore.utils.LogDebug;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.nio.IntBuffer;
import java.util.ArrayList;

/*
 * OpenGL 渲染线程
 * 可打开硬件编码进行编码，同时可渲染屏幕预览 Surface
 */

public class BaseGLRenderer extends BaseGLThread {
    private final static String TAG = "BaseRender.BaseGLRenderer";

    /**
     * Error code passed to CaptureListener.onError when drawing the source into the capture
     * framebuffer fails in captureSourceBaseSurface.
     */
    public final static int ERROR_DRAW_SURFACE = -1;
    /**
     * Error code passed to video_cap_interf.onErr when openLiveEncode or resumeLiveEncode cannot
     * open the live encoder.
     */
    public final static int ERROR_OPEN_ENCODE = -2;

    /** 默认为 30 帧率 */
    public final static int FRAME_RATE_30 = 30;
    /**
     * The five supported rates all divide 30, so with the timer at 30 each quantised rate maps to
     * a whole tick divisor: 1, 2, 3, 5 or 6.
     */
    public final static int FRAME_RATE_15 = 15;
    public final static int FRAME_RATE_10 = 10;
    public final static int FRAME_RATE_6 = 6;
    public final static int FRAME_RATE_5 = 5;

    /**
     * Message ids tag queued work: 100 for single-target draws, 101 for timer ticks and 102 for
     * forced draws that ignore the per-target schedule. Only 101 advances the tick counter.
     */
    private final static int MSG_ID_DRAW_SURFACE = 100;
    public final static int MSG_ID_FORCE_DRAW_SURFACES = 102;
    private final static int MSG_ID_TIMER_DRAW_SURFACES = 101;

    /**
     * Per-tick callbacks, read and changed only on the GL thread. addRunOnDraw keeps one entry per
     * instance, compared by identity.
     */
    private final ArrayList<RunOnDraw> mRunOnDrawList = new ArrayList<RunOnDraw>();

    private BaseGLThread.BaseGLThreadListener mListener;
    /**
     * Created in init on the GL thread and released in release. In between, the EGL target object
     * stays while the encoder surface or texture behind it is swapped through setSurface.
     */
    private EGLSurfaceBaseSurface mLocalBaseSurface, mLiveBaseSurface;
    /**
     * mFrameRate is the timer rate, either 30 with autoDrawing or 0. mTimerCounter counts timer
     * ticks from 0 up to mFrameRate - 1 before wrapping.
     */
    private int mTimerCounter, mFrameRate;
    private BaseTimer mBaseTimer;

    /**
     * Screen targets created by newScreenSurface. Callers hold them as opaque Objects, and the
     * methods check membership here before casting.
     */
    private ArrayList<ScreenSurface> mScreenSurfaces = new ArrayList<ScreenSurface>();

    /**
     * Set by openLiveEncode and cleared by closeLiveEncode. pauseLiveEncode leaves it true so that
     * resumeLiveEncode knows to reopen the encoder with the stored bitrate, rate, key interval and
     * type.
     */
    private boolean mLiving;
    private int mLiveFrameRate, mLiveBitrate, mLiveKeyVal, mLiveEncoderType;
    /**
     * Local rate used by the timer. It stays 0 when openLocalEncode runs without autoDrawing, so
     * the local target is then drawn only by drawLocalBaseSurface or by forced draws.
     */
    private int mLocalFrameRate;
    private video_cap_interf mLiveListener, mLocalListener;
    /**
     * Each encoder is created on open and set to null once released, so null means closed.
     */
    private HWEncode mLiveEncoder, mLocalEncoder;

    /**
     * Pairs a screen EGL target with its own refresh rate, its listener and a flag that limits
     * onScreenSurfaceDrawnFirst to once per EGL context.
     */
    private class ScreenSurface {
        EGLSurfaceBaseSurface mBaseSurface;
        int mFrameRate;
        ScreenSurfaceListener mListener;
        boolean mBaseSurfaceDrawn;

        /**
         * Expects an already quantised rate; newScreenSurface passes it through getFrameRate.
         */
        ScreenSurface(int frameRate, ScreenSurfaceListener listener) {
            mBaseSurface = newEGLSurfaceBaseSurface(false);
            mFrameRate = frameRate;
            mListener = listener;
            mBaseSurfaceDrawn = false;
        }

        /**
         * Frees the EGL target and clears the fields. The callers remove the handle from
         * mScreenSurfaces before calling this.
         */
        void release() {
            if (mBaseSurface != null) {
                releaseEGLSurfaceBaseSurface(mBaseSurface);
                mBaseSurface = null;
            }
            mFrameRate = 0;
            mListener = null;
            mBaseSurfaceDrawn = false;
        }
    }

    /**
     * Called on the GL thread. Created fires when a non-null Surface is set, changed fires on
     * every size update, and drawn-first fires after the first successful draw following creation
     * or an EGL context destroy.
     */
    public interface ScreenSurfaceListener {
        void onScreenSurfaceCreated();
        void onScreenSurfaceChanged(int width, int height);
        void onScreenSurfaceDrawnFirst();
    }

    /**
     * Rounds down to the nearest supported rate so the timer divisor stays whole. For example, 60
     * gives 30, 25 gives 15, 12 gives 10, 7 gives 6, 3 gives 5, and 0 or any negative value gives
     * 0, which turns off timed drawing for that target.
     */
    public static int getFrameRate(int frameRate) {
        if (frameRate >= FRAME_RATE_30)
            return FRAME_RATE_30;
        else if (frameRate >= FRAME_RATE_15)
            return FRAME_RATE_15;
        else if (frameRate >= FRAME_RATE_10)
            return FRAME_RATE_10;
        else if (frameRate >= FRAME_RATE_6)
            return FRAME_RATE_6;
        else if (frameRate > 0)
            return FRAME_RATE_5;
        else
            return 0;
    }

    /**
     * Replaces any running timer; with mFrameRate 0 it only stops the old one. It is called only
     * from work running on the GL thread (init and resetTimer). The period is 1000 / mFrameRate
     * milliseconds in integer division, so 30 fps ticks every 33 ms.
     */
    private void createTimer() {
        if (mBaseTimer != null) {
            mBaseTimer.release();
            mBaseTimer = null;
        }

        if (mFrameRate > 0) {
            // Restarting the counter at 0 makes every scheduled target due on the first tick,
            // since 0 modulo any divisor is 0.
            mTimerCounter = 0;
            mBaseTimer = new BaseTimer();
            mBaseTimer.schedule(new BaseTimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread and only queues a draw. The pts is wall-clock
                    // milliseconds scaled to nanoseconds, so 1500 ms becomes 1,500,000,000 ns.
                    drawBaseSurfaces(MSG_ID_TIMER_DRAW_SURFACES, System.currentTimeMillis() * 1000000);
                }
            }, 0, 1000 / mFrameRate);
        }
    }

    /**
     * Marks the target wanted and draws it only if it is ready, setting the pts first. It returns
     * 2 when the target is not ready; callers treat that as no error, because they react only to
     * -1 (live and local) or test for 0 (screen).
     */
    private int drawEGLSurfaceBaseSurface(EGLSurfaceBaseSurface baseSurface, long ptsNanosec) {
        baseSurface.setWantDrawSufrace(true);
        if (baseSurface.isReadyToDrawSurface()) {
            baseSurface.setPts(ptsNanosec);
            return baseSurface.drawSurface(getRenderingTimestamp());
        } else
            return 2;
    }

    /**
     * Points the live target at an external SurfaceTexture and sets the live timer rate. The live
     * target can then be drawn on schedule without an encoder.
     */
    private void applyLiveSurfaceTexture(SurfaceTexture surfaceTexture, int width, int height, int frameRate) {
        setLiveSurface(surfaceTexture, width, height);
        mLiveFrameRate = getFrameRate(frameRate);
    }

    private void applyScreenSurface(Object screenSurface, Object newSurface) {
        // contains uses equals, which ScreenSurface does not override, so only handles returned by
        // newScreenSurface and not yet released pass, and the cast below is then sound.
        // onScreenSurfaceCreated fires only for a non-null surface, so detaching with null is
        // silent.
        if (mScreenSurfaces.contains(screenSurface)) {
            ScreenSurface screen = (ScreenSurface)screenSurface;
            screen.mBaseSurface.setSurface(newSurface);
            if (newSurface != null && screen.mListener != null)
                screen.mListener.onScreenSurfaceCreated();
        }
    }

    /**
     * The rate is quantised so that it divides the timer rate; unknown handles are ignored.
     */
    private void applyScreenSurfaceFrameRate(Object screenSurface, int frameRate) {
        if (mScreenSurfaces.contains(screenSurface))
            ((ScreenSurface)screenSurface).mFrameRate = getFrameRate(frameRate);
    }

    /**
     * Unlike applyScreenSurface, this fires the changed callback for any size, including zero.
     */
    private void applyScreenSurfaceSize(Object screenSurface, int width, int height) {
        if (mScreenSurfaces.contains(screenSurface)) {
            ScreenSurface screen = (ScreenSurface)screenSurface;
            screen.mBaseSurface.setSurfaceSize(width, height);
            if (screen.mListener != null)
                screen.mListener.onScreenSurfaceChanged(width, height);
        }
    }

    /**
     * Fails if an encoder is already open, so resumeLiveEncode cannot replace a running one. If
     * init fails, the half-built encoder is released and mLiveEncoder goes back to null. On
     * success, the encoder's input surface becomes the live target at the given size.
     */
    private int openLiveEncodeInternal(video_cap_interf listener, int width, int height, int bitrate, int frameRate, int keyFrameInterval, int type) {
        if (mLiveEncoder != null) {
            LogDebug.e(TAG, "openLiveEncodeInternal() error! (mLiveEncoder != null)");
            return -1;
        }

        mLiveEncoder = new HWEncode();
        int ret = mLiveEncoder.init(listener, width, height, bitrate, frameRate, keyFrameInterval, type);
        if (ret < 0) {
            LogDebug.e(TAG, "openLiveEncodeInternal() error! mLiveEncoder.init() = " + ret);
            mLiveEncoder.release();
            mLiveEncoder = null;
            return -1;
        }

        setLiveSurface(mLiveEncoder.getSurface(), width, height);
        return 0;
    }

    /**
     * The size is applied only with a non-null surface, so detaching with null never calls
     * setSurfaceSize.
     */
    private void setLiveSurface(Object surface, int width, int height) {
        mLiveBaseSurface.setSurface(surface);
        if (surface != null)
            mLiveBaseSurface.setSurfaceSize(width, height);
    }

    private void setLocalSurface(Object surface, int width, int height) {
        mLocalBaseSurface.setSurface(surface);
        if (surface != null)
            mLocalBaseSurface.setSurfaceSize(width, height);
    }

    /**
     * Detaches the live target before releasing the encoder. mLiving and the stored settings are
     * left untouched, which pauseLiveEncode and resumeLiveEncode rely on.
     */
    private void closeLiveEncodeInternal() {
        if (mLiveEncoder != null) {
            setLiveSurface(null, 0, 0);
            mLiveEncoder.release();
            mLiveEncoder = null;
        }
    }

    /**
     * Passed to every drawSurface call here. It is public and non-final, so a subclass can
     * override it to return a value other than -1.
     */
    public long getRenderingTimestamp() {
        return -1;
    }

    /**
     * 添加 OnDraw，同一监听者只添加一次，如果添加成功返回 0，如果该监听者已添加返回 1，
     * 该操作立即生效。
     * @param runOnDraw
     *      监听者。
     * @return
     *      int - 添加是否成功。
     *      <br>&nbsp;0 添加成功
     *      <br>&nbsp;1 已经在 OnDraw 列表中，无需重复添加
     *      <br>&lt;0 添加失败
     *      <br>&nbsp;-1 操作失败，当前不在 OpenGL 渲染线程中
     *      <br>&nbsp;-2 操作失败，OnDraw 参数为 null
     */
    public int addRunOnDraw(RunOnDraw runOnDraw) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "addRunOnDraw() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        // The scan compares identity, so the same instance gets 1 while a distinct but equal one
        // is added. A null argument passes the scan, because the list never holds null, and is
        // rejected below with -2.
        for (RunOnDraw r : mRunOnDrawList) {
            if (r == runOnDraw)
                return 1;
        }

        // ArrayList.add always returns true, so -2 here means the argument was null.
        if (runOnDraw == null || !mRunOnDrawList.add(runOnDraw)) {
            LogDebug.e(TAG, "addRunOnDraw() error! (runOnDraw == null || !mRunOnDrawList.add(runOnDraw))");
            return -2;
        }
        return 0;
    }

    /**
     * 截取 SourceBaseSurface，该操作立即执行。
     * @param sourceBaseSurface
     *      要截取的 BaseSurface，不允许为 null。
     *      <br>该 sourceBaseSurface 的工作线程必须为当前的 GL 线程，
     *      否则无法执行该操作。
     * @param angle
     *      截取的角度，取值可以是： 0、90、180、270。
     * @param captureWidth
     *      截取的后图片的宽度。
     * @param captureHeight
     *      截取的后图片的高度。
     * @param captureListener
     *      BaseRender.CaptureListener 对象。<br>
     *      要截取的图片会通过 captureListener.onCaptured() 提供给调用者,<br>
     *      如果 captureListener.onCaptured() 返回 true，截取的图片将会被回收。
     *      如果 captured 返回 false，截取的图片没有被回收，由调用者自行回收图片。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     *      <br>&nbsp;-1 当前不在 OpenGL 渲染线程中或参数无效
     */
    public int captureSourceBaseSurface(final SourceBaseSurface sourceBaseSurface, final int angle, final int captureWidth, final int captureHeight, final CaptureListener captureListener) {
        // Runs synchronously on the calling thread, so both the caller and the source target must
        // belong to this GL thread.
        if (Thread.currentThread() != getWorkThread() || sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != getWorkThread()) {
            LogDebug.e(TAG, "captureSourceBaseSurface() error! (Thread.currentThread() != getWorkThread() || sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != getWorkThread())");
            return -1;
        }

        if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
            LogDebug.e(TAG, "captureSourceBaseSurface() error! (captureAngle != BaseRender.ANGLE_0 && captureAngle != BaseRender.ANGLE_90 && captureAngle != BaseRender.ANGLE_180 && captureAngle != BaseRender.ANGLE_270)");
            return -1;
        }

        if (captureWidth <= 0 || captureHeight <= 0 || captureListener == null) {
            LogDebug.e(TAG, "captureSourceBaseSurface() error! (captureWidth <= 0 || captureHeight <= 0 || captueListener == null)");
            return -1;
        }

        // Draws the source into a temporary framebuffer of the requested size, rotated by angle in
        // CLIP mode, then reads it back. Failures after this point go to captureListener.onError
        // (ERROR_DRAW_SURFACE for the draw, -2 for the read), and the method still returns 0.
        FramebufferBaseSurface captureBaseSurface = new FramebufferBaseSurface();
        int ret = captureBaseSurface.init(null, captureWidth, captureHeight);
        captureBaseSurface.setBackgroundColor(0, 0, 0, 0);
        if ((ret = captureBaseSurface.drawSurfaceOfSource(sourceBaseSurface, null, true, angle, BaseRender.DisplayMode.CLIP, 0, 0, captureWidth, captureHeight, getRenderingTimestamp())) != 0)
            captureListener.onError(ERROR_DRAW_SURFACE);
        else {
            // One int per pixel matches ARGB_8888's four bytes per pixel. For example, 640 x 360
            // needs 230,400 ints, or 921,600 bytes, which copyPixelsFromBuffer copies as they are.
            IntBuffer intBuffer = IntBuffer.allocate(captureWidth * captureHeight);
            if ((ret = captureBaseSurface.readPixels(0, 0, captureWidth, captureHeight, intBuffer)) < 0)
                captureListener.onError(-2);
            else {
                Bitmap capturedBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                capturedBitmap.copyPixelsFromBuffer(intBuffer);

                // The listener decides who owns the Bitmap: true lets this method recycle it,
                // false hands it over to the listener.
                if (captureListener.onCaptured(capturedBitmap))
                    capturedBitmap.recycle();
            }
        }

        // Runs on every path once the framebuffer exists, including the error paths.
        captureBaseSurface.release();
        return 0;
    }

    /**
     * 关闭直播编码，操作立即生效。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     *      <br>&nbsp;-1 当前不在 OpenGL 渲染线程中
     */
    public int closeLiveEncode() {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "closeLiveEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        // Clears mLiving and the live rate before closing, so the timer stops scheduling the live
        // target and resumeLiveEncode will not reopen it. Returns 0 even when no encoder was open.
        mLiving = false;
        mLiveFrameRate = 0;
        mLiveListener = null;
        closeLiveEncodeInternal();
        return 0;
    }

    /**
     * 关闭本地编码，操作立即生效。
     * @return
     *      int - 用于操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     *      <br>&nbsp;-1 当前不在 OpenGL 渲染线程中，或本地编码未打开
     */
    public int closeLocalEncode() {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "closeLocalEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        // Unlike closeLiveEncode, closing with no open encoder returns -1; release calls this
        // whether or not a local encoder exists.
        if (mLocalEncoder == null) {
            LogDebug.w(TAG, "closeLocalEncode() error! (mLocalEncoder == null)");
            return -1;
        }

        // Same order as the live close: clear the rate and listener, detach the target, then
        // release the encoder.
        mLocalFrameRate = 0;
        mLocalListener = null;
        setLocalSurface(null, 0, 0);
        mLocalEncoder.release();
        mLocalEncoder = null;
        return 0;
    }

    /**
     * 渲染所有的 BaseSurface，将该操作加入到队列中。
     * @param msgID
     *      只能是 MSG_ID_TIMER_DRAW_SURFACES
     *      <br>和 MSG_ID_FORCE_DRAW_SURFACES
     * @param ptsNanosec
     *      渲染纹理对应的时间戳，单位是纳秒。 <br>
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int drawBaseSurfaces(final int msgID, final long ptsNanosec) {
        // Checks only that the thread exists, so any thread may call this, including the timer's.
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "drawBaseSurfaces() error! (getWorkThread() == null)");
            return -1;
        }

        AsyncQueueClearEvent(msgID, new Runnable() {
            @Override
            public void run() {
                // RunOnDraw callbacks run first in each queued tick, before any target is marked
                // or drawn.
                for (RunOnDraw r : mRunOnDrawList) {
                    if (r.frameRate() > 0) {
                        // With mFrameRate at 30 and a callback rate of 6, the divisor is 5, so the
                        // callback runs on ticks 0, 5, 10, 15, 20 and 25. If the timer is off,
                        // mFrameRate is 0 and callbacks are skipped.
                        if (mFrameRate > 0 && mTimerCounter % (mFrameRate / getFrameRate(r.frameRate())) == 0)
                            r.runOnDraw();
                    }
                }

                // Every target due this tick is marked wanted before any is drawn, and the draw
                // pass below repeats the same due test. A forced message marks all targets
                // regardless of rate. Example: with the timer at 30 and a live rate of 15, the
                // divisor is 2, so live is due on even ticks 0, 2, … 28.
                if (msgID == MSG_ID_FORCE_DRAW_SURFACES || (mLiveFrameRate > 0 && mTimerCounter % (mFrameRate / mLiveFrameRate) == 0))
                    mLiveBaseSurface.setWantDrawSufrace(true);
                if (msgID == MSG_ID_FORCE_DRAW_SURFACES || (mLocalFrameRate > 0 && mTimerCounter % (mFrameRate / mLocalFrameRate) == 0))
                    mLocalBaseSurface.setWantDrawSufrace(true);
                for (ScreenSurface screenSurface : mScreenSurfaces) {
                    if(msgID == MSG_ID_FORCE_DRAW_SURFACES || (screenSurface.mFrameRate > 0 && mTimerCounter % (mFrameRate / screenSurface.mFrameRate) == 0))
                        screenSurface.mBaseSurface.setWantDrawSufrace(true);
                }

                // Live and local draws set the pts first, and only a result of -1 is passed on to
                // the encoder listener.
                if (msgID == MSG_ID_FORCE_DRAW_SURFACES || (mLiveFrameRate > 0 && mTimerCounter % (mFrameRate / mLiveFrameRate) == 0)) {
                    if (mLiveBaseSurface.isReadyToDrawSurface()) {
                        mLiveBaseSurface.setPts(ptsNanosec);
                        if (mLiveBaseSurface.drawSurface(getRenderingTimestamp()) == -1 && mLiveListener != null)
                            mLiveListener.onErr(-1);
                    }
                }
                if (msgID == MSG_ID_FORCE_DRAW_SURFACES || (mLocalFrameRate > 0 && mTimerCounter % (mFrameRate / mLocalFrameRate) == 0)) {
                    if (mLocalBaseSurface.isReadyToDrawSurface()) {
                        mLocalBaseSurface.setPts(ptsNanosec);
                        if (mLocalBaseSurface.drawSurface(getRenderingTimestamp()) == -1 && mLocalListener != null)
                            mLocalListener.onErr(-1);
                    }
                }
                // The && chain short-circuits: drawSurface is called only when the screen is due
                // and ready, and the first-draw flag is tested only after a draw returned 0.
                // Screen targets get no pts.
                for (ScreenSurface screenSurface : mScreenSurfaces) {
                    if ((msgID == MSG_ID_FORCE_DRAW_SURFACES || (screenSurface.mFrameRate > 0 && mTimerCounter % (mFrameRate / screenSurface.mFrameRate) == 0)) &&
                            screenSurface.mBaseSurface.isReadyToDrawSurface() &&
                            screenSurface.mBaseSurface.drawSurface(getRenderingTimestamp()) == 0 &&
                            !screenSurface.mBaseSurfaceDrawn) {
                        screenSurface.mBaseSurfaceDrawn = true;
                        if (screenSurface.mListener != null)
                            screenSurface.mListener.onScreenSurfaceDrawnFirst();
                    }
                }

                // Only timer ticks advance the counter, so forced draws do not shift the schedule.
                // Wrapping at mFrameRate (0 to 29 at 30 fps) keeps every target in step, because
                // each quantised rate divides 30.
                if (msgID == MSG_ID_TIMER_DRAW_SURFACES) {
                    if (++mTimerCounter >= mFrameRate)
                        mTimerCounter = 0;
                }
            }
        });

        return 0;
    }

    /**
     * 渲染 LiveBaseSurface，将该操作加入到队列中。
     * @param ptsNanosec
     *      渲染纹理对应的时间戳， 单位是纳秒。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int drawLiveBaseSurface(final long ptsNanosec) {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "drawLiveBaseSurface() error! (getWorkThread() == null)");
            return -1;
        }

        // Queued under MSG_ID_DRAW_SURFACE like the other single-target draws. Only a draw result
        // of -1 is reported to the live listener.
        AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
            @Override
            public void run() {
                if (drawEGLSurfaceBaseSurface(mLiveBaseSurface, ptsNanosec) == -1 && mLiveListener != null)
                    mLiveListener.onErr(-1);
            }
        });
        return 0;
    }

    /**
     * 渲染本地编码的 LocalBaseSurface，将该操作加入到队列中。
     * @param ptsNanosec
     *      渲染纹理对应的时间戳， 单位是纳秒。
     * @param sync
     *      是否需要同步。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int drawLocalBaseSurface(final long ptsNanosec, boolean sync) {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "drawLocalBaseSurface() error! (getWorkThread() == null)");
            return -1;
        }

        // With sync, the caller waits in SyncQueueEvent until the draw has run; otherwise the call
        // returns at once, as drawLiveBaseSurface does.
        if (sync) {
            SyncQueueEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
                @Override
                public void run() {
                    if (drawEGLSurfaceBaseSurface(mLocalBaseSurface, ptsNanosec) == -1 && mLocalListener != null)
                        mLocalListener.onErr(-1);
                }
            });
        } else {
            AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
                @Override
                public void run() {
                    if (drawEGLSurfaceBaseSurface(mLocalBaseSurface, ptsNanosec) == -1 && mLocalListener != null)
                        mLocalListener.onErr(-1);
                }
            });
        }

        return 0;
    }

    /**
     * 渲染 ScreenBaseSurface, 将该操作加入到队列中，
     * 首次渲染成功时回调 onScreenSurfaceDrawnFirst()。
     * @param screenSurface
     *      要渲染的 ScreenSurface，由 newScreenSurface 获得。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int drawScreenBaseSurface(final Object screenSurface) {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "drawScreenBaseSurface() error! (getWorkThread() == null)");
            return -1;
        }

        AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
            @Override
            public void run() {
                // Membership is checked when the task runs on the GL thread, so a handle released
                // after queuing is ignored. The draw uses pts 0, and onScreenSurfaceDrawnFirst
                // fires on the first result of 0 since creation or the last EGL context destroy.
                if (mScreenSurfaces.contains(screenSurface)) {
                    ScreenSurface screen = (ScreenSurface)screenSurface;

                    if (drawEGLSurfaceBaseSurface(screen.mBaseSurface, 0) == 0 && !screen.mBaseSurfaceDrawn) {
                        screen.mBaseSurfaceDrawn = true;
                        if (screen.mListener != null)
                            screen.mListener.onScreenSurfaceDrawnFirst();
                    }
                }
            }
        });

        return 0;
    }

    /**
     * 用背景色渲染 ScreenSurface，该操作加入到队列中。
     * @param screenSurface
     *      要渲染的 ScreenSurface，由 newScreenSurface 获得
     * @return
     *      int - 操作是否正常。 <br>
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int drawScreenBaseSurfaceWithBackgroundColor(final Object screenSurface) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "drawScreenBaseSurfaceWithBackgroundColor() error! (getWorkThread() == null)");
            return -1;
        }

        AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
            @Override
            public void run() {
                // Draws only the background colour, with no readiness check and no first-draw
                // callback.
                if(mScreenSurfaces.contains(screenSurface)) {
                    ScreenSurface screen = (ScreenSurface)screenSurface;
                    screen.mBaseSurface.drawSurfaceWithBackgroundColor();
                }
            }
        });

        return 0;
    }

    /**
     * 获取 LiveBaseSurface，操作立即生效。
     * @return 返回 LiveBaseSurface 对象，
     *      如果当前不在 GL 工作线程中则返回 null。
     */
    public BaseSurface getLiveBaseSurface() {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "getLiveBaseSurface() error! (Thread.currentThread() != getWorkThread())");
            return null;
        }

        // Returns the field itself, so the caller gets the same object the timer draws and should
        // use it only on the GL thread.
        return mLiveBaseSurface;
    }

    /**
     * 获取 LocalBaseSurface，操作立即生效。
     * @return 返回 LocalBaseSurface 对象，
     *      如果当前不在 GL 工作线程中则返回 null。
     */
    public BaseSurface getLocalBaseSurface() {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "getLocalBaseSurface() error! (Thread.currentThread() != getWorkThread())");
            return null;
        }

        return mLocalBaseSurface;
    }

    /**
     * 获取 ScreenBaseSurface，操作立即生效。
     * @param screenSurface
     *      要获取的 ScreenBaseSurface，由 newScreenSurface 获得。
     * @return
     *      返回 ScreenBaseSurface 对象，<br>
     *      如果失败则返回 null。
     */
    public BaseSurface getScreenBaseSurface(Object screenSurface) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "getScreenBaseSurface() error! (Thread.currentThread() != getWorkThread())");
            return null;
        }

        if (!mScreenSurfaces.contains(screenSurface)) {
            LogDebug.e(TAG, "getScreenBaseSurface() error! (!mScreenSurfaces.contains(screen))");
            return null;
        }

        return ((ScreenSurface)screenSurface).mBaseSurface;
    }

    /**
     * 截取 Screen Surface，将该操作加入到队列中。
     * @param screenSurface
     *      要截图的 ScreenSurface，由 newScreenSurface() 获取。
     * @param angle
     *      截取的角度，取值可以是： 0、 90、 180、 270。
     * @param screenshotWidth
     *      截取的后图片的宽度。
     * @param screenshotHeight
     *      截取的后图片的高度。
     * @param captureListener
     *      BaseRender.CaptureListener 对象。<br>
     *      要截取的图片会通过 captureListener.onCaptured() 提供给调用者,<br>
     *      如果 captureListener.onCaptured() 返回 true，截取的图片将会被回收。
     *      如果 captured 返回 false，截取的图片没有被回收，由调用者自行回收图片。<br>
     *      如果有错误会通过 captureListener.onError() 告知用户，错误码为 -1 到 -6。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int getScreenshot(final Object screenSurface, final int angle, final int screenshotWidth, final int screenshotHeight, final CaptureListener captureListener) {
        // Only the arguments are checked here. The handle, readiness and size are checked later on
        // the GL thread and reported through onError, while this call returns 0.
        if (getWorkThread() == null || screenshotWidth <= 0 || screenshotHeight <= 0 || captureListener == null) {
            LogDebug.e(TAG, "getScreenshot() error! (getWorkThread() == null || screenshotWidth <= 0 || screenshotHeight <= 0 || captureListener == null)");
            return -1;
        }

        if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
            LogDebug.e(TAG, "getScreenshot() error! (angle != BaseRender.ANGLE_0 && angle != BaseRender.ANGLE_90 && angle != BaseRender.ANGLE_180 && angle != BaseRender.ANGLE_270)");
            return -1;
        }

        // queueEvent returns before the work runs, so the Bitmap or any error code arrives later
        // on the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                int ret;
                // Holds the two temporary framebuffers so that the cleanup loop at the end frees
                // whichever ones were created, whatever branch was taken.
                FramebufferBaseSurface[] baseSurfaces = new FramebufferBaseSurface[2];

                if (!mScreenSurfaces.contains(screenSurface))
                    captureListener.onError(-1);
                else {
                    ScreenSurface screen = (ScreenSurface)screenSurface;
                    // Error codes follow the steps: -1 unknown handle, -2 not ready, -3 no size,
                    // -4 copying the screen failed, -5 rotating or scaling failed, -6 read-back
                    // failed.
                    if (!screen.mBaseSurface.isReadyToDrawSurface())
                        captureListener.onError(-2);
                    else {
                        int width = screen.mBaseSurface.getSurfaceWidth();
                        int height = screen.mBaseSurface.getSurfaceHeight();
                        if (width <= 0 || height <= 0)
                            captureListener.onError(-3);
                        else {
                            // The first stage copies the screen at its own size. The override
                            // makes getTextureMatrix return the identity matrix for this
                            // framebuffer.
                            baseSurfaces[0] = new FramebufferBaseSurface() {
                                @Override
                                public int getTextureMatrix(float[] textureMatrix) {
                                    Matrix.setIdentityM(textureMatrix, 0);
                                    return 0;
                                }
                            };
                            baseSurfaces[0].init(null, width, height);
                            if ((ret = screen.mBaseSurface.drawSurfaceOnTarget(baseSurfaces[0], getRenderingTimestamp())) != 0)
                                captureListener.onError(-4);
                            else {
                                // The second stage draws that copy into the requested size with
                                // the requested angle in CLIP mode, for example a 1080 x 1920
                                // screen into a 270 x 480 shot.
                                baseSurfaces[1] = new FramebufferBaseSurface();
                                baseSurfaces[1].init(null, screenshotWidth, screenshotHeight);
                                if ((ret = baseSurfaces[1].drawSurfaceOfSource(baseSurfaces[0], null, false, angle, BaseRender.DisplayMode.CLIP, 0, 0, baseSurfaces[1].getSurfaceWidth(), baseSurfaces[1].getSurfaceHeight(), getRenderingTimestamp())) != 0)
                                    captureListener.onError(-5);
                                else {
                                    IntBuffer intBuffer = IntBuffer.allocate(screenshotWidth * screenshotHeight);
                                    if ((ret = baseSurfaces[1].readPixels(0, 0, screenshotWidth, screenshotHeight, intBuffer)) < 0)
                                        captureListener.onError(-6);
                                    else {
                                        Bitmap capturedBitmap = Bitmap.createBitmap(screenshotWidth, screenshotHeight, Bitmap.Config.ARGB_8888);
                                        capturedBitmap.copyPixelsFromBuffer(intBuffer);

                                        // Same ownership rule as captureSourceBaseSurface: true
                                        // lets this code recycle the Bitmap, false leaves it to
                                        // the listener.
                                        if (captureListener.onCaptured(capturedBitmap))
                                            capturedBitmap.recycle();
                                    }
                                }
                            }
                        }
                    }
                }

                for (int i = 0; i < baseSurfaces.length; ++i) {
                    if (baseSurfaces[i] != null) {
                        baseSurfaces[i].release();
                        baseSurfaces[i] = null;
                    }
                }
            }
        });

        return 0;
    }

    /**
     * 初始化 BaseRender，并启用定时绘图。
     * @param openGLv3
     *      是否使用 OpenGL v3。
     * @param listener
     *      BaseGLThreadListener 对象。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int init(boolean openGLv3, BaseGLThreadListener listener) {
        // Same as the four-argument form with no EGL proxy factory and autoDrawing on, so a 30 fps
        // timer starts.
        return init(openGLv3, listener, null);
    }

    /**
     * 创建一个新的 ScreenSurface，操作立即生效，必须在 GL 工作线程中调用。
     * @param preferedFrameRate
     *      屏幕刷新的帧率，不支持小于 5 的帧率。
     * @param listener
     *      BaseRender.ScreenSurfaceListener 对象。
     * @return
     *      返回 ScreenSurface 对象，<br>
     *      如果失败则返回 null。
     */
    public Object newScreenSurface(int preferedFrameRate, ScreenSurfaceListener listener) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "newScreenSurface() error! (Thread.currentThread() != getWorkThread())");
            return null;
        }

        // The rate is quantised before it is stored. A Surface and a size are attached later
        // through setScreenSurface and setScreenSurfaceSize.
        ScreenSurface screenSurface = new ScreenSurface(getFrameRate(preferedFrameRate), listener);
        mScreenSurfaces.add(screenSurface);

        return screenSurface;
    }

    /**
     * 在 GL 线程中同步执行父类的 onCreateEglContext()。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    @Override
    public int onCreateEglContext() {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "onCreateEglContext() error! (getWorkThread() == null)");
            return -1;
        }

        // A one-element array carries the result out of the runnable. SyncQueueEvent waits, so
        // result[0] is set before it is read.
        final int[] result = new int[1];
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                result[0] = BaseGLRenderer.super.onCreateEglContext();
            }
        });

        return result[0];
    }

    /**
     * 在 GL 线程中同步执行父类的 onDestroyEglContext()，
     * 并重置所有 ScreenSurface 的首次渲染标志。
     */
    @Override
    public void onDestroyEglContext() {
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                BaseGLRenderer.super.onDestroyEglContext();

                // Clearing the flags lets each screen report onScreenSurfaceDrawnFirst again after
                // the context is rebuilt.
                for (ScreenSurface screen : mScreenSurfaces)
                    screen.mBaseSurfaceDrawn = false;
            }
        });
    }

    /**
     * 打开直播编码，操作立即生效。
     * @param listener
     *      video_cap_interf 视频编码监听者。
     * @param width
     *      编码图像宽度。
     * @param height
     *      编码图像高度。
     * @param bitrate
     *      编码码率，单位 bps。
     * @param frameRate
     *      编码帧率。
     * @param keyFrameInterval
     *      编码 GOP 大小。
     * @param encodeType
     *      编码类型。
     * @return
     *      int - 操作是否正常。<br>
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     *      <br>&nbsp;-1 当前线程不是 GL 工作线程，或打开编码失败
     */
    public int openLiveEncode(video_cap_interf listener, int width, int height, int bitrate, int frameRate, int keyFrameInterval, int encodeType) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "openLiveEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        // Both the encoder and the timer schedule use the quantised rate; for example, 25 becomes
        // 15.
        int fr = getFrameRate(frameRate);

        // Failure is reported both as -1 and through listener.onErr(ERROR_OPEN_ENCODE). Nothing is
        // stored, so mLiving and the saved settings keep their earlier values.
        if (openLiveEncodeInternal(listener, width, height, bitrate, fr, keyFrameInterval, encodeType) < 0) {
            if(listener != null)
                listener.onErr(ERROR_OPEN_ENCODE);
            return -1;
        }

        // The settings are stored so that resumeLiveEncode can reopen the encoder after
        // pauseLiveEncode with the same parameters.
        mLiveListener = listener;
        mLiveBitrate = bitrate;
        mLiveFrameRate = fr;
        mLiveKeyVal = keyFrameInterval;
        mLiveEncoderType = encodeType;
        mLiving = true;
        return 0;
    }

    /**
     * 打开本地编码。
     * @param autoDrawing
     *      表示该编码是否自动绘图。
     * @param listener
     *      video_cap_interf 视频编码监听者。
     * @param width
     *      编码图像宽度。
     * @param height
     *      编码图像高度。
     * @param bitrate
     *      编码码率，单位 bps。
     * @param frameRate
     *      编码帧率。
     * @param keyFrameInterval
     *      编码 GOP 大小。
     * @param encodeType
     *      编码类型。
     * @return
     *      int - 操作是否正常。<br>
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败<br>
     *      <br>&nbsp;-1 当前线程不是 GL 工作线程、本地编码已打开或编码初始化失败
     */
    public int openLocalEncode(boolean autoDrawing, video_cap_interf listener, int width, int height, int bitrate, int frameRate, int keyFrameInterval, int encodeType) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "openLocalEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        if (mLocalEncoder != null) {
            LogDebug.e(TAG, "openLocalEncode() error! (mLocalEncoder != null)");
            return -1;
        }

        // Unlike openLiveEncode, a failure here is only returned and not reported to the listener.
        int fr = getFrameRate(frameRate);
        mLocalEncoder = new HWEncode();
        int ret;
        if ((ret = mLocalEncoder.init(listener, width, height, bitrate, fr, keyFrameInterval, encodeType)) < 0) {
            LogDebug.e(TAG, "openLocalEncode() error! mLocalEncoder.init() = " + ret);

            mLocalEncoder.release();
            mLocalEncoder = null;
            return -1;
        }

        setLocalSurface(mLocalEncoder.getSurface(), width, height);
        mLocalListener = listener;
        // Without autoDrawing, mLocalFrameRate keeps its value, which is 0 after init or
        // closeLocalEncode. The caller then has to drive frames with drawLocalBaseSurface.
        if(autoDrawing)
            mLocalFrameRate = fr;
        return 0;
    }

    /**
     * 暂停 LiveEncode，将该操作加入到队列中。
     */
    public void pauseLiveEncode() {
        // Runs on the GL thread and closes only the encoder while keeping mLiving, so a later
        // resumeLiveEncode reopens it.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mLiving)
                    closeLiveEncodeInternal();
            }
        });
    }

    /**
     * 将 Runnable 对象放入异步任务队列中，立即返回，并不等在渲染线程中执行。
     * @param task
     *      Runnable 对象。
     */
    public void queueCleanEvent(Runnable task) {
        // Uses message id 1, while queueEvent uses 0 and the draw methods use 100 to 102.
        AsyncQueueClearEvent(1, task);
    }

    /**
     * 将 Runnable 对象放入异步任务队列中，立即返回，并不等在渲染线程中执行。
     * @param task
     *      Runnable 对象。
     */
    public void queueEvent(Runnable task) {
        AsyncQueueEvent(0, task);
    }

    /**
     * 释放 BaseRender 资源，在 GL 线程中同步执行。
     */
    @Override
    public void release() {
        // The whole teardown runs on the GL thread, and this call waits for it to finish before
        // clearing mListener.
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                if(mListener != null)
                    mListener.onGLThreadExiting();

                // The timer is stopped first so that no new tick is queued while the rest is torn
                // down.
                if(mBaseTimer != null) {
                    mBaseTimer.release();
                    mBaseTimer = null;
                    mTimerCounter = 0;
                    mFrameRate = 0;
                }

                // Calls AsyncQueueClearEvent with no task for ids 0, 100, 101 and 102, the ids
                // this class queues under apart from queueCleanEvent's 1.
                AsyncQueueClearEvent(0, null);
                AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, null);
                AsyncQueueClearEvent(MSG_ID_TIMER_DRAW_SURFACES, null);
                AsyncQueueClearEvent(MSG_ID_FORCE_DRAW_SURFACES, null);


                // These calls run inside the queued task, so their GL-thread check passes.
                // closeLocalEncode returns -1 and logs a warning when no local encoder is open.
                closeLiveEncode();
                closeLocalEncode();
                releaseEGLSurfaceBaseSurface(mLocalBaseSurface);
                mLocalBaseSurface = null;
                releaseEGLSurfaceBaseSurface(mLiveBaseSurface);
                mLiveBaseSurface = null;
                // Each screen is taken out of the list before it is released, so no released
                // handle stays in mScreenSurfaces.
                while(mScreenSurfaces.size() > 0)
                    mScreenSurfaces.remove(0).release();
                mRunOnDrawList.clear();
            }
        });
        // Cleared only after the synchronous teardown, so onGLThreadExiting above still had a
        // listener to call.
        mListener = null;
        super.release();
    }

    /**
     * 释放指定的 ScreenBaseSurface，立即生效。 <br>
     * @param screenSurface
     *      要释放的 ScreenSurface, 由 newScreenSurface 获得。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     *      <br>&nbsp;-1 当前不在 OpenGL 渲染线程中，或该 ScreenSurface 不存在
     */
    public int releaseScreenSurface(Object screenSurface) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "releaseScreenSurface() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        // remove uses equals, which ScreenSurface does not override, so only a handle still in the
        // list is removed and released; a second call with the same handle returns -1.
        if (!mScreenSurfaces.remove(screenSurface)) {
            LogDebug.e(TAG, "releaseScreenSurface() error! (!mScreenSurfaces.remove(screen))");
            return -1;
        }

        ((ScreenSurface)screenSurface).release();
        return 0;
    }

    /**
     * 将 OnDraw 从渲染列表中移除，该操作立即生效。
     * @param runOnDraw
     *      监听者。
     * @return
     *      int - 移除是否成功。
     *      <br>&nbsp;0 移除成功
     *      <br>&lt;0 移除失败
     *      <br>&nbsp;-1 当前不在 OpenGL 渲染线程中
     *      <br>&nbsp;-2 操作失败，OnDraw 参数为 null 或不在渲染列表中
     */
    public int removeRunOnDraw(RunOnDraw runOnDraw) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "removeRunOnDraw() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        // Unlike addRunOnDraw, removal uses equals, so a distinct but equal instance can be
        // removed.
        if (runOnDraw == null || !mRunOnDrawList.remove(runOnDraw)) {
            LogDebug.e(TAG, "removeRunOnDraw() error! (runOnDraw == null || !mRunOnDrawList.remove(runOnDraw))");
            return -2;
        }
        return 0;
    }

    /**
     * 请求停止 LocalBaseSurface 的绘图，并通知编码器结束，
     * 操作立即生效。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     *      <br>&nbsp;-1 当前不在 GL 工作线程中，或当前还没开始编码
     */
    public int requestCloseLocalEncode() {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "requestCloseLocalEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        if (mLocalEncoder == null) {
            LogDebug.e(TAG, "requestCloseLocalEncode() error! (mLocalEncoder == null)");
            return -1;
        }

        // Detaches the local target and calls set_eof, but keeps mLocalEncoder and its listener.
        // closeLocalEncode still has to be called to release the encoder.
        setLocalSurface(null, 0, 0);
        mLocalEncoder.set_eof();
        return 0;
    }

    /**
     * 重置 Timer，用于 drawBaseSurfaces， 将该操作加入到队列中。
     */
    public void resetTimer() {
        // Rebuilds the timer on the GL thread with the current mFrameRate and restarts the tick
        // counter at 0.
        queueEvent(this::createTimer);
    }

    /**
     * 重新启动 LiveEncode，将该操作加入到队列中。
     */
    public void resumeLiveEncode() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Reopens only while mLiving is set, reusing the live target's current width and
                // height, since closeLiveEncodeInternal detached it without calling
                // setSurfaceSize. If the encoder is still open, openLiveEncodeInternal fails and
                // ERROR_OPEN_ENCODE is reported.
                if (mLiving) {
                    if (openLiveEncodeInternal(mLiveListener, mLiveBaseSurface.getSurfaceWidth(), mLiveBaseSurface.getSurfaceHeight(), mLiveBitrate, mLiveFrameRate, mLiveKeyVal, mLiveEncoderType) < 0) {
                        if(mLiveListener != null)
                            mLiveListener.onErr(ERROR_OPEN_ENCODE);
                    }
                }
            }
        });
    }

    /**
     * 动态切换直播编码码率，立即生效。
     * @param bitrate
     *      动态切换的码率。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     *      <br>&nbsp;-1 当前不在 GL 工作线程中，或 mLiveEncoder == null
     */
    public int setLiveBitrate(int bitrate) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "setLiveBitrate() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        if (mLiveEncoder == null) {
            LogDebug.e(TAG, "setLiveBitrate() error! (mLiveEncoder == null)");
            return -1;
        }

        // The new rate is stored first so that a later resume reopens the encoder at it, and
        // adjust_bitrate's own return value is passed back.
        mLiveBitrate = bitrate;
        return mLiveEncoder.adjust_bitrate(bitrate);
    }

    /**
     * 指定直播使用的 SurfaceTexture，操作立即生效。
     * @param surfaceTexture
     *      SurfaceTexture 对象，该 SurfaceTexture
     *      对象将被用于 LiveBaseSurface 渲染目标。
     * @param width
     *      surface 宽度。
     * @param height
     *      surface 高度。
     * @param frameRate
     *      surface 的帧率。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     *      <br>&nbsp;-1 GL 线程不存在，或 surfaceTexture 不为 null 并且 width/height <= 0
     */
    public int setLiveSurfaceTexture(SurfaceTexture surfaceTexture, int width, int height, int frameRate) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "setLiveSurfaceTexture() error! (getWorkThread() == null)");
            return -1;
        }

        // A null texture detaches the live target and needs no size.
        if(surfaceTexture != null && (width <= 0 || height <= 0)) {
            LogDebug.e(TAG, "setLiveSurfaceTexture() error! (surface != null && (width <= 0 || height <= 0))");
            return -1;
        }

        // Runs inline on the GL thread and otherwise waits in SyncQueueEvent, so the change is in
        // place when this returns. The three screen setters below follow the same pattern.
        final Runnable action = () -> applyLiveSurfaceTexture(surfaceTexture, width, height, frameRate);

        if(Thread.currentThread() != getWorkThread())
            SyncQueueEvent(0, action);
        else
            action.run();
        return 0;
    }

    /**
     * 设置 Surface，操作立即生效。
     * @param screenSurface
     *      要渲染的 ScreenSurface，由 newScreenSurface 获得。
     * @param surface
     *      要渲染的 Surface。
     */
    public void setScreenSurface(Object screenSurface, Object surface) {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "setScreenSurface() error! (getWorkThread() == null)");
            return;
        }

        // Unknown handles are ignored inside applyScreenSurface without any error being returned.
        final Runnable action = () -> applyScreenSurface(screenSurface, surface);

        if(Thread.currentThread() != getWorkThread())
            SyncQueueEvent(0, action);
        else
            action.run();
    }

    /**
     * 设置 Surface 帧率，操作立即生效。
     * @param screenSurface
     *      要渲染的 ScreenSurface，由 newScreenSurface 获得。
     * @param frameRate
     *      要设置的 Surface 帧率。
     */
    public void setScreenSurfaceFrameRate(Object screenSurface, int frameRate) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "setScreenSurfaceFrameRate() error! (getWorkThread() == null)");
            return;
        }

        final Runnable action = () -> applyScreenSurfaceFrameRate(screenSurface, frameRate);

        if(Thread.currentThread() != getWorkThread())
            SyncQueueEvent(0, action);
        else
            action.run();
    }

    /**
     * 设置 Surface 尺寸，操作立即生效。
     * @param screenSurface
     *      要渲染的 ScreenSurface，由 newScreenSurface 获得。
     * @param width
     *      要设置的 Surface 宽度。
     * @param height
     *      要设置的 Surface 高度。
     */
    public void setScreenSurfaceSize(Object screenSurface, int width, int height) {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "setScreenSurfaceSize() error! (getWorkThread() == null)");
            return;
        }

        final Runnable action = () -> applyScreenSurfaceSize(screenSurface, width, height);

        if(Thread.currentThread() != getWorkThread())
            SyncQueueEvent(0, action);
        else
            action.run();
    }

    /**
     * 将 Runnable 对象放入渲染队列中，该操作会等待，直到执行完成后返回。
     * @param task
     *      Runnable 对象。
     */
    public void syncQueueEvent(Runnable task) {
        // Uses id 0, the same as queueEvent, but waits for the task to finish.
        SyncQueueEvent(0, task);
    }

    /**
     * 初始化 BaseRender，并启用定时绘图。
     * @param openGLv3
     *      是否使用 OpenGL v3。
     * @param listener
     *      BaseGLThreadListener 对象。
     * @param eglProxyFactory
     *      BaseThread.EGLProxyFactory 对象。
     * @return
     *      int - 操作是否正常。<br>
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int init(boolean openGLv3, BaseGLThreadListener listener, EGLProxyFactory eglProxyFactory) {
        return init(openGLv3, listener, eglProxyFactory, true);
    }

    /**
     * 初始化 BaseRender。
     * @param openGLv3
     *      是否使用 OpenGL v3。
     * @param listener
     *      BaseGLThreadListener 对象。
     * @param eglProxyFactory
     *      BaseThread.EGLProxyFactory 对象。
     * @param autoDrawing
     *      是否自动绘图，为 true 时以 30 帧率定时绘图。
     * @return
     *      int - 操作是否正常。
     *      <br>&nbsp;0 操作正常
     *      <br>&lt;0 操作失败
     */
    public int init(boolean openGLv3, BaseGLThreadListener listener, EGLProxyFactory eglProxyFactory, final boolean autoDrawing) {
        // start must succeed before any queued work, because the targets below are created on the
        // GL thread it provides. The frame rates are then reset on the calling thread.
        if (start(openGLv3, null, eglProxyFactory) < 0)
            return -1;

        mListener = listener;
        mFrameRate = 0;
        mLiveFrameRate = 0;
        mLocalFrameRate = 0;

        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                // Both targets are created before the timer starts, since every tick reads them.
                mLiveBaseSurface = newEGLSurfaceBaseSurface(true);
                mLocalBaseSurface = newEGLSurfaceBaseSurface(true);

                if (autoDrawing) {
                    // autoDrawing sets the timer to 30 fps. Without it, mFrameRate stays 0 and no
                    // timer runs, so only explicit draw calls render.
                    mFrameRate = FRAME_RATE_30;
                    createTimer();
                }
            }
        });

        return 0;
    }

    /** 绘图回调接口 */
    public interface RunOnDraw {
        /**
         * 设置绘图回调频率。
         * @param frameRate
         *      绘图回调频率。
         */
        void setFrameRate(int frameRate);

        /**
         * 获取绘图回调频率。
         * @return
         *      绘图回调频率。
         */
        int frameRate();

        /**
         * 绘图回调方法。
         */
        void runOnDraw();
    }

    /** 截取接口 */
    public interface CaptureListener {
        /**
         * 当截取成功时回调该方法。 <br>
         * 截取后的 Bitmap 会通过 captured 返回。 <br>
         * 返回 true 将自动回收，返回 false 不回收，
         * 由用户来负责回收。
         *
         * @param bitmap
         *      截取后的 Bitmap。
         * @return
         *      是否需要回收该 Bitmap。
         *      <br>&nbsp;true 回收
         *      <br>&nbsp;false 不回收
         */
        boolean onCaptured(final Bitmap bitmap);

        /**
         * Receives -1 to -6 from getScreenshot, later on the GL thread, or ERROR_DRAW_SURFACE and
         * -2 from captureSourceBaseSurface, synchronously in that call.
         */
        void onError(int errorCode);
    }
}
