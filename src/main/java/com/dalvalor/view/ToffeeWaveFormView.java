/*
 * Draws a scrollable window of an audio waveform, using the waveform info and duration held
 * statically by ToffeeMusicChooseStartView, and lets the user move the window's left edge,
 * startMarkMs, by dragging or flinging. Each touch event first updates local touch state and is
 * then passed to a ToffeeScaleDragDetector. Its callbacks either shift startMarkMs directly
 * (onDrag) or start a FlingRunnable that steps a scroller once per frame. Each onDraw draws one
 * min/max line per pixel and queues a handler message 10 ms later; handleMessage reads the
 * playback position and invalidates again, so the view keeps redrawing while the info is set.
 */
package com.dalvalor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.widget.ScrollerCompat;

import com.bralefen.base.WeakHandler;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeWaveFormInfo;
import com.dalvalor.listener.IToffeeOnScaleDragGestureListener;
import com.dalvalor.listener.IToffeeWaveFormListener;
import com.dalvalor.utils.ToffeeWaveUtil;

import java.util.List;

public class ToffeeWaveFormView extends View implements IToffeeOnScaleDragGestureListener, WeakHandler.IHandler {

    private static final String logTag = ToffeeWaveFormView.class.getSimpleName();

    private Paint wavePaint;

    private Paint dimmedPaint;

    private FlingRunnable flingRunnable;

    private ToffeeScaleDragDetector scaleDragDetector;

    private IToffeeWaveFormListener waveFormListener;

    /**
     * Upper limit for scrolling: startMarkMs is clamped so that startMarkMs + viewMilliSecs stays
     * within it. It is set only by updateTotalMillis.
     */
    private double totalMilliSecs = 0;

    /**
     * Time in ms at the left edge of the view. It is kept at or above zero after each drag or
     * fling step.
     */
    private double startMarkMs = 0;

    /**
     * Length of time one view width shows, 15 s by default. It is also pushed into the shared info
     * by applyWaveFormInfo.
     */
    private int viewMilliSecs = 15 * 1000;

    /**
     * Playback position read from the listener in handleMessage; pixels before it are drawn with
     * dimmedPaint.
     */
    private int playbackMillis;

    /**
     * Cleared by setViewMilliSecs, which stops handleMessage from reporting when playback runs
     * past the window.
     */
    private boolean autoScroll = true;

