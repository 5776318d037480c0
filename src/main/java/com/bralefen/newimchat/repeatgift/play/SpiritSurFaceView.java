/*
 * Draws batches of a bitmap, each copy moving along a random cubic Bezier curve from above the top
 * edge down to the bottom, on a transparent SurfaceView layered on top. addSpirits queues a batch;
 * a HandlerThread loop, driven by message 2 through WeakHandler, draws a frame and re-posts
 * itself, playing one batch at a time. pauseFrames, read and changed under frameLock during
 * rendering, stops the loop: clearSpirits and surfaceDestroyed set it to 1, later frames clear the
 * canvas, and addSpirits or surfaceCreated restart drawing.
 */
package com.bralefen.newimchat.repeatgift.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.WeakHandler;
import com.bralefen.timesource.TimeSource;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpiritSurFaceView extends SurfaceView implements SurfaceHolder.Callback, WeakHandler.IHandler {
    private Paint paint;
    private Matrix matrix;
    private WeakHandler handler;
    private HandlerThread handlerThread;
    private TimeSource timeSource;
    private float viewWidth;
    private float viewHeight;
    private int defaultCount = 10;
    /**
     * elapsed grows only in whole steps of this size, so elapsed / frameStep counts due steps and
     * the value itself never changes timing.
     */
    private int frameStep = 10 * 13;
    private SurfaceSpirit currentSpirit;
    private ConcurrentLinkedQueue<SurfaceSpirit> spiritQueue = null;
    private int elapsed = 0;
    /**
     * 0 means drawing. From 1, each rendered frame clears the canvas and counts up, and
     * scheduleDraw stops re-posting once it passes 4, so four cleared frames run before the loop
     * halts.
     */
    private int pauseFrames = 0;
    /**
     * renderFrame runs under this lock, so clearSpirits and addSpirits never change the batch or
     * pause state in the middle of a frame.
     */
    private final Object frameLock = new Object();
    private boolean animating = true;
    
    public SpiritSurFaceView(Context context) {
        this(context, null);
    }
    
    public SpiritSurFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        getHolder().addCallback(this);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);
        spiritQueue = new ConcurrentLinkedQueue<>();
        matrix = new Matrix();
        handlerThread = new ShadowHandlerThread("SpiritSurFaceView" + System.currentTimeMillis(),
                "\u200bcom.bralefen.newimchat.repeatgift.play.SpiritSurFaceView");
        // HandlerThread.getLooper returns null until the thread is started, so a fresh thread is
        // named and started here; the later getLooper call then waits for its looper.
        if (handlerThread.getLooper() == null) {
            ShadowThread.setThreadName(handlerThread, "\u200bcom.bralefen.newimchat.repeatgift.play.SpiritSurFaceView");
            handlerThread.start();
        }

        timeSource = new TimeSource("SpiritSurFaceView" + System.currentTimeMillis());
        handler = new WeakHandler(this, handlerThread.getLooper());
    }

    private void initSpirit(Spirit spirit) {
        // Path ends and control points share the same reduced width, so the view must be wider
        // than DisplayUtils.dip2px(60.0F).
        spirit.init(viewWidth - DisplayUtils.dip2px(60.0F), viewHeight);
        spirit.randomizeControlPoints(viewWidth - DisplayUtils.dip2px(60.0F), viewHeight);
        spirit.reset();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// addSpirits relies on these values: before the first size change both are 0, and
    	// Random.nextInt in Spirit.init throws on the resulting negative bound.
    	viewWidth = this.getWidth();
    	viewHeight = this.getHeight();
    }
    
    /**
     ** 送出第x个礼物，直接创建对应数目的小球
     ** @param spiritCount -- the number of spirits to create
     ** @param bitmap -- the Bitmap to display
     **/
    public void addSpirits(int spiritCount, Bitmap bitmap) {
        SurfaceSpirit surfaceSpirit = new SurfaceSpirit();
        surfaceSpirit.spirits = new ArrayList<Spirit>();
        
        // All spirits are built up front; renderFrame later releases them one per due time step,
        // in list order.
        for (int j = 0; j < spiritCount; j++) {
            final Spirit spirit = new Spirit();
            initSpirit(spirit);
            surfaceSpirit.spirits.add(spirit);
        }
        
        surfaceSpirit.bitmap = bitmap;
        spiritQueue.offer(surfaceSpirit);
        // A running loop picks up the new batch by itself; only a paused loop, stopping after
        // clearSpirits or surfaceDestroyed, needs restarting.
        synchronized (frameLock) {
            if (this.pauseFrames > 0) {
                this.pauseFrames = 0;
                scheduleDraw();
            }
        }
    }
    
    /**
     ** 清除所有动画小球
     **/
    public void clearSpirits() {
        synchronized (frameLock) {
            // Taking the lock lets any in-progress frame finish first; pauseFrames of 1 makes the
            // next frames wipe the canvas and then halts the loop.
            this.pauseFrames = 1;
            currentSpirit = null;
            spiritQueue.clear();
        }
    }


    private void drawFrame() {
        Canvas canvas = null;
        try {
            // Exceptions are only printed; the finally block still posts any canvas that was
            // locked.
            canvas = getHolder().lockCanvas();
            if (canvas != null) {
                synchronized (frameLock) {
                    renderFrame(canvas);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }
    
    private void renderFrame(Canvas c) {
        // While paused nothing is drawn; only the first few paused frames clear the canvas.
        if (this.pauseFrames > 0) {
            if (this.pauseFrames < 6) {
                this.pauseFrames++;
                c.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            return;
        }
        c.drawColor(0, PorterDuff.Mode.CLEAR);
        // A finished or missing batch is replaced by the queue head. poll gives null on an empty
        // queue, which leaves a cleared canvas. elapsed and the time source restart with each
        // batch.
        if (currentSpirit == null || (currentSpirit != null && currentSpirit.finished)) {
            currentSpirit = spiritQueue.poll();
            elapsed = 0;
            timeSource.restart();
        }
        if (currentSpirit != null) {
            // Each due step adds one frameStep. For example, after three due steps elapsed is 390
            // and playCount is 3, so the first three spirits move. Until the first step is due,
            // nothing of a new batch is drawn.
            if (timeSource.isStepDue()) {
                elapsed += frameStep;
            }
            int playCount = elapsed / frameStep;
            
            if (playCount >= currentSpirit.getSpiritCount()) {
                playCount = currentSpirit.getSpiritCount();
            }
            int currentSpiritIndex = 0;
            if (currentSpirit != null && currentSpirit.getSpiritCount() > 0) {
                while (currentSpiritIndex < playCount) {
                    if (currentSpirit.spirits.get(currentSpiritIndex).active) {
                        matrix.setTranslate(0, 0);
                        matrix.postTranslate(currentSpirit.spirits.get(currentSpiritIndex).posX,
                                currentSpirit.spirits.get(currentSpiritIndex).posY);
                        c.drawBitmap(currentSpirit.bitmap, matrix, paint);
                        // The sprite is drawn before it moves. Adding 0.008 per frame takes about
                        // 125 drawn frames to reach 1.
                        if (currentSpirit.spirits.get(currentSpiritIndex).progress < 1f) {
                            currentSpirit.spirits.get(currentSpiritIndex).progress += 0.008f;
                            updatePosition(currentSpirit.spirits.get(currentSpiritIndex));
                        }
                        if (currentSpirit.spirits.get(currentSpiritIndex).progress >= 1f) {
                            currentSpirit.spirits.get(currentSpiritIndex).active = false;
                            // All spirits move at the same rate and the last one starts last, so
                            // when it ends the batch is done and the next frame polls the next
                            // batch.
                            if (currentSpiritIndex == currentSpirit.getSpiritCount() - 1) {
                                currentSpirit.finished = true;
                            }
                        }
                        
                    }
                    currentSpiritIndex++;
                }
            }
        }
    }
    
    private void updatePosition(Spirit spirit) {
        // Cubic Bezier weights are (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3. At t = 0.5 they are
        // 0.125, 0.375, 0.375 and 0.125, which pulls the point toward the control points.
        float newX = (float) (Math.pow(1 - spirit.progress, 3) * spirit.startX
                + 3 * spirit.progress * Math.pow(1 - spirit.progress, 2) * spirit.control1X
                + 3 * Math.pow(spirit.progress, 2) * (1 - spirit.progress) * spirit.control2X
                + Math.pow(spirit.progress, 3) * spirit.endX);
        
        float newY = (float) (Math.pow(1 - spirit.progress, 3) * spirit.startY
                + 3 * spirit.progress * Math.pow(1 - spirit.progress, 2) * spirit.control1Y
                + 3 * Math.pow(spirit.progress, 2) * (1 - spirit.progress) * spirit.control2Y
                + Math.pow(spirit.progress, 3) * spirit.endY);
        spirit.setPosition(newX, newY);
    }
    
    private void scheduleDraw() {
        // After release handlerThread is null, and a pauseFrames above 4 ends the loop.
        if (handler == null || handlerThread == null || pauseFrames > 4) {
            return;
        }
        Message message = new Message();
        message.what = 2;
        // Dropping any pending message 2 keeps at most one frame queued. With no delay, the next
        // frame starts as soon as this one is posted.
        handler.removeMessages(2);
        handler.sendMessage(message);
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            // This runs on handlerThread's looper, and each frame schedules the next one.
            drawFrame();
            scheduleDraw();
        }
    }
    
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface resumes drawing whatever is still queued.
        pauseFrames = 0;
        scheduleDraw();
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Any pending frame is dropped, but queued batches stay until surfaceCreated restarts
        // drawing.
        pauseFrames = 1;
        handler.removeMessages(2);
    }
    
    public void release() {
        if (timeSource != null) {
            timeSource.release();
        }
        if (handlerThread != null) {
            handler.removeMessages(2);
            handlerThread.quit();
        }
        // With handlerThread null, later scheduleDraw calls return early.
        handlerThread = null;
    }
    
    public boolean isAnimating() {
        return animating;
    }
    
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }
}
