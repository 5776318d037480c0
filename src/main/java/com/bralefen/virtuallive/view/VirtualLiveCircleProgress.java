/*
 * Draws an outlined or filled inner oval and, on the same bounds, an arc whose sweep is progress
 * times 360 degrees, starting at startAngle. Each setter clamps or stores its value and then
 * invalidates. startLoading animates startAngle once round per second until the view is detached,
 * which cancels the animator.
 */
package com.bralefen.virtuallive.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round progress mark (the virtual image's loading ring): an inner circle and, round it, a ring
 * filled to the progress (0..1); while loading, the ring turns until the view goes.
 */
public class VirtualLiveCircleProgress extends View {
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private float ringWidth;
    /**
     * -90 degrees puts the arc's start at the top, since canvas angles run clockwise from three
     * o'clock.
     */
    private float startAngle = -90f;
    private ValueAnimator loading;

    public VirtualLiveCircleProgress(Context context) {
        this(context, null);
    }

    public VirtualLiveCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default ring width is 3dp; on a density-2 screen that is 6 px.
        ringWidth = 3 * getResources().getDisplayMetrics().density;
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFF2398);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        // Values outside 0..1 are clamped; for example, 1.4 draws a full ring and -0.2 draws none.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setRingColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setInnerColor(int color) {
        innerPaint.setColor(color);
        invalidate();
    }

    /** How the inner circle is painted: filled, or as an outline. */
    public void setPaintStyle(Paint.Style style) {
        innerPaint.setStyle(style);
        invalidate();
    }

    public void setRingWidth(float width) {
        ringWidth = width;
        invalidate();
    }

    /** The ring turns (a loading mark) until the view is detached. */
    public void startLoading() {
        // A second call while the ring is turning keeps the running animator.
        if (loading != null) {
            return;
        }
        // From -90 to 270 is one full turn, so each repeat starts where the last one ended,
        // without a jump.
        loading = ValueAnimator.ofFloat(-90f, 270f);
        loading.setDuration(1000);
        loading.setRepeatCount(ValueAnimator.INFINITE);
        loading.setInterpolator(new LinearInterpolator());
        loading.addUpdateListener(a -> {
            startAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        loading.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loading != null) {
            loading.cancel();
            loading = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is at least 1 px, so the oval keeps a width even when ringWidth is 0 or less.
        float stroke = Math.max(ringWidth, 1f);
        // The oval is inset by the stroke on each side so it stays inside the view; for example, a
        // 100 px view with a 6 px stroke draws within 6..94.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        innerPaint.setStrokeWidth(stroke);
        canvas.drawOval(bounds, innerPaint);
        // With a ring width of 0 or less, no arc is drawn and only the inner oval shows.
        if (ringWidth > 0f) {
            ringPaint.setStrokeWidth(ringWidth);
            canvas.drawArc(bounds, startAngle, 360f * progress, false, ringPaint);
        }
    }
}
