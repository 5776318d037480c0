package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

/**
 * The score bar of a link PK: a horizontal bar whose progress is the left side's share, with each
 * side's score written at its end. A tap reports which half was touched.
 */
public class PkProgressBarNew extends ProgressBar {

    public interface OnPkProgressClick {
        void onProgressClick(boolean isLeft);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int leftScore;
    private int rightScore;
    private boolean home = true;
    private OnPkProgressClick clickListener;

    public PkProgressBarNew(Context context) {
        this(context, null);
    }

    public PkProgressBarNew(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public PkProgressBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnProgressClickListener(OnPkProgressClick listener) {
        this.clickListener = listener;
    }

    /** Sets both scores; the caller sets max and progress from them. */
    public void setScores(int leftScore, int rightScore, boolean needAnimation) {
        this.leftScore = leftScore;
        this.rightScore = rightScore;
        invalidate();
    }

    public int getLeftScore() {
        return leftScore;
    }

    public int getRightScore() {
        return rightScore;
    }

    /** home: the room's own side is on the left; portrait gives the larger score text. */
    public void setStyle(boolean home, boolean portrait) {
        this.home = home;
        float sp = portrait ? 11 : 9;
        textPaint.setTextSize(sp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            clickListener.onProgressClick(event.getX() < getWidth() / 2f);
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN && clickListener != null || super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        float pad = getHeight() / 2f;
        String left = String.valueOf(leftScore);
        String right = String.valueOf(rightScore);
        canvas.drawText(left, pad, y, textPaint);
        canvas.drawText(right, getWidth() - pad - textPaint.measureText(right), y, textPaint);
    }
}
