/*
 * Keeps one progress value clamped to 0..100 and redraws it on each update. The drawing is a faint
 * full ring as the track, a coloured arc over it and the number centred inside.
 */
package com.dalvalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the progress (0..100), the percentage written inside. */
public class ToffeeRoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public ToffeeRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateProgress(int progress) {
        // Out-of-range values are clamped: 150 draws 100% and -5 draws 0%.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is a twelfth of the width thick, and the oval is inset by one stroke: a 120 px
        // wide view gets a 10 px ring.
        float stroke = getWidth() / 12f;
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0x66FFFFFF);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xFFFF5A5F);
        // Starting at -90 degrees puts the arc's origin at the top. Each percent sweeps 3.6
        // degrees, so 25 sweeps 90.
        canvas.drawArc(mOval, -90, mProgress * 3.6f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setTextSize(getHeight() / 4f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline is lowered by a third of the text size so the digits sit near the vertical
        // centre.
        canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() / 3f, mPaint);
    }
}
