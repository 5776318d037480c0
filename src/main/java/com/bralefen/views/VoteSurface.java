/*
 * Animates small gift icons that rise from a tapped gift button, plus a timed burst of particles
 * cut from a bitmap, on a transparent SurfaceView kept on top of other views. Callers queue
 * sprites with addGiftFlight, which loads the thumbnail asynchronously, or start particles with
 * startAnim. Each path then calls startWorker, which submits this Runnable to JobWorker. run calls
 * drawFrame about every 10 ms while mIsRunning or animRunning is set. Each frame clears the
 * canvas, advances and draws every sprite, then the particles, and drops finished objects. The
 * monitor on this guards the worker flags, the particle list and the canvas work.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.BaseBackpackItemView;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftThumbnailManager;
import com.bralefen.detail.gift.views.GiftBurstViewV2;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;

public class VoteSurface extends SurfaceView
        implements SurfaceHolder.Callback, Runnable, WeakHandler.IHandler {

    /**
     * Listener for the end of a particle animation; it receives the type given to startAnim and is
     * invoked from drawFrame, so it runs on the thread executing the drawing loop.
     */
    public interface playFullParticleAnimCallBack {
        void onAnimEnd(int type);

    }

    /**
     * Set by startAnim and cleared when the particles run out, so a second startAnim during a
     * running burst is ignored.
     */
    public boolean animStarted = false;
    /**
     * Wrapped so that a single add, get or remove from the thumbnail callback and from the drawing
     * loop do not interleave.
     */
    private List<PathObj> pathObjs = Collections.synchronizedList(new ArrayList());

    private List<PathObjGift> giftObjs = Collections.synchronizedList(new ArrayList());

    /**
     * Handle of the current drawing loop; startWorker uses it to tell whether a loop is still
     * alive, and onDetachedFromWindow cancels it.
     */
    private Future workFuture;
    private Random random = new Random();
    /**
     * drawFrame draws only while this is true; surfaceCreated and a VISIBLE visibility change set
     * it, and surfaceDestroyed and any other visibility clear it.
     */
    private boolean surfaceReady = false;
    /**
     * Pixel size used both for the thumbnail request and for the square that each gift sprite
     * occupies.
     */
    private int giftItemSize = 0;
    /**
     * This view's y position in the window, measured lazily by the first PathObjGift; 0 means not
     * measured yet, so a view really at y 0 is measured again for each new gift.
     */
    private int windowOffsetY = 0;
    /**
     * 350dp in pixels; passed to PathObjGift as its height and used to place the particle rows
     * above the top edge.
     */
    private int travelHeight = 0;

    public VoteSurface(Context context) {
        super(context);
        initView();
    }

    public VoteSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoteSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Weak handler targeting this view; handleMessage below ignores every message.
     */
    private WeakHandler mHandler = new WeakHandler(this);

    public void handleMessage(Message msg) {

    }

    /**
     * Both this method and keepLooping lock this, so either a finishing loop sees mIsRunning set
     * to true and keeps going, or it has already cleared mWorkerActive and a new loop is submitted
     * here; no request is lost between the two.
     */
    private void startWorker() {
        try {
            synchronized (this) {
                // If a worker is still looping, keep it looping instead of starting a second
                // drawing thread. A future that has finished or been cancelled gets replaced.
                if (mWorkerActive && workFuture != null && !workFuture.isCancelled() && !workFuture.isDone()) {
                    mIsRunning = true;
                    return;
                }
                mIsRunning = true;
                // The new future is stored so that onDetachedFromWindow can cancel this exact
                // loop.
                workFuture = JobWorker.submit_IO(this);
                mWorkerActive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色直播间特效相关
     */
    private int animType = 0;
    /**
     * Receives onAnimEnd; release clears it, and every call site checks it for null.
     */
    playFullParticleAnimCallBack callback = null;
    /**
     * Width that spawnParticles divides into particle columns; updateScreenWidth refreshes it from
     * the display metrics.
     */
    public int screenWidth;
    /**
     * Blocks spawnParticles while a burst is live; cleared when the particle list empties or is
     * reset.
     */
    private boolean mIsParticleActive = false;
    /**
     * Lifetime budget in milliseconds for a burst; startAnim passes 6000.
     */
    private long stillAliveTimeOut;
    /**
     * Time spawnParticles started the burst; drawParticles sets it back to 0 once
     * stillAliveTimeOut has elapsed.
     */
    private long startTime;
    /**
     * Keeps the drawing loop alive and makes drawFrame call drawParticles.
     */
    public boolean animRunning = false;
    /**
     * Keeps the drawing loop alive; drawPathObjs clears it when both sprite lists are empty.
     */
    private boolean mIsRunning = false;
    /**
     * True from the moment a loop is submitted until keepLooping decides to stop it.
     */
    private boolean mWorkerActive = false;

    /**
     * Plain list that is filled in spawnParticles (reached through startAnim under the monitor)
     * and drained in drawParticles (inside drawFrame's synchronized block).
     */
    private final List<Particle> particles = new ArrayList<>();

    /**
     * Used by drawFrame when the surface is not ready mid-animation: drops the particles without
     * releasing them and fires the end callback, just as a natural finish would.
     */
    private void resetParticles() {
        particles.clear();
        animRunning = false;
        animStarted = false;
        mIsParticleActive = false;
        if (callback != null) {
            callback.onAnimEnd(animType);
        }
    }

    /**
     * Each particle is told the current screenWidth and the screen height, then gets its start
     * point, velocities, size and life factor.
     */
    private Particle createParticle(Bitmap bitmap, float startX, float startY,
                                    float velocityY, float velocityX,
                                    float size, float lifeFactor) {
        Particle particle = new Particle(bitmap, screenWidth, DisplayUtils.getScreenHeight());
        particle.init(startX, startY, velocityY, velocityX, size, lifeFactor);
        return particle;
    }

    /**
     * The translucent format, together with the transparent CLEAR in drawFrame, lets the content
     * below show through. The loop starts immediately and keeps polling every 10 ms until the
     * surface is ready, because only a drawn frame with both lists empty clears mIsRunning.
     */
    private void initView() {
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        int mPortraitHeight = DisplayUtils.dpToPx(190f);
        int mItemWidth = DisplayUtils.dpToPx(150f);
        int mItemHeight = DisplayUtils.dpToPx(16f);
        screenWidth = DisplayUtils.getScreenWidth();
        travelHeight = DisplayUtils.dpToPx(350f);
        int bottomHeight = DisplayUtils.dpToPx(52f);
        giftItemSize = getResources().getDimensionPixelOffset(R.dimen.gift_item_width_height);
        setFocusable(true);
        setZOrderOnTop(true);
        startWorker();
    }

    /**
     * Empties both sprite queues, then starts the loop so that the next frame wipes leftover
     * sprites from the canvas; with nothing queued, that frame ends the loop again.
     */
    public void clearObjects() {
        if (pathObjs != null) {
            pathObjs.clear();
        }
        if (giftObjs != null) {
            giftObjs.clear();
        }
        startWorker();
    }

    public void clearPathObjs() {
        pathObjs.clear();
    }

    /**
     * Does nothing for a null anchor or an empty URL. The thumbnail is requested at giftItemSize,
     * and on success a sprite anchored at objView is queued and the loop is started. A failed load
     * or a null bitmap queues nothing. An anchor of an unrecognised type still queues a sprite,
     * but its rectangles stay null, so drawing it throws on the first frame and drawPathObjs
     * removes it.
     */
    public void addGiftFlight(String bitmapUrl, final View objView) {
        if (objView == null || TextUtils.isEmpty(bitmapUrl)) {
            return;
        }
        GiftThumbnailManager.GetResultCallBack callBack = new GiftThumbnailManager.GetResultCallBack() {
            @Override
            public void onFailed(String url) {

            }

            @Override
            public void onResult(String url, Bitmap bitmap) {
                if (bitmap != null) {
                    giftObjs.add(new PathObjGift(travelHeight, bitmap, objView, giftItemSize));
                    startWorker();
                }
            }
        };

        GiftThumbnailManager.getInstance().loadThumbnail(bitmapUrl, callBack, giftItemSize);
    }

    /**
     * Same steps as addGiftFlight: identical checks, the same thumbnail size and the same sprite
     * construction.
     */
    public void addGiftFlightAgain(String bitmapUrl, final View objView) {
        if (objView == null || TextUtils.isEmpty(bitmapUrl)) {
            return;
        }
        GiftThumbnailManager.GetResultCallBack callBack = new GiftThumbnailManager.GetResultCallBack() {
            @Override
            public void onFailed(String url) {

            }

            @Override
            public void onResult(String url, Bitmap bitmap) {
                if (bitmap != null) {
                    giftObjs.add(new PathObjGift(travelHeight, bitmap, objView, giftItemSize));
                    startWorker();
                }
            }
        };

        GiftThumbnailManager.getInstance().loadThumbnail(bitmapUrl, callBack, giftItemSize);
    }

    /**
     * The landscape flag is not used; the width always comes from the application's current
     * display metrics.
     */
    public void updateScreenWidth(boolean fromLandsScape) {
        screenWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Stops the sprite loop and drops the listener, so no later onAnimEnd reaches the old caller.
     */
    public void release() {
        stopAll();
        callback = null;
    }

    /**
     * cancel(true) interrupts the loop's sleep, which run catches. The loop then exits because
     * mIsRunning is false, unless a particle animation still holds animRunning. Clearing
     * workFuture makes the next startWorker submit a fresh loop.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsRunning = false;
        try {
            if (workFuture != null) {
                workFuture.cancel(true);
                workFuture = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Ties drawing to visibility: only VISIBLE lets drawFrame draw.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            surfaceReady = true;
        } else {
            surfaceReady = false;
        }
    }

    /**
     * Runs only while animRunning is set. An empty list ends the animation and fires the callback
     * once, because clearing animRunning stops further calls. The timeout only resets startTime;
     * particles end by their own isAlive.
     */
    public void drawParticles(Canvas canvas) {
        /*判断结束动画回调*/
        if (particles.size() <= 0) {
            animRunning = false;
            animStarted = false;
            mIsParticleActive = false;
            if (callback != null) {
                callback.onAnimEnd(animType);
            }
        }

        // Example: with a 6000 ms timeout, a frame 6001 ms after spawning resets startTime to 0.
        if (startTime > 0 && stillAliveTimeOut < System.currentTimeMillis() - startTime) {
            startTime = 0;
        }

        if (startTime <= 0 && mIsParticleActive && particles.size() == 0) {
            mIsParticleActive = false;
        }
        // Removing at index i shifts the next particle into slot i, so i-- makes the loop revisit
        // that slot instead of skipping it. Dead particles are released; particles that threw are
        // only removed.
        for (int i = 0; i < particles.size(); i++) {
            try {
                Particle mCardMixedParticle = particles.get(i);
                if (mCardMixedParticle.isAlive()) {
                    mCardMixedParticle.draw(canvas);
                } else {
                    particles.remove(i);
                    i--;
                    // release it
                    mCardMixedParticle.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                particles.remove(i);
                i--;
            }
        }
    }

    /**
     * mIsRunning is cleared before drawing, so this frame still draws and the loop stops
     * afterwards unless animRunning holds it. Gift sprites are drawn first and path sprites over
     * them. A sprite is dropped when it has faded out, reached the top, holds a recycled bitmap,
     * or throws.
     */
    public void drawPathObjs(Canvas canvas) {

        if (pathObjs.size() <= 0 && giftObjs.size() <= 0) {
            mIsRunning = false;
        }

        for (int i = 0; i < giftObjs.size(); i++) {
            try {
                PathObjGift obj = giftObjs.get(i);
                if (obj.getAlpha() <= 0) {
                    giftObjs.remove(i);
                    i--;
                } else {
                    Rect src = obj.getSrcRect();
                    Rect dst = obj.nextDstRect();
                    if (dst == null) {
                        giftObjs.remove(i);
                        i--;
                    } else {
                        if (obj.getBitmap() != null && !obj.getBitmap().isRecycled()) {
                            canvas.drawBitmap(obj.getBitmap(), src, dst, obj.getPaint());
                        } else {
                            giftObjs.remove(i);
                            i--;
                        }
                    }
                }
            } catch (Exception ee) {
                giftObjs.remove(i);
                i--;
            }
        }

        for (int i = 0; i < pathObjs.size(); i++) {
            try {
                PathObj obj = pathObjs.get(i);
                if (obj.getAlpha() <= 0) {
                    pathObjs.remove(i);
                    i--;
                } else {
                    Rect src = obj.getSrcRect();
                    Rect dst = obj.nextDstRect();
                    if (dst != null) {
                        canvas.drawBitmap(obj.getBitmap(), src, dst, obj.getPaint());
                    } else {
                        pathObjs.remove(i);
                        i--;
                    }
                }
            } catch (Exception ee) {
                pathObjs.remove(i);
                i--;
            }
        }
    }

    /**
     * Each pass costs one frame plus a 10 ms sleep; an interrupt only cuts the sleep short, and
     * keepLooping decides whether the loop ends.
     */
    public void run() {
        while (keepLooping()) {
            drawFrame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears mWorkerActive in the same locked step that decides to stop, which is what startWorker
     * relies on.
     */
    private synchronized boolean keepLooping() {
        if (mIsRunning || animRunning) {
            return true;
        }
        mWorkerActive = false;
        return false;
    }

    /**
     * If the surface is not ready, any running particle burst is abandoned through resetParticles
     * instead of waiting for it. The whole frame runs under the monitor, so startAnim and
     * surfaceDestroyed cannot change the lists or flags mid-frame. The canvas is wiped with CLEAR
     * because each frame redraws everything.
     */
    public void drawFrame() {
        if (!surfaceReady) {
            synchronized (this) {
                if (animRunning) {
                    resetParticles();
                }
            }
            return;
        }

        Canvas c = null;
        SurfaceHolder sh = getHolder();
        synchronized (this) {
            if (sh == null) {
                return;
            }
            try {
                c = sh.lockCanvas();
                if (c == null) {
                    return;
                }
                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawPathObjs(c);
                if (animRunning) {
                    drawParticles(c);
                }
            } catch (Exception ignored) {

            } finally {
                // Only a canvas that was actually locked is posted; errors while posting are
                // swallowed so the loop keeps running.
                if (sh != null && c != null) {
                    try {
                        sh.unlockCanvasAndPost(c);
                    } catch (Exception ignored) {

                    }
                }
            }
        }
    }

    /**
     * The visible flag becomes true only for VISIBLE; both GONE and INVISIBLE set it to false.
     */
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            setVisibleFlag(false);

        } else if (visibility == View.VISIBLE) {
            setVisibleFlag(true);
        } else {
            setVisibleFlag(false);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Runs under the monitor, so a frame in progress finishes before the queues are emptied. A
     * running particle animation keeps the loop alive, and the next frame then sees surfaceReady
     * false and resets it.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            mIsRunning = false;
            surfaceReady = false;
            pathObjs.clear();
            giftObjs.clear();
        }
    }

    //在具体切入要显示动效的位置调用此方法 显示直播角色的动效
    public void startAnim(Bitmap bitmap, int type) {
        // Only the first call of an animation takes effect. It records the type reported to the
        // callback, keeps the loop alive through animRunning, and gives the burst a 6000 ms
        // budget.
        synchronized (this) {
            if (!animStarted) {
                animStarted = true;
                animType = type;

                animRunning = true;

                spawnParticles(bitmap, 6000);
            }
        }
    }

    //停止所有 清空动画的数组
    public void stopAll() {
        // Leaves the particles and animRunning alone, so a particle burst keeps drawing and holds
        // the loop until it ends.
        pathObjs.clear();
        giftObjs.clear();
        mIsRunning = false;
    }

    /**
     * setVisibility(VISIBLE) sets visible to true, and the assignment that follows overrides it,
     * so the flag ends false.
     */
    public void showWithAnim(boolean fromLandsScape) {
        clearObjects();
        updateScreenWidth(fromLandsScape);
        this.setVisibility(VISIBLE);
        visible = false;
    }

    /**
     * Clears the queues and refreshes the width without touching the view's own visibility.
     */
    public void showIdle(boolean fromLandsScape) {
        clearObjects();
        updateScreenWidth(fromLandsScape);
        visible = true;
    }

    /**
     * Written by setVisibleFlag, setVisibility, setHidden, showWithAnim and showIdle.
     */
    public boolean visible = true;

    public void setVisibleFlag(boolean flag) {
        this.visible = flag;
    }

    /** Hidden objects stay queued but are not drawn (the view itself keeps its visibility). */
    public void setHidden(boolean hidden) {
        setVisibleFlag(!hidden);
    }

    public void setCallback(playFullParticleAnimCallBack callback) {
        this.callback = callback;
    }

    /*这里开始拆分角色的头像*/
    public void spawnParticles(Bitmap mPortraitBitmap, long timeOut) {
        // Builds up to three rows of six particles, starting above the top edge at y =
        // -travelHeight, -0.3·travelHeight and -0.6·travelHeight. At width 1080 each column is 180
        // px wide, and with travelHeight 1050 px the rows start at -1050, -315 and -630. Column i
        // starts at i·itemWidth plus 0–9 px of jitter in the first row and 0–4 px in the others.
        // Column 0 is skipped whenever its velocityX is negative, so a burst has between 15 and 18
        // particles.
        if (mIsParticleActive) {
            return;
        }
        mIsParticleActive = true;
        stillAliveTimeOut = timeOut;
        int width = screenWidth;
        int itemCount = 6;

        int mItemCount = itemCount;
        float itemWidth = width * 1.0f / itemCount;

        float basePointMargin = DisplayUtils.dpToPx(10f);
        // Example: itemWidth 180, a 10dp margin of 30 px and a bitmap 150 px wide give
        // (180−30)/150·1.2 = 1.2. The loops below clamp velocityY into [0.96, 1.2).
        float mBaseVelocityY = (itemWidth - basePointMargin) / mPortraitBitmap.getWidth() * 1.2f;
        float basePointMin = mBaseVelocityY * 0.8f;
        float mBaseVelocityX = DisplayUtils.dpToPx(2.5f);
        float mBaseOffsetX = DisplayUtils.dpToPx(1.5f);
        float mBaseParticleSizeMin = DisplayUtils.dpToPx(6f);
        float mBaseParticleSizeMax = DisplayUtils.dpToPx(5f);
        float baseLifetime = -travelHeight;
        for (int i = 0; i < mItemCount; i++) {
            float velocityY = (float) random.nextDouble() * mBaseVelocityY;
            velocityY = velocityY < basePointMin ? basePointMin : velocityY;
            // velocityX falls in (1.5dp−2.5dp, 1.5dp], i.e. from just above −1dp up to 1.5dp; an
            // exact zero is replaced by 1.5dp so no particle moves straight down.
            float velocityX = mBaseOffsetX - random.nextFloat() * mBaseVelocityX;
            if (velocityX == 0) {
                velocityX = mBaseOffsetX;
            }
            float lifetime = random.nextFloat();
            if (i == 0 && velocityX < 0) {
                continue;
            }
            // nextFloat·(6dp−5dp)+5dp puts every size between 5dp and 6dp.
            float particleSize = random.nextFloat() * (mBaseParticleSizeMin - mBaseParticleSizeMax) + mBaseParticleSizeMax;

            Particle mCardMixedParticle = createParticle(mPortraitBitmap, i * itemWidth + random.nextInt(10), baseLifetime - random.nextInt(10), velocityY, velocityX, particleSize, lifetime);
            particles.add(mCardMixedParticle);
        }

        // 第二排
        baseLifetime = -travelHeight * 0.3f;
        for (int i = 0; i < mItemCount; i++) {
            float velocityY = (float) random.nextDouble() * mBaseVelocityY;
            velocityY = velocityY < basePointMin ? basePointMin : velocityY;
            float velocityX = mBaseOffsetX - random.nextFloat() * mBaseVelocityX;
            if (velocityX == 0) {
                velocityX = mBaseOffsetX;
            }
            if (i == 0 && velocityX < 0) {
                continue;
            }
            float lifetime = random.nextFloat();
            float particleSize = random.nextFloat() * (mBaseParticleSizeMin - mBaseParticleSizeMax) + mBaseParticleSizeMax;
            Particle mCardMixedParticle = createParticle(mPortraitBitmap, i * itemWidth + random.nextInt(5), baseLifetime - random.nextInt(5), velocityY, velocityX, particleSize, lifetime);
            particles.add(mCardMixedParticle);
        }

        baseLifetime = -travelHeight * 0.6f;
        for (int i = 0; i < mItemCount; i++) {
            float velocityY = (float) random.nextDouble() * mBaseVelocityY;
            velocityY = velocityY < basePointMin ? basePointMin : velocityY;
            float velocityX = mBaseOffsetX - random.nextFloat() * mBaseVelocityX;
            if (velocityX == 0) {
                velocityX = mBaseOffsetX;
            }
            if (i == 0 && velocityX < 0) {
                continue;
            }
            float lifetime = random.nextFloat();
            float particleSize = random.nextFloat() * (mBaseParticleSizeMin - mBaseParticleSizeMax) + mBaseParticleSizeMax;
            Particle mCardMixedParticle = createParticle(mPortraitBitmap, i * itemWidth + random.nextInt(5), baseLifetime - random.nextInt(5), velocityY, velocityX, particleSize, lifetime);
            particles.add(mCardMixedParticle);
        }

        Log.d("wzt-anim", "start partical anim, mActiveParticles size:" + particles.size() + ", width:" + width + ", itemWidth:" + itemWidth);
        // Marks the start of the burst for the timeout check in drawParticles; the loop is started
        // only after all particles are in the list.
        startTime = System.currentTimeMillis();
        startWorker();
    }

    /**
     * A gift icon that rises from the tapped control, swaying sideways within half its size of its
     * start column, and disappears when it fades out or reaches the top.
     */
    public class PathObjGift {
        private Bitmap bitmap;
        private Rect srcRect;
        private Rect dstRect;
        private Paint paint;

        private float speed;
        private int minY;
        private float speedStep = 0.5f;
        private int maxSpeed = 5;
        private int centerX = 0;
        private int startY = 0;
        private int frameCount;
        private float swayVelocity;
        private float posY;
        private float posX;
        private int halfSize;
        private int size;
        private int minX;
        private int maxX;

        private int alpha = 255;
        private int alphaStep = 2;

        /**
         * x comes from the anchor's getLocationX, and y from its icon's window location made
         * relative to this view plus size, so posY is the sprite's bottom edge. An unrecognised
         * anchor returns early with the rectangles and paint unset. speed is set to 5 before
         * maxSpeed is lowered, and it only ever grows, so every sprite moves 5 px per frame.
         */
        public PathObjGift(int height, Bitmap bitmap, View anchor, int size) {
            this.bitmap = bitmap;
            this.size = size;
            this.halfSize = size / 2;
            int[] loc = {0, 0};
            boolean isGiftItemView = anchor instanceof GiftBaseItemView;
            if (isGiftItemView) {
                GiftBaseItemView giftItemView = (GiftBaseItemView) anchor;
                giftItemView.getIconView().getLocationInWindow(loc);
            } else if (anchor instanceof BaseBackpackItemView) {
                BaseBackpackItemView backpackItemView = (BaseBackpackItemView) anchor;
                backpackItemView.getIconView().getLocationInWindow(loc);
            } else if (anchor instanceof GiftBurstViewV2) {
                GiftBurstViewV2 giftRepeatView = (GiftBurstViewV2) anchor;
                giftRepeatView.getBtnView().getLocationInWindow(loc);
            } else {
                return;
            }

            if (isGiftItemView) {
                GiftBaseItemView giftItemView = (GiftBaseItemView) anchor;
                loc[0] = giftItemView.getLocationX();
            } else if (anchor instanceof BaseBackpackItemView) {
                BaseBackpackItemView backpackItemView = (BaseBackpackItemView) anchor;
                loc[0] = backpackItemView.getLocationX();
            } else if (anchor instanceof GiftBurstViewV2) {
                GiftBurstViewV2 giftRepeatView = (GiftBurstViewV2) anchor;
                loc[0] = giftRepeatView.getLocationX();
            } else {
                return;
            }

            // cache this surface's vertical offset in the window once
            if (VoteSurface.this.windowOffsetY == 0) {
                int[] windowLoc = {0, 0};
                VoteSurface.this.getLocationInWindow(windowLoc);
                VoteSurface.this.windowOffsetY = windowLoc[1];
            }

            this.centerX = loc[0] + halfSize;
            this.startY = (loc[1] - VoteSurface.this.windowOffsetY + size);

            this.minY = 0;
            // 4 − nextInt(8) gives −3..4 px per frame; 0 becomes 2 when nextInt(10) is 6–9 and −2
            // otherwise.
            this.swayVelocity = 4 - random.nextInt(8);
            if (this.swayVelocity == 0) {
                this.swayVelocity = random.nextInt(10) > 5 ? 2 : -2;
            }

            this.posY = startY;
            this.posX = centerX;
            this.minX = centerX - halfSize;
            this.maxX = centerX + halfSize;

            srcRect = new Rect(0, 0, size, size);
            dstRect = new Rect(0, 0, halfSize, this.size / 2);

            paint = new Paint();
            paint.setAntiAlias(true);

            speed = maxSpeed;
            if (height <= 600) {
                if (height > 500) {
                    maxSpeed = 4;
                    alphaStep = 2;
                } else if (height > 350) {
                    maxSpeed = 4;
                    alphaStep = 2;
                } else if (height > 300) {
                    maxSpeed = 4;
                    alphaStep = 2;
                } else {
                    maxSpeed = 4;
                    alphaStep = 2;
                }
            }
        }

        /**
         * While the bottom edge is more than size px below the top, alpha drops by alphaStep each
         * frame; at 2 per frame, 255 reaches 0 after 128 frames, about 640 px of rise at 5 px per
         * frame. Closer to the top, it is cut to 0 at once. The returned 0 is not used.
         */
        private int updateAlpha() {
            int currentY = (int) posY;
            if (currentY > size) {
                alpha -= alphaStep;
                if (alpha < 0) {
                    alpha = 0;
                }
                paint.setAlpha(alpha);
            } else if (currentY <= size) {
                alpha = 0;
                paint.setAlpha(alpha);
            }
            return 0;
        }

        public int getAlpha() {
            return alpha;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Moves up by speed, then returns null once posY passes above minY (0), which tells
         * drawPathObjs to drop the sprite. The sway reverses when posX leaves [minX, maxX], so it
         * can overshoot by one step. The same Rect is returned each frame, sized 2·halfSize by
         * size with its bottom at posY.
         */
        public Rect nextDstRect() {
            posY -= speed;
            if (speed < maxSpeed) {
                speed += speedStep;
            }
            if (posY < minY) {
                posY = minY;
                return null;
            }

            posX += swayVelocity;
            if (posX > maxX || posX < minX) {
                swayVelocity = -swayVelocity;
            }
            dstRect.left = (int) (posX - halfSize);
            dstRect.right = (int) (posX + halfSize);
            dstRect.top = (int) (posY - size);
            dstRect.bottom = (int) (posY);

            frameCount++;
            updateAlpha();

            return dstRect;
        }

        public Paint getPaint() {
            return paint;
        }

        public Rect getSrcRect() {
            return srcRect;
        }
    }

    /**
     * A rising sprite that grows into full size over totalFrames frames, sways with a direction
     * re-picked at random, and fades near the top; height is both its full height and its fade
     * threshold.
     */
    public class PathObj {

        /**
         * nextDstRect draws sway values from this view's random, so owner must be set before the
         * first frame.
         */
        VoteSurface owner;
        private Bitmap bitmap;
        private Rect srcRect;
        private Rect dstRect;
        private float speed;
        private int maxSpeed;
        private float speedStep;
        private Paint paint;
        private float posY;
        private float posX;
        private float swayVelocity;
        private int swayPeriod;
        private int swayCount;
        private int minY;
        private int height;
        private int minX;
        private int maxX;
        private int totalFrames;
        private int frame;
        private int halfWidth;
        private int alpha;
        private int alphaStep;

        /**
         * Same fade rule as the gift sprite, but with height as the distance from the top at which
         * alpha is cut to 0.
         */
        private int updateAlpha() {
            int currentY = (int) posY;

            if (currentY > height) {
                alpha -= alphaStep;
                if (alpha < 0) {
                    alpha = 0;
                }
                paint.setAlpha(alpha);
            } else if (currentY <= height) {
                alpha = 0;
                paint.setAlpha(alpha);
            }
            return 0;
        }

        public int getAlpha() {
            return alpha;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Example of the scale: with totalFrames 10 at frame 5, p = 0.5, so the rect is halfWidth
         * wide and height/2 tall, bottom-anchored at posY. Inside the bounds, once swayCount
         * passes swayPeriod, a new sway in (−1, 1] is drawn and the count restarts.
         */
        public Rect nextDstRect() {
            posY -= speed;
            if (speed < maxSpeed) {
                speed += speedStep;
            }
            if (posY < minY) {
                posY = minY;
                return null;
            }

            posX += swayVelocity;
            if (posX > maxX || posX < minX) {
                swayVelocity = -swayVelocity;
            } else if (swayCount > swayPeriod) {
                swayVelocity = (1 - owner.random.nextFloat() * 2);
                swayCount = 0;
            }

            swayCount++;

            if (frame < totalFrames) {
                float p = frame / (float) totalFrames;
                dstRect.left = (int) (posX - halfWidth * p);
                dstRect.right = (int) (posX + halfWidth * p);
                dstRect.top = (int) (posY - height * p);
                dstRect.bottom = (int) posY;
            } else {
                dstRect.left = (int) (posX - halfWidth);
                dstRect.right = (int) (posX + halfWidth);
                dstRect.top = (int) (posY - height);
                dstRect.bottom = (int) posY;
            }

            frame++;
            updateAlpha();

            return dstRect;
        }

        public Paint getPaint() {
            return paint;
        }

        public Rect getSrcRect() {
            return srcRect;
        }
    }

}
