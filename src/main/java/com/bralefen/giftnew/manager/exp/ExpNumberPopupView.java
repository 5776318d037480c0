/*
 * Draws floating "+Exp N" labels on a transparent TextureView from a background thread after a
 * gift is sent. GiftExpNumberPopupManager calls showGiftExp, which works out the amount and builds
 * an ExpNumberBean whose AnimatorSet starts at once; after a 100 ms delay on the main looper a
 * ZanXinRunnable adds it to the shared beans list and starts a DrawThread if none is held. That
 * thread clears and redraws every unfinished bean about every 10 ms, reading the position, alpha
 * and size the animators write, and exits and clears the list once no bean is still running. The
 * drawThread reference is set to null whenever a thread is stopped, which is how startDrawThread
 * and onSurfaceTextureAvailable know to make a new one.
 */
package com.bralefen.giftnew.manager.exp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ExpNumberPopupView extends TextureView implements TextureView.SurfaceTextureListener, WeakHandler.IHandler {
    private static final String TAG = ExpNumberPopupView.class.getSimpleName();

    /**
     * Null means no thread is held; a non-null value may hold a thread that exists but has not
     * been started, as right after the constructor.
     */
    private AtomicReference<DrawThread> drawThread;
    /**
     * Copy-on-write so the draw thread can iterate while the main thread adds; the add and the
     * final clear both run under this view's monitor.
     */
    private final CopyOnWriteArrayList<ExpNumberBean> beans = new CopyOnWriteArrayList<>();
    private GiftExpNumberPopupManager popupManager;
    private GiftEventSubject eventSubject;

    private WeakHandler handler;

    public ExpNumberPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpNumberPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        popupManager = new GiftExpNumberPopupManager(this);
        // Bound to the main looper, so delayed adds and bean stops run on the UI thread.
        handler = new WeakHandler(this, Looper.getMainLooper());
        // Not opaque, so the cleared pixels let the views underneath show through.
        setOpaque(false);
        setSurfaceTextureListener(this);
        // Created but not started here; onSurfaceTextureAvailable starts it once a surface exists.
        drawThread = new AtomicReference<>(new DrawThread());
    }

    public void showNumber(ExpNumberBean bean) {
        // Dropped outright when this view or an ancestor is not visible, e.g. after
        // setPopupVisible made it INVISIBLE.
        if (!isShown()){
            return;
        }
        // The bean's animation began when it was built, so it advances undrawn during this 100 ms
        // delay.
        handler.postDelayed(new ZanXinRunnable(bean), 100);
    }

    public void release() {
        stopBeanAnimations();
        // Clearing the flag ends the thread's loop after its current frame; nulling the reference
        // lets startDrawThread create a new thread later.
        if (drawThread != null && drawThread.get() != null) {
            drawThread.get().running.set(false);
            drawThread = null;
        }
        if (popupManager != null) {
            popupManager.unsubscribe();
        }
    }

    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        popupManager.subscribe(eventSubject);
    }

    public void showGiftExp(GiftModel giftModel, JSONObject relative) {
        // optJSONObject gives null when "customRepeat" is absent, which skips the multiplier
        // below.
        JSONObject customData = relative.optJSONObject("customRepeat");
        String exp = giftModel.property.descexp;
        if (TextUtils.isEmpty(exp)) {
            return;
        }
        int quanmaiSize = giftModel.quanmaiSize;
        // A quanmaiSize of 0 or less counts as 1.
        if (quanmaiSize < 1) {
            quanmaiSize = 1;
        }
        // Example: descexp "20", quanmaiSize 3 and a customRepeat number of 5 give 20 * 3 = 60,
        // then 300; parseInt throws on text that is not a number.
        int obtainedExp = Integer.parseInt(exp) * quanmaiSize;
        if (customData != null) {
            long number = customData.optLong("number");
            // optLong yields 0 when "number" is missing, and 0 leaves the amount as it is instead
            // of zeroing it.
            if (number != 0) {
                obtainedExp *= number;
            }
        }
        // Zero height means no layout yet; the bean constructor divides by the height, so it must
        // not be built then.
        if (getHeight() == 0) {
            return;
        }
        ExpNumberBean bean = new ExpNumberBean(this);
        bean.text = "+Exp " + obtainedExp;
        showNumber(bean);
    }

    public void stopAnimations() {
        stopBeanAnimations();
    }


    /**
     * Acts only when no thread is held; a held thread that has not started is left for
     * onSurfaceTextureAvailable.
     */
    public void startDrawThread() {
        if (drawThread == null) {
            drawThread = new AtomicReference<>(new DrawThread());
            DrawThread thread = drawThread.get();
            ShadowThread.setThreadName(thread, "\u200bcom.bralefen.giftnew.manager.exp.ExpNumberPopupView");
            thread.start();
        }
    }

    public void stopBeanAnimations() {
        // With no draw thread held, the beans are left running.
        if (drawThread == null || drawThread.get() == null) {
            return;
        }
        for (final ExpNumberBean expBean : beans) {
            // Each cancel is posted to the main looper instead of running on the caller's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (expBean != null) {
                        expBean.stop();
                    }
                }
            });
        }
    }

    class DrawThread extends Thread {

        /**
         * Cleared by release, onSurfaceTextureDestroyed or the thread itself; the loop tests it
         * once per frame.
         */
        AtomicBoolean running = new AtomicBoolean(true);

        DrawThread() {
            super(ShadowThread.makeThreadName("exp number draw thread", "\u200bcom.bralefen.giftnew.manager.exp.ExpNumberPopupView$DrawThread"));
        }

        @Override
        public void run() {
            super.run();

            Canvas canvas;
            while (running.get()) {
                canvas = null;
                try {
                    // lockCanvas returns null when no surface can be locked; the exception from
                    // drawColor is then caught below and the loop tries again after the sleep.
                    canvas = lockCanvas();
                    // CLEAR mode wipes the previous frame to full transparency, as the texture
                    // keeps its old contents.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    boolean finish = true;
                    List<ExpNumberBean> beanList = new ArrayList<>();

                    for (ExpNumberBean bean : beans) {
                        // A bean whose end listener has set isEnd is skipped, so its label
                        // disappears from the next frame on.
                        if (bean.isEnd()) {
                            continue;
                        } else {
                            finish = false;
                            bean.draw(canvas);
                        }
                    }

                    // Any live bean clears the flag, and an empty list also counts as finished;
                    // the thread then stops, drops itself and clears all beans.
                    if (finish) {
                        // The check is repeated under the monitor because ZanXinRunnable may add a
                        // bean after the first pass; without it that bean would be cleared before
                        // ever being drawn.
                        synchronized (ExpNumberPopupView.this) {
                            for (ExpNumberBean bean : beans) {
                                if (!bean.isEnd()) {
                                    finish = false;
                                }
                            }
                            if (finish) {
                                running.set(false);
                                // The shared reference is nulled only if it still points at this
                                // thread, so a newer thread stored there is left in place.
                                if (drawThread != null && drawThread.get() == this) {
                                    drawThread = null;
                                }
                                beans.clear();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        // The frame is posted even when drawing threw, so the locked canvas is
                        // always released.
                        unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    // At most about 100 frames per second, plus drawing time.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending bean adds and stop posts so none run after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // After release or surface destruction the reference is null, so a fresh thread is made
        // for the new surface.
        if (drawThread == null) {
            drawThread = new AtomicReference<>(new DrawThread());
        }
        // Starts the held thread only if it is not running, e.g. the unstarted one from the
        // constructor.
        if (drawThread.get() != null && !drawThread.get().isAlive()) {
            DrawThread thread = drawThread.get();
            ShadowThread.setThreadName(thread, "\u200bcom.bralefen.giftnew.manager.exp.ExpNumberPopupView");
            thread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops drawing before the surface goes away; a frame already in progress may still
        // finish.
        if (drawThread != null && drawThread.get() != null) {
            drawThread.get().running.set(false);
            drawThread = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * One label: its two animators write point, alpha and textSize, and the draw thread reads them
     * each frame to paint the text.
     */
    public static class ExpNumberBean {
        private static final int DEFAULT_TEXT_SIZE = DisplayUtils.dp2px(16.0f);
        Paint textPaint;
        private View view;
        Point startPoint, endPoint;
        /**
         * Runs 0 to 255 in phase one and back to 0 in phase two.
         */
        public int alpha = 0;
        public Point point;
        /**
         * Set only by the AnimatorSet end listener; AnimatorSet.cancel also calls onAnimationEnd,
         * so stop ends the bean as well.
         */
        AtomicBoolean isEnd;
        String text;
        public int textSize;
        private AnimatorSet moveAnimSet;

        ExpNumberBean(ExpNumberPopupView view) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            point = new Point();
            isEnd = new AtomicBoolean(false);
            this.text = "";

            this.view = view;
            // Example: height 300 and a random value of 0.5 give startY 300 + 100 = 400 and
            // duration 400 * 400 / 300 = 533 ms; the offset lies in [50, 150), so the label starts
            // just below the bottom edge and phase one lasts a little over 400 ms.
            int startY = view.getHeight() + (int) (Math.random() * 100 + 50);
            int duration = startY * 400 / view.getHeight();
            // Top edge; drawText uses point.y as the text baseline.
            int endY = 0;
            init(new Point(view.getWidth() / 2, startY), new Point(view.getWidth() / 2, endY), duration);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(Point start, final Point end, int duration) {
            startPoint = start;
            endPoint = end;
            textSize = DEFAULT_TEXT_SIZE;
            point.x = start.x;
            point.y = start.y;

            moveAnimSet = new AnimatorSet();
            // Phase one rises from startY to the middle of the view, accelerating, while alpha and
            // size grow from 0 to full.
            ValueAnimator scaleValueAnimatorstart1 = ValueAnimator.ofInt(start.y, view.getMeasuredHeight() / 2);
            scaleValueAnimatorstart1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    point.y = (int) animation.getAnimatedValue();
                    alpha = (int) (animation.getAnimatedFraction() * 255);
                    textSize = (int) (DEFAULT_TEXT_SIZE * animation.getAnimatedFraction());
                }
            });

            scaleValueAnimatorstart1.setDuration(duration);
            scaleValueAnimatorstart1.setInterpolator(new AccelerateInterpolator());

            // Phase two, after a 200 ms pause, rises from the middle to the top in 400 ms while
            // fading and shrinking back to 0.
            ValueAnimator scaleValueAnimatorstart2 = ValueAnimator.ofInt(view.getMeasuredHeight() / 2, end.y);
            scaleValueAnimatorstart2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    point.y = (int) animation.getAnimatedValue();
                    alpha = (int) ((1 - animation.getAnimatedFraction()) * 255);
                    textSize = (int) (DEFAULT_TEXT_SIZE * (1 - animation.getAnimatedFraction()));
                }
            });
            scaleValueAnimatorstart2.setInterpolator(new DecelerateInterpolator());
            scaleValueAnimatorstart2.setStartDelay(200);
            scaleValueAnimatorstart2.setDuration(400);

            moveAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Alpha 0 and the end position make any frame drawn before the next isEnd
                    // check invisible.
                    isEnd.set(true);
                    alpha = 0;
                    point.y = end.y;
                }
            });

            // Phase two starts only when phase one ends; the whole set begins in the constructor,
            // before the bean is in the list.
            moveAnimSet.playSequentially(scaleValueAnimatorstart1, scaleValueAnimatorstart2);
            moveAnimSet.start();
        }

        private boolean isEnd() {
            return isEnd.get();
        }

        private void stop() {
            if (moveAnimSet != null) {
                moveAnimSet.cancel();
            }
        }

        public void draw(Canvas canvas) {
            // setColor also sets alpha from the colour, so setAlpha must come after it; center
            // alignment makes point.x the middle of the text.
            textPaint.setColor(Color.parseColor("#FFDB44"));
            textPaint.setTypeface(Typeface.SANS_SERIF);//字体风格
            textPaint.setAlpha(alpha);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            canvas.drawText(text, point.x, point.y, textPaint);
        }
    }

    /**
     * Adds its bean under the view's monitor, the same lock the draw thread holds when it decides
     * to finish and clears the list.
     */
    public class ZanXinRunnable implements Runnable {

        private ExpNumberBean bean;

        ZanXinRunnable(ExpNumberBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            // Holding the lock keeps the add out of the gap between the thread's final check and
            // beans.clear(); startDrawThread then makes a new thread if the old one has already
            // dropped itself.
            synchronized (ExpNumberPopupView.this) {
                beans.add(bean);
                LivingLog.log(TAG, " exp number list size: " + beans.size());
                startDrawThread();
            }
        }
    }

}