    /**
     * Bound to the main looper so messages queued in onDraw reach handleMessage on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    public ToffeeWaveFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ToffeeWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void stopFling() {
        if (flingRunnable != null) {
            flingRunnable.stop();
            flingRunnable = null;
        }
    }

    private void validateWidth() {
        int viewWidth = getMeasuredWidth();

        if (ToffeeMusicChooseStartView.waveFormInfo != null) {
            if (viewWidth <= 0) {
                return;
            }
        }
    }

    /**
     * Walks one screen pixel at a time from the pixel matching startMarkMs and draws a vertical
     * line between that pixel's min and max sample. The loop ends at the view width, when the
     * source pixel leaves the range 0 to waveformLen, or when the data has no pair left.
     */
    private void drawWave(Canvas canvas, ToffeeWaveFormInfo waveInfo) {
        int viewHeight = getMeasuredHeight();

        final int sampleRate = waveInfo.getSample_rate();
        final int samplesPerPixel = waveInfo.getSamples_per_pixel(getMeasuredWidth());
        List<Integer> data = waveInfo.getData();

        if (data == null) {
            Log.e(logTag, "drawWave data is null");
            return;
        }

        int duration = (int) ToffeeMusicChooseStartView.duration;

        // The waveform length is computed over at least one full window, so a clip shorter than
        // viewMilliSecs does not stretch across the whole width.
        int currentDuration = duration >= viewMilliSecs ? duration : viewMilliSecs;

        int waveformLen = waveInfo.getLength(getMeasuredWidth(), currentDuration);

        // 8-bit samples are scaled up to the 16-bit range
        int channelOffset = 0;
        if (waveInfo.getBits() == 8) {
            channelOffset = 1;
        }

        int innerWidth = getMeasuredWidth();

        int startPixel = waveInfo.getStartPixel((int) startMarkMs, getMeasuredWidth());

        int lastX = -1;

        float measuredPixel = 0;
        for (; measuredPixel < innerWidth && (startPixel >= 0) && (startPixel < waveformLen); measuredPixel++, startPixel++) {
            // Each source pixel takes two list entries (min at 2n, max at 2n+1), so pixel n needs
            // index 2n+1 to exist.
            if ((startPixel * 2) >= data.size()) {
                break;
            }
            if (((int) measuredPixel) == lastX) {
                continue;
            } else {
                lastX = (int) measuredPixel;
            }

            int minPixelValue;
            int maxPixelValue;
            {
                int i = startPixel * 2;
                minPixelValue = data.get(i);
                if (channelOffset != 0) {
                    minPixelValue *= 256;
                }

                // Shifting by 32768 maps a signed 16-bit sample into 0..65535. For example, 8-bit
                // 64 becomes 16384, then 49152.
                minPixelValue += 32768;
            }
            {
                int i = (startPixel * 2) + 1;
                maxPixelValue = data.get(i);
                if (channelOffset != 0) {
                    maxPixelValue *= 256;
                }
                maxPixelValue += 32768;
            }

            // Flips the value so higher samples sit nearer the top. With height 200, a value of
            // 49152 gives y = 200 - 150 = 50, and 16384 gives y = 150.
            int minLineY = viewHeight - (viewHeight * minPixelValue) / 65536;

            int maxLineY = viewHeight - (viewHeight * maxPixelValue) / 65536;

            if (playbackMillis > 0) {
                // The result is compared with startPixel, an absolute waveform pixel, so the
                // dimmed part tracks playback whatever the scroll offset.
                int playbackPixel =
                        ToffeeWaveUtil.calcDurationSeconds(playbackMillis, sampleRate, samplesPerPixel);
                if (startPixel < playbackPixel) {
                    canvas.drawLine(measuredPixel, minLineY, measuredPixel, maxLineY, dimmedPaint);
                } else {
                    canvas.drawLine(measuredPixel, minLineY, measuredPixel, maxLineY, wavePaint);
                }
            } else {
                canvas.drawLine(measuredPixel, minLineY, measuredPixel, maxLineY, wavePaint);
            }
        }
    }


