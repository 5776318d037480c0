/*
 * Draws a full-width track and, over it, a bar whose width is progress/max of the view's width,
 * both with the same corner radius. Progress is clamped when set. pause freezes the bar by
 * dropping setProgress calls until reset clears the pause and empties the bar.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal progress bar (a recording's length, a song's position), square or rounded.
 */
public class HorizonalProgressView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100f;
    private float progress;
    private boolean rounded;
    private boolean progressEnabled = true;
    private boolean paused;

    public HorizonalProgressView(Context context) {
        this(context, null);
    }

    public HorizonalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default colours are a translucent track (alpha 0x33) and an opaque bar; setBgColor and
        // setProgressColor replace them.
        backgroundPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFF4A6E);
    }

    public void setMax(float max) {
        // Does not clamp the stored progress; only the next setProgress clamps against the new
        // max. A max of 0 or less makes onDraw skip the bar.
        this.max = max;
        invalidate();
    }

    /** Clamped to 0..max; ignored while paused. */
    public void setProgress(float progress) {
        if (paused) {
            return;
        }
        // With max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setBgColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    /** With progress off only the background track is drawn. */
    public void setProgressEnabled(boolean enabled) {
        this.progressEnabled = enabled;
        invalidate();
    }

    /** Keeps the bar where it is until reset. */
    public void pause() {
        paused = true;
    }

    /** Back to an empty bar that follows setProgress again. */
    public void reset() {
        paused = false;
        progress = 0;
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        setVisibility(INVISIBLE);
    }

    public float getProgress() {
        return progress;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height gives pill-shaped ends, e.g. a 6 px radius for a 12 px tall bar.
        float radius = rounded ? getHeight() / 2f : 0;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (progressEnabled && max > 0 && progress > 0) {
            // Only the right edge moves: in a 300 px wide view with progress 25 and max 100, the
            // bar ends at 75 px.
            rect.right = getWidth() * progress / max;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
