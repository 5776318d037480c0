package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture (the cover of a video being uploaded) with a dark veil over the part not yet done:
 * progress 0..100 lifts the veil from left to right.
 */
public class ProgressMarkView extends ImageView {

    private final Paint veil = new Paint();
    private int progress;

    public ProgressMarkView(Context context) {
        this(context, null);
    }

    public ProgressMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        veil.setColor(0x99000000);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float done = getWidth() * progress / 100f;
        canvas.drawRect(done, 0, getWidth(), getHeight(), veil);
    }
}
