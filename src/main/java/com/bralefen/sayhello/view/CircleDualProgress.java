/*
 * Draws a circular progress ring: a full background circle plus an arc that starts at 12 o'clock
 * and runs clockwise through progress times 360 degrees. onSizeChanged sets the centre, radius and
 * arc bounds, inset by half the stroke width so the stroke stays inside the view. The paints are
 * built in the constructor and reapplied by setStyle. The layout and measure overrides only log.
 */
package com.bralefen.sayhello.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.utils.LivingLog;

public class CircleDualProgress extends View {

    private float centerX;
    private float centerY;
    private int radius;
    /**
     * Stroke width is in pixels and is used both for the paints and for the geometry computed in
     * onSizeChanged.
     */
    private int strokeWidth = 20;
    private int bgColor = 0xff666666;
    private int progressColor = 0xffffffff;

    private Paint bgPaint;
    private Paint progressPaint;
    private RectF arcRect = new RectF();

    private float sweepAngle = 0f; // 0f~360f

    public CircleDualProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);

        applyPaintConfig();
    }

    private void applyPaintConfig() {
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setColor(bgColor);

        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
    }

    /**
     * This updates only the paints and does not redraw or recompute the radius. A new stroke width
     * therefore reaches the geometry only at the next size change, so call it before layout.
     */
    public void setStyle(int strokeWidth, int bgColor, int progressColor) {
        this.strokeWidth = strokeWidth;
        this.bgColor = bgColor;
        this.progressColor = progressColor;
        applyPaintConfig();
    }

    public void setProgress(float progress) {
        // A progress of 1 maps to exactly 360 degrees; other values scale linearly, so 0.25 gives
        // 90 degrees, a quarter ring. Values are not clamped.
        if (progress == 1) {
            sweepAngle = 360f;
        } else {
            sweepAngle = progress * 360f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, radius, bgPaint);
        // A start angle of -90 puts the arc's start at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(arcRect, -90f, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        LivingLog.logInfo("dev-circle", "onLayout, changed:" + changed + ", left:" + left + ", right:" + right + ", top:" + top + ", bottom:" + bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LivingLog.logInfo("dev-circle", "onMeasure, widthMeasureSpec:" + widthMeasureSpec + ", heightMeasureSpec:" + heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        LivingLog.logInfo("dev-circle", "onSizeChanged, w:" + w + ", h:" + h + ", oldw:" + oldw + ", oldh:" + oldh);

        if (w > 0) {
            // Worked example: w = h = 200 with stroke 20 gives centre 100, radius 90 and arc
            // bounds 10..190, so the circle and the arc share the same radius-90 path. The integer
            // division means w = 101 gives a centre of 50.
            centerX = w / 2;
            centerY = h / 2;
            // The radius comes from the width alone, while the arc bounds use the height. In a
            // view that is not square, the circle follows the width and the arc becomes an oval.
            radius = (int) (centerX - strokeWidth / 2);

            int padding = strokeWidth / 2;
            arcRect.set(padding, padding, w - padding, h - padding);
        }
    }
}
