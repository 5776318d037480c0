/*
 * Draws a translucent two-colour band over the PK video's vertical range, plus an optional white
 * flash and a mm:ss count-down at the top centre. The left colour's width follows the score share.
 * Callers drive it through setters that store a field and invalidate, and onDraw reads all of that
 * state in one pass. The round and punishment phases share the text slot: starting one clears the
 * other's seconds, and the punishment count-down wins when both are set. Two ValueAnimators fade
 * the view in and raise the flash, and hide or detaching cancels both.
 */
package com.prinono.zego.lianmaipk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * Background of a link PK: the video area is split into the two sides' colours, the split moving
 * with the scores; it shows the round's count-down, and the punishment count-down after it.
 */
public class LianmaiPkBgView extends View {

    private static final int LEFT_COLOR = 0x66FF4D6A;
    private static final int RIGHT_COLOR = 0x663D8BFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinkPkGetPkInfoBean pkInfo;
    /**
     * -1 means unset: onDraw then uses 0 for the top and the view height for the bottom.
     */
    private int videoTop = -1;
    private int videoBottom = -1;
    /**
     * Share of the width given to the left colour, 0.5 until scores arrive.
     */
    private float leftRatio = 0.5f;
    /**
     * -1 hides the round count-down; punishSeconds uses -1 the same way.
     */
    private long countDownSeconds = -1;
    private long punishSeconds = -1;
    private boolean punishing;
    private boolean resultMode;
    private boolean drawEnabled = true;
    private boolean running;
    private float resultAlpha;
    private ValueAnimator showAnimator;
    private ValueAnimator resultAnimator;

    public LianmaiPkBgView(Context context) {
        this(context, null);
    }

    public LianmaiPkBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setPkInfo(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
        invalidate();
    }

    /** The vertical range of the PK video, in this view's pixels. */
    public void setVideoArea(int top, int bottom) {
        videoTop = top;
        videoBottom = bottom;
        invalidate();
    }

    public void updateProgress(int leftScore, int rightScore) {
        int total = leftScore + rightScore;
        // A total of 0 or less keeps an even split instead of dividing by zero; e.g. 30 against 10
        // gives 30 / 40 = 0.75.
        leftRatio = total <= 0 ? 0.5f : (float) leftScore / total;
        invalidate();
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
        invalidate();
    }

    public void onCountDownStart() {
        // Clears the previous round's punishment so its seconds are no longer drawn over the new
        // count-down.
        punishing = false;
        resultMode = false;
        punishSeconds = -1;
        invalidate();
    }

    public void updateCountDown(long seconds) {
        countDownSeconds = seconds;
        invalidate();
    }

    public void setResultMode(boolean resultMode) {
        this.resultMode = resultMode;
        invalidate();
    }

    public void onPunishmentStart() {
        punishing = true;
        // Drops the round's seconds; until the first updatePunishCountDown call, no text is drawn.
        countDownSeconds = -1;
        invalidate();
    }

    public void updatePunishCountDown(long seconds) {
        punishSeconds = seconds;
        invalidate();
    }

    public void endPunishment() {
        punishing = false;
        // With countDownSeconds already -1 from onPunishmentStart, the count-down text disappears
        // here.
        punishSeconds = -1;
        invalidate();
    }

    /** Starts the round's background. */
    public void start() {
        running = true;
        setVisibility(VISIBLE);
    }

    public void pause() {
        running = false;
        // Only the fade-in is paused; a running result flash goes on.
        if (showAnimator != null) {
            showAnimator.pause();
        }
    }

    public void resume() {
        running = true;
        if (showAnimator != null) {
            showAnimator.resume();
        }
    }

    /** Back to the state before a round: even split, no count-down, no result. */
    public void reset() {
        resetState();
        running = false;
    }

    public void resetState() {
        leftRatio = 0.5f;
        countDownSeconds = -1;
        punishSeconds = -1;
        punishing = false;
        resultMode = false;
        // Zeroing the flash alpha keeps the overlay from showing again when resultMode is next
        // turned on.
        resultAlpha = 0;
        pkInfo = null;
        invalidate();
    }

    public void hide() {
        // Both animators stop first, so no update listener keeps changing alpha or invalidating a
        // gone view; the view keeps whatever alpha the fade had reached.
        cancel(showAnimator);
        cancel(resultAnimator);
        setVisibility(GONE);
    }

    /** Fades the background in. */
    public void playShowAnim() {
        // A fade already running is cancelled so two animators never write setAlpha at once; each
        // call restarts from fully transparent.
        cancel(showAnimator);
        showAnimator = ValueAnimator.ofFloat(0f, 1f);
        showAnimator.setDuration(300);
        showAnimator.addUpdateListener(a -> setAlpha((float) a.getAnimatedValue()));
        showAnimator.start();
    }

    public void startShowAnimation() {
        playShowAnim();
    }

    /** Flashes the result over the background. */
    public void showResultAnim() {
        cancel(resultAnimator);
        resultAnimator = ValueAnimator.ofFloat(0f, 1f);
        resultAnimator.setDuration(500);
        // The flash alpha is drawn only while resultMode is on, so this animator alone shows
        // nothing.
        resultAnimator.addUpdateListener(a -> {
            resultAlpha = (float) a.getAnimatedValue();
            invalidate();
        });
        resultAnimator.start();
    }

    public void hideResultAnim() {
        cancel(resultAnimator);
        resultAlpha = 0;
        invalidate();
    }

    private static void cancel(ValueAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators so their listeners no longer touch a view that has left the window.
        cancel(showAnimator);
        cancel(resultAnimator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With drawing disabled, only the View's own background, drawn by super.onDraw, remains.
        if (!drawEnabled) {
            return;
        }
        int top = videoTop >= 0 ? videoTop : 0;
        // A bottom not below the top falls back to the full height.
        int bottom = videoBottom > top ? videoBottom : getHeight();
        // Example: width 1080 and leftRatio 0.75 put the split at 810 px.
        float split = getWidth() * leftRatio;
        paint.setColor(LEFT_COLOR);
        canvas.drawRect(0, top, split, bottom, paint);
        paint.setColor(RIGHT_COLOR);
        canvas.drawRect(split, top, getWidth(), bottom, paint);
        if (resultMode && resultAlpha > 0) {
            // resultAlpha 1 gives alpha 96 of 255, so the flash stays translucent.
            paint.setColor(Color.argb((int) (resultAlpha * 96), 255, 255, 255));
            canvas.drawRect(0, top, getWidth(), bottom, paint);
        }
        String text = null;
        // Punishment seconds take priority; a punishing state with no seconds yet falls back to
        // the round count-down.
        if (punishing && punishSeconds >= 0) {
            text = format(punishSeconds);
        } else if (countDownSeconds >= 0) {
            text = format(countDownSeconds);
        }
        if (text != null) {
            // Centred horizontally, with the baseline 1.5 text sizes below the band's top.
            canvas.drawText(text, getWidth() / 2f, top + textPaint.getTextSize() * 1.5f, textPaint);
        }
    }

    private static String format(long seconds) {
        // Locale.US keeps ASCII digits; e.g. 125 seconds gives 02:05. Minutes are not capped, so
        // 6000 gives 100:00.
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
