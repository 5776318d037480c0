/*
 * Draws a horizontal bar made of an optional full-width backdrop, a left-aligned fill, and thin
 * white ticks at a fixed offset and at each listed mark, with every x position scaled as value /
 * max × view width. Setters store their values and call invalidate once the paints exist. Colour
 * changes reach the paints lazily inside onDraw. animateHide clears the marks and the secondary
 * tick, animates progress down to zero through setProgress, and then hides the view.
 */
package com.dalvalor.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvalor.R;

import java.util.List;

@SuppressLint("DrawAllocation")
public class ToffeeHorizonalProgressView extends View {
    /**
     * The value that maps to the full view width; every x position in onDraw is divided by it.
     */
    private float mMaxProgress = 100;
    /**
     * Progress value of the fixed tick drawn on every frame; with max 100 and a 400 px width, 20
     * lands at x = 80.
     */
    private float mMarkOffset = 20;
    /**
     * Tick width as a fraction of the view width: on a 400 px view each tick is 0.005 × 400 = 2 px
     * wide.
     */
    private float mMarkWidth = 0.005f;
    /**
     * 画笔
     */
    private Paint mPaintProgress;
    private Paint mPaintBackdrop;
    private Paint mPaintMark;
    private Paint mPaintSecond;

    /**
     * 颜色已更改，绘制时需重新设置画笔颜色
     */
    boolean needsRedraw = false;
    /**
     * 是否需要背景
     */
    private boolean hasBackdrop = false;
    /**
     * 是否圆角
     */
    private boolean rounded = false;
    /**
     * 进度条颜色
     */
    private int mProgressColor;
    /**
     * 背景颜色
     */
    private int mBackdropColor;
    /**
     * 进度
     */
    private int mProgress;
    /**
     * 第二进度
     */
    private int mSecondProgress;
    /**
     * 初始化完成
     */
    private boolean initialized;

    /**
     * Progress values drawn as extra ticks; the caller's list is kept by reference, so
     * animateHide's clear empties that same list.
     */
    private List<Integer> marks;

    public ToffeeHorizonalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }


    public ToffeeHorizonalProgressView(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context) {
        mPaintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackdrop = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSecond = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressColor = getResources().getColor(R.color.toffee_progress);
        mPaintProgress.setColor(mProgressColor);

        mPaintMark.setColor(0xffffffff);
        mPaintSecond.setColor(mProgressColor);

        // The setters check this flag, so they only request invalidate after the paints have been
        // created.
        initialized = true;
    }

    public void animateHide() {
        if (marks != null) {
            marks.clear();
        }
        mSecondProgress = 0;
        // Each animated value passes through setProgress, so clamping and invalidate apply on
        // every frame; the view is set to GONE on the frame whose value is 0.
        ValueAnimator anim = ValueAnimator.ofInt(mProgress, 0);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                setProgress(val);
                if (val == 0) {
                    setVisibility(GONE);
                }
            }
        });
        anim.start();
    }

    /**
     * 设置背景颜色
     */
    public void setBackdropColor(int color) {
        mBackdropColor = color;
        hasBackdrop = true;
        needsRedraw = true;
        if (initialized) {
            invalidate();
        }
    }

    public void setProgressColor(int color) {
        this.mProgressColor = color;
        needsRedraw = true;
        if (initialized) {
            invalidate();
        }
    }

    public void setMaxAndOffset(float max, float offset) {
        mMaxProgress = max;
        mMarkOffset = offset;
    }

    public void setMarks(List<Integer> seeks) {
        marks = seeks;
        mSecondProgress = 0;
        invalidate();
    }


    public void setSecondaryProgress(int second) {
        mSecondProgress = second;
        if (initialized) {
            invalidate();
        }
    }

    /**
     * 设置进度，限制在0到最大值之间
     */
    public void setProgress(int progress) {
        // Clamps to the range 0 to max: with max 100, 150 becomes 100 and -5 becomes 0.
        mProgress = progress;
        if (progress > mMaxProgress)
            mProgress = (int) mMaxProgress;
        else if (progress < 0) {
            mProgress = 0;
        }
        if (initialized) {
            invalidate();
        }
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colours set through the setters are copied into the paints here, once per change,
        // instead of in the setters.
        if (needsRedraw) {
            mPaintProgress.setColor(mProgressColor);
            mPaintBackdrop.setColor(mBackdropColor);
            needsRedraw = false;
        }
        // Fill width: progress 50, max 100 and width 400 give 200 px; the secondary tick uses the
        // same scaling.
        int offsetRight = (int) (mProgress / mMaxProgress * getWidth());
        int offsetRightSecond = (int) (mSecondProgress / mMaxProgress * getWidth());


        if (hasBackdrop) {
            if (rounded) {
                canvas.drawRoundRect(new RectF(
                                0, 0,
                                getWidth(),
                                getHeight()
                        ), getHeight() / 2,
                        getHeight() / 2, mPaintBackdrop);
            } else
                canvas.drawRect(0, 0, getWidth(), getHeight(),
                        mPaintBackdrop);

        }

        // The offset tick is drawn before the fill, so the fill covers it once progress passes it,
        // while the listed marks are drawn last and stay on top.
        int markLeft = (int) (mMarkOffset * 1.f * getWidth() / mMaxProgress);
        canvas.drawRect(markLeft, 0,
                Math.min((int) (markLeft + getWidth() * mMarkWidth), getWidth()), getHeight(), mPaintMark);

        // A secondary value of 0 draws no tick.
        if (offsetRightSecond > 0) {
            canvas.drawRect(Math.max(0, offsetRightSecond), 0,
                    (int) (offsetRightSecond + getWidth() * mMarkWidth), getHeight(), mPaintSecond);
        }
        if (rounded) {
            canvas.drawRoundRect(new RectF(
                            0, 0,
                            offsetRight,
                            getHeight()), getHeight() / 2,
                    getHeight() / 2, mPaintProgress);
        } else
            canvas.drawRect(0, 0, offsetRight, getHeight(),
                    mPaintProgress);
        // Each mark is scaled like the offset tick, and its right edge is capped at the view
        // width.
        if (marks != null && marks.size() > 0) {
            for (int i = 0; i < marks.size(); i++) {
                int pos = (int) (marks.get(i) * 1.f * getWidth() / mMaxProgress);
                canvas.drawRect(pos, 0,
                        Math.min((int) (pos + getWidth() * mMarkWidth), getWidth()), getHeight(), mPaintMark);
            }
        }
    }
}
