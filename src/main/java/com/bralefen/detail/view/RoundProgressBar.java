/*
 * Draws a faint full-circle track and, over it, a pink arc whose sweep is progress/max of 360
 * degrees. setMax and setProgress store the values and call invalidate, and onDraw reads them on
 * the next frame.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2dp stroke shared by both paints, e.g. 6 px at density 3.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF65B7);
    }

    public synchronized void setMax(int max) {
        this.max = Math.max(0, max);
        invalidate();
    }

    /** Kept between 0 and max. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroked arcs are centred on the oval's edge, so insetting the oval by half the stroke
        // keeps the ring's outer edge inside the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (max > 0 && progress > 0) {
            // The arc starts at -90, the top; e.g. progress 25 of max 100 sweeps 90 degrees, to
            // the right side. The max > 0 test keeps the division from running on zero.
            canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        }
    }
}
