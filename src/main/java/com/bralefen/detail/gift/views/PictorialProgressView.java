/*
 * Draws a pill-shaped bar: a faint track across the whole view with a yellow fill over it whose
 * width is the progress share of the width. setProgress clamps the value and asks for a redraw,
 * and onDraw reuses one RectF for both shapes.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The gift pictorial's progress bar in the gift panel's title: a filled share (0..1) of a rounded track. */
public class PictorialProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public PictorialProgressView(Context context) {
        this(context, null);
    }

    public PictorialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFFC53D);
    }

    public void setProgress(float progress) {
        // Clamping keeps the fill inside the track, so 1.4 draws as 1 and -0.2 as 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as the corner radius rounds each end into a semicircle.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Only the right edge moves, so a 200 px wide view at progress 0.25 fills from 0 to 50.
        rect.right = getWidth() * progress;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
