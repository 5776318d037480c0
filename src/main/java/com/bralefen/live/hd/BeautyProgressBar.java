/*
 * Draws a horizontal slider whose value is a fraction from 0 to 1: the part up to the value is
 * drawn in progressColor, the rest in trackColor, with a round thumb on top and a percentage label
 * that can sit on a bubble image above the thumb. Colors and sizes come from XML attributes.
 * onSizeChanged computes leftBound, rightBound and centerY, and every draw step reads them and
 * shares one Paint. A touch maps its x coordinate to progress and reports it to the change
 * listener. Lifting or cancelling the touch fires the final-value listener and hides the label.
 */
package com.bralefen.live.hd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralefen.baseui.R;

/**
 * 自定义的美颜滑动条。
 */
public class BeautyProgressBar extends View {
    /**
     * These defaults are the field initializers used when no attributes are given, and also the
     * fallbacks in readAttributes.
     */
    public static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#FFFF4081");
    public static final int DEFAULT_TRACK_COLOR = Color.parseColor("#FFDDDDDD");
    public static final int DEFAULT_THUMB_COLOR = Color.parseColor("#FFFF4081");
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#FF4A4A4A");
    //控件宽度
    private int width;
    //滑动条最小值点
    private int leftBound;
    //滑动条右侧留白
    private int rightBound;
    //滑动条纵坐标
    private int centerY;
    //画笔
    private Paint paint;
    //文字滞后延时
    private Runnable showTextRunnable;
    //与滚动条纵坐标的偏差
    private float textYOffset;
    /**
     * Label size in pixels, copied from fontSize by applyTextSizes on every draw.
     */
    private float textSize;
    //滑动条高度，单位为像素
    private int trackHeight = 8;

    //滚动条颜色
    private int progressColor = DEFAULT_PROGRESS_COLOR;
    private int trackColor = DEFAULT_TRACK_COLOR;
    //滑动圆形颜色
    private int thumbColor = DEFAULT_THUMB_COLOR;
    //滑动数字颜色
    private int textColor = DEFAULT_TEXT_COLOR;
    //滑动圆形半径，单位为像素
    private int thumbRadius = 25;

    //当前进度,值域为[0,1]
    private float progress = 0;
    /**
     * Receives every change made by a drag, and changes from setProgress when dragging is false.
     */
    private OnProgressChangedListener progressListener;
    /**
     * Notified once per gesture, when the finger lifts or the gesture is cancelled.
     */
    private OnFinalValueListener finalValueListener;

    /**
     * Set true by showTextRunnable after the touch delay and false again on up or cancel; the
     * label is drawn only while it is true.
     */
    private boolean textVisible = false;
    /**
     * Milliseconds between touching down and showing the label.
     */
    private int showTextDelay = 200;
    /**
     * Distance in pixels from centerY up to the label baseline.
     */
    private int textOffset = 50;

    /**
     * Label size in pixels; it also sets the bubble size and the side margins.
     */
    private int fontSize = 30;

    private int trackPadding = 8;
    private int segmentCount = 15;
    private boolean showBubble = true;
    /**
     * Decoded and scaled on the first labelled draw, then recycled and cleared on detach so that a
     * later draw loads it again.
     */
    private Bitmap bubbleBitmap = null;