    /**
     * Reads the two line colours from the styleable attributes, defaulting to black and gray when
     * attrs is null or an attribute is absent. A stroke width of 0 makes Paint draw one-pixel
     * hairlines.
     */
    private void init(Context context, AttributeSet attrs) {
        int waveColor = Color.BLACK;
        int dimmedWaveColor = Color.GRAY;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.D);
            waveColor = a.getColor(R.styleable.D_toffeeWaveColor, Color.BLACK);
            dimmedWaveColor = a.getColor(R.styleable.D_toffeeDimmedWaveColor, Color.GRAY);
            a.recycle();
        }
        wavePaint = new Paint();
        wavePaint.setColor(waveColor);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setStrokeWidth(0);

        dimmedPaint = new Paint();
        dimmedPaint.setColor(dimmedWaveColor);
        dimmedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dimmedPaint.setStrokeWidth(0);

        scaleDragDetector = new ToffeeScaleDragDetector(context, this);
    }

    /**
     * Drag moves the window against the finger, hence -dx: dragging left (negative dx) moves
     * startMarkMs later. The end is clamped first and zero second, so a clip shorter than
     * viewMilliSecs ends at 0. For example, total 60000, window 15000, start 50000 gives 45000.
     */
    @Override
    public void onDrag(float dx, float dy) {
        if (ToffeeMusicChooseStartView.waveFormInfo != null) {

            if (scaleDragDetector.isScaling()) {
                return;
            }


            int sampleRate = ToffeeMusicChooseStartView.waveFormInfo.getSample_rate();
            int samplesPerPixel = ToffeeMusicChooseStartView.waveFormInfo.getSamples_per_pixel(getMeasuredWidth());

            if (dx == 0) {
                return;
            } else {
                double millis = ToffeeWaveUtil.calcDurationMillis(-dx, sampleRate, samplesPerPixel);
                startMarkMs += millis;
                if (startMarkMs + viewMilliSecs > totalMilliSecs) {
                    startMarkMs = totalMilliSecs - viewMilliSecs;
                }
            }
            if (startMarkMs < 0) {
                startMarkMs = 0;
            }
            invalidate();
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {

    }

    /**
     * Schedules the next fling step for the next display frame on API 16+, or about 16 ms later on
     * older versions.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void postFrame(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 1000 / 60);
        }
    }

    @Override
    public void onScaleAndDrag(float dx, float dy, float vx, float vy) {
        flingRunnable = new FlingRunnable(getContext());
        flingRunnable.fling((int) dx, (int) vx);
        post(flingRunnable);
    }

    @Override
    public void onGestureStart() {

    }

    @Override
    public void onGestureEnd() {

    }

    private class FlingRunnable implements Runnable {

        private final ScrollerCompat scroller;

        private int lastX;

        public FlingRunnable(Context context) {
            scroller = ScrollerCompat.create(context);
        }

        /**
         * Aborting finishes the scroller, so an already posted run() reports the position once and
         * stops rescheduling.
         */
        public void stop() {
            scroller.abortAnimation();
        }

        /**
         * Despite its parameter names, the first argument is a pixel offset and the second is the
         * fling velocity. Bounds and origin are shifted by that offset, so the scroller's x minus
         * lastX gives the absolute start pixel. For example, offset 10 and start pixel 300 give
         * origin 310.
         */
        public void fling(int vx, int vy) {

            if (ToffeeMusicChooseStartView.waveFormInfo == null) {
                return;
            }
            int sampleRate = ToffeeMusicChooseStartView.waveFormInfo.getSample_rate();
            int samplesPerPixel = ToffeeMusicChooseStartView.waveFormInfo.getSamples_per_pixel(getMeasuredWidth());
            int waveformLen = ToffeeMusicChooseStartView.waveFormInfo.getLength(getMeasuredWidth(), (int) ToffeeMusicChooseStartView.duration);

            int leftBound = (vx < 0) ? 0 : vx;
            // Keeps the last full window on screen: the right bound is the waveform length minus
            // one view width, plus the offset. It is floored at 0 for short waveforms.
            int rightBound = waveformLen - (getMeasuredWidth() - vx);
            if (rightBound < 0) {
                rightBound = 0;
            }

            lastX = vx;

            int origin = vx + ToffeeWaveUtil.calcDurationSeconds(startMarkMs, sampleRate, samplesPerPixel);

            scroller.fling(origin, 0, vy, 0, leftBound, rightBound, 0, 0);
        }

        @Override
        public void run() {
            // The finished check comes before the info check, so the final position is reported
            // even if the info was cleared mid-fling.
            if (scroller.isFinished()) {
                if (waveFormListener != null) {
                    waveFormListener.onPositionChanged(startMarkMs);
                }

                return;
            }

            if (ToffeeMusicChooseStartView.waveFormInfo == null) {
                return;
            }

            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int sampleRate = ToffeeMusicChooseStartView.waveFormInfo.getSample_rate();
                int samplesPerPixel = ToffeeMusicChooseStartView.waveFormInfo.getSamples_per_pixel(getMeasuredWidth());

                // Scrolled this many pixels
                int dx = newX - lastX;

                // Convert to millis
                double millis = ToffeeWaveUtil.calcDurationMillis(dx, sampleRate, samplesPerPixel);
                if (millis < 0) {
                    millis = 0;
                }
                if (millis + viewMilliSecs > totalMilliSecs) {
                    millis = totalMilliSecs - viewMilliSecs;
                }

                // Update start mark
                if (startMarkMs != millis) {
                    startMarkMs = millis;
                    if (startMarkMs < 0) {
                        startMarkMs = 0;
                    }
                    invalidate();
                }
                // Reposts only while computeScrollOffset reports motion; the next run after it
                // stops takes the finished branch and notifies the listener.
                postFrame(this);
            }

        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (waveFormListener != null && ToffeeMusicChooseStartView.waveFormInfo != null) {
            playbackMillis = waveFormListener.getWaveFormWidth();
            if (autoScroll) {
                if (playbackMillis >= startMarkMs + ToffeeMusicChooseStartView.waveFormInfo.sViewMilliSecs) {
                    if (waveFormListener != null) {
                        Log.e(logTag, "rjv683 handleMessage call mWaveFormListener.onScrollChanged ");
                        waveFormListener.onPositionChanged(startMarkMs);
                    }
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFling();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ToffeeWaveFormInfo waveInfo = ToffeeMusicChooseStartView.waveFormInfo;
        if (waveInfo == null) {
            // Without waveform info it retries drawing every 20 ms, but only while visible, so a
            // hidden view does not keep polling.
            if (getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postInvalidate();
                    }
                }, 20);
            }
            return;
        }

        drawWave(canvas, waveInfo);

        // Removing message 0 before sending keeps at most one pending refresh, however often
        // onDraw runs.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 10);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        validateWidth();
        // Reports the start position once the view has a width, since pixel and time conversions
        // depend on getMeasuredWidth.
        if (waveFormListener != null && w > 0 && ToffeeMusicChooseStartView.waveFormInfo != null) {
            Log.e(logTag, "rjv683 onSizeChanged call mWaveFormListener.onScrollChanged");
            waveFormListener.onPositionChanged(startMarkMs);
        }
    }

    /**
     * Start mark captured on ACTION_DOWN, so a gesture that barely moves can be undone on release.
     */
    private double oldStartMarkMs = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                Log.e(logTag, "rjv683 onTouchEvent ACTION_DOWN ");
                oldStartMarkMs = startMarkMs;
                // Disallow parent views from intercept touch events
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                // Stop any running fling
                stopFling();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                Log.e(logTag, "rjv683 onTouchEvent ACTION_UP/ACTION_CANCEL mOldStartMarkMS = " + oldStartMarkMs + " mStartMarkMS = " + startMarkMs);
                // Allow parent views to intercept touch events
                parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }

                if (waveFormListener != null && Math.abs(startMarkMs - oldStartMarkMs) > 50) {
                    waveFormListener.onPositionChanged(startMarkMs);
                } else {
                    startMarkMs = oldStartMarkMs;
                }
                break;
        }
        return scaleDragDetector.onTouchEvent(ev);
    }

    /**
     * Total length is taken from the shared duration rather than the waveform info, so it must be
     * called after that duration is set.
     */
    public void updateTotalMillis() {
        totalMilliSecs = ToffeeMusicChooseStartView.duration;
        Log.e(logTag, "1 mTotalMilliSecond = " + totalMilliSecs);
        validateWidth();
    }

    public void setStartMarkMs(int startMarkMs) {
        this.startMarkMs = (double) startMarkMs;
    }

    public void setViewMilliSecs(int viewMilliSecs) {
        this.viewMilliSecs = viewMilliSecs;
        autoScroll = false;
    }

    /**
     * The argument is only null-checked; the window length is written into the shared static info,
     * which must already be non-null.
     */
    public void applyWaveFormInfo(ToffeeWaveFormInfo waveFormInfo) {
        if (waveFormInfo == null) {
            return;
        }
        ToffeeMusicChooseStartView.waveFormInfo.setViewMilliSecs(viewMilliSecs);
        updateTotalMillis();
        invalidate();
    }

    /**
     * The listener supplies the playback position and receives every onPositionChanged report;
     * while it is null, drags are reverted on release.
     */
    public void setWaveFormListener(IToffeeWaveFormListener waveFormListener) {
        this.waveFormListener = waveFormListener;
    }
}
