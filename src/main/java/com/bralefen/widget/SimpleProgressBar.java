package com.bralefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar: a rounded track with the part progress/max filled. A max of 0 or
 * less fills nothing; progress beyond max fills the whole track.
 */
public class SimpleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long max;
    private long progress;

    public SimpleProgressBar(Context context) {
        this(context, null);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#33000000"));
        fillPaint.setColor(Color.parseColor("#FF5E7A"));
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    /** The filled share of the track, 0 to 1. */
    private float getFraction() {
        if (max <= 0 || progress <= 0) {
            return 0f;
        }
        return Math.min(1f, (float) progress / max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float fraction = getFraction();
        if (fraction > 0) {
            rect.right = getWidth() * fraction;
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
    }
}