    public BeautyProgressBar(Context context,
                             @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyProgressBar(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    /**
     * isFromUser is true for drag updates and false for setProgress calls.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(BeautyProgressBar progressBar, float progress,
                               boolean
                                       isFromUser);
    }

    public interface OnFinalValueListener {
        void onValueFinalized();
    }

    /**
     * Limits a value to [0,1]; for example, 1.3 gives 1 and -0.2 gives 0.
     */
    private float clampProgress(float progress) {
        progress = progress > 1 ? 1 : progress;
        progress = progress < 0 ? 0 : progress;
        return progress;
    }

    /**
     * Clamps x to the track between leftBound and width - rightBound, then scales it. With width
     * 600 and both bounds 50, x 325 gives 275 / 500 = 0.55 and x 700 gives 1. The track length
     * must be positive for the result to be finite.
     */
    private void updateProgressFromX(int x) {
        x = x < leftBound ? leftBound :
                x > width - rightBound ? width - rightBound : x;
        progress = 1f * (x - leftBound) / (width - leftBound - rightBound);
        if (progressListener != null) {
            progressListener.onProgressChanged(this, progress, true);
        }
        postInvalidate();
    }

    public void setFinalValueListener(OnFinalValueListener finalValueListener) {
        this.finalValueListener = finalValueListener;
    }

    public void setProgressListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    /**
     * 设置滑动条百分比
     *
     * @param progress [0,1]浮点数
     * @param dragging 是否通过拖动改变滑动条百分比
     */
    public void setProgress(float progress, boolean dragging) {
        // Stores the clamped value and redraws; the listener is told only when the change is not
        // part of a drag.
        this.progress = clampProgress(progress);
        invalidate();
        if (!dragging && progressListener != null) {
            progressListener.onProgressChanged(this, progress, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // loadBubbleBitmap owns this bitmap, so it is recycled here; clearing the field lets a
        // re-attached view decode it again.
        if (bubbleBitmap != null && !bubbleBitmap.isRecycled()) {
            bubbleBitmap.recycle();
            bubbleBitmap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: drawTrack refreshes textYOffset and textSize, which drawValueText
        // reads, and the thumb is drawn last so it sits above the track and label.
        drawTrack(canvas);
        drawValueText(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bounds depend on the final size and padding, so they are recomputed on every size
        // change before a draw uses them.
        updateLayoutBounds(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The label appears only if the finger stays down for showTextDelay milliseconds;
                // lifting earlier removes the pending runnable.
                postDelayed(showTextRunnable, showTextDelay);
                updateProgressFromX((int) event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                final int x = (int) event.getX();
                updateProgressFromX(x);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The final-value listener fires before the label is hidden and the view redrawn.
                if (finalValueListener != null) {
                    finalValueListener.onValueFinalized();
                }
                removeCallbacks(showTextRunnable);
                textVisible = false;
                postInvalidate();
                break;
        }
        // Returning true for every event keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }


    /**
     * Copies the integer settings into the float fields that drawValueText uses; it runs at the
     * start of every drawTrack.
     */
    private void applyTextSizes() {
        textYOffset = textOffset;
        textSize = fontSize;
    }

    private void drawThumb(Canvas canvas) {
        paint.setColor(thumbColor);
        // The thumb center uses the same formula as the end of the progress segment, so it sits on
        // the color boundary: with leftBound 42, track 516 and progress 0.5, it lands at x 300.
        canvas.drawCircle(leftBound + (width - leftBound - rightBound) * progress,
                centerY, thumbRadius,
                paint);
    }

    /**
     * 绘制滑动条
     */
    private void drawTrack(Canvas canvas) {
        applyTextSizes();
        final float y = centerY;
        final Paint paint = this.paint;
        final float startX = leftBound;
        // progressX splits the line in two: progress 0.25 on a track from 42 to 558 gives 42 + 516
        // * 0.25 = 171.
        final float progressX = startX + (width - startX - rightBound) * progress;
        final float endX = width - rightBound;
        paint.setColor(progressColor);
        // Both segments share this stroke width, which gives the line its thickness.
        paint.setStrokeWidth(trackHeight);
        canvas.drawLine(startX, y, progressX, y, paint);
        paint.setColor(trackColor);
        canvas.drawLine(progressX, y, endX, y, paint);
    }

    /**
     * 绘制文字
     */
    private void drawValueText(Canvas canvas) {
        if (textVisible) {
            //载入数字背景
            if (showBubble) loadBubbleBitmap();

            paint.setColor(textColor);

            // The cast truncates, so progress 0.557 shows "55" and 1 shows "100".
            String valueString = String.valueOf((int) (progress * 100));
            //滑块中心横坐标
            float centerX = leftBound + (width - leftBound - rightBound) * progress;
            // The text is center-aligned, so centerX is its horizontal middle and centerTextY is
            // its baseline.
            float centerTextY = centerY - textYOffset;

            // Resets the stroke width, which the shared paint still holds from drawTrack and which
            // would thicken the glyphs.
            paint.setStrokeWidth(0);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);

            // The bubble is drawn only if it loaded and has not been recycled; the number is drawn
            // in either case.
            if (showBubble && bubbleBitmap != null && !bubbleBitmap.isRecycled()) {
                //居中计算
                final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                final int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
                // Starts at the thumb top (centerY - thumbRadius), moves up by textYOffset, then
                // adds the descent below the baseline and subtracts half the text height.
                float topPos = centerY - thumbRadius - textYOffset
                        + fontMetrics.bottom - textHeight / 2f;

                canvas.drawBitmap(bubbleBitmap,
                        centerX - bubbleBitmap.getWidth() / 2,
                        topPos, paint);
            }
            canvas.drawText(valueString, centerX, centerTextY, paint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // FILL_AND_STROKE lets one paint both fill the thumb circle and stroke the track lines.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Posted on touch down and removed on up or cancel; it shows the label and asks for a
        // redraw.
        showTextRunnable = new Runnable() {
            @Override
            public void run() {
                textVisible = true;
                postInvalidate();
            }
        };
    }

    private void readAttributes(Context context,
                                AttributeSet attrs) {
        // Without attributes, the field initializers stay in effect.
        if (attrs == null) {
            return;
        }
        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.BeautyProgressBar);
        progressColor = ta.getColor(R.styleable.BeautyProgressBar_progressColor,
                DEFAULT_PROGRESS_COLOR);
        trackColor = ta.getColor(R.styleable.BeautyProgressBar_trackColor,
                DEFAULT_TRACK_COLOR);
        thumbColor = ta.getColor(R.styleable.BeautyProgressBar_thumbColor,
                DEFAULT_THUMB_COLOR);
        textColor = ta.getColor(R.styleable.BeautyProgressBar_textColor,
                DEFAULT_TEXT_COLOR);
        trackHeight = ta.getDimensionPixelSize(R.styleable.BeautyProgressBar_trackHeight,
                8);
        thumbRadius = ta.getDimensionPixelSize(R.styleable.BeautyProgressBar_thumbRadius,
                25);
        showTextDelay = ta.getDimensionPixelSize(R.styleable.BeautyProgressBar_showTextDelay,
                200);
        trackPadding = ta.getDimensionPixelSize(R.styleable.BeautyProgressBar_trackPadding,
                8);
        segmentCount = ta.getInt(R.styleable.BeautyProgressBar_segmentCount,
                15);
        fontSize = ta.getDimensionPixelSize(R.styleable.BeautyProgressBar_fontSize,
                30);
        textOffset = ta.getDimensionPixelSize(R.styleable.BeautyProgressBar_textOffset,
                50);
        // The initial progress from XML is clamped to [0,1], as values given to setProgress are.
        progress = clampProgress(
                ta.getFloat(R.styleable.BeautyProgressBar_progress, 0));
        showBubble = ta.getBoolean(R.styleable.BeautyProgressBar_showBubble,
                true);
        ta.recycle();
    }

    private void loadBubbleBitmap() {
        // Decodes only when no bitmap is cached, so the resource is read once per attachment.
        if (bubbleBitmap == null) {
            Bitmap bmp = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.beauty_progress_bubble);
            float scale = 0.7f;
            // The bubble scales with the font: fontSize 30 gives 30 * 4 * 0.7 = 84 by 30 * 3 * 0.7
            // = 63 pixels.
            int bmpWidth = (int) (fontSize * 4 * scale);
            int bmpHeight = (int) (fontSize * 3 * scale);
            //缩放
            bubbleBitmap = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
            // createScaledBitmap can return the source itself when no scaling is needed, so the
            // source is recycled only when a new bitmap was made.
            if (bubbleBitmap != bmp) {
                bmp.recycle();
            }
        }
    }

    private void updateLayoutBounds(int w, int h) {
        width = w;
        paint.setTextSize(fontSize);
        //padding大小
        int margin = Math.max((int) (fontSize * 2 * 0.7f), thumbRadius);
        // The start and end padding getters exist from API 17, the first level above JELLY_BEAN;
        // on older devices horizontal padding is not added.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            leftBound = getPaddingStart() + margin;
            rightBound = margin + getPaddingEnd();
        } else {
            leftBound = margin;
            rightBound = margin;
        }
        // The line sits one thumb radius above the bottom padding, so the thumb meets the padded
        // bottom edge and the label rises above it.
        centerY = h - thumbRadius - getPaddingBottom();
    }
}
