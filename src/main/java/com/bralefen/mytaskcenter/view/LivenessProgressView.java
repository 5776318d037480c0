/*
 * Draws a horizontal stage track from data passed to setData: a full yellow line, a label and dot
 * at each stage goal, a red line up to the current progress, red dots on reached stages, and one
 * icon per stage above the line. Positions are the stage values multiplied by scale, which onDraw
 * sets to the drawable width divided by the overall goal. Tap handling reuses the scale and
 * baselineY from the last onDraw, so hit areas follow what was last drawn.
 */
package com.bralefen.mytaskcenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.utils.DisplayUtils;
import com.qihoo.qchat.R;

import java.util.List;

public class LivenessProgressView extends View {

    /**
     * Also used as the dot radius, so each dot is twice as wide as the line is thick.
     */
    int strokeWidth = DisplayUtils.dpToPx(4f);

    int verticalOffset = DisplayUtils.dpToPx(5f);
    /**
     * Moves the track below the vertical middle of the view, leaving more room above it for the
     * icons.
     */
    int centerOffset = DisplayUtils.dpToPx(10f);
    int textOffset = DisplayUtils.dpToPx(20f);
    int iconHalfSize = DisplayUtils.dpToPx(22f);
    int iconSize = DisplayUtils.dpToPx(44f);

    private float baselineY;
    private float scale;
    private float progress;
    private float goal;
    private Paint yellowStrokePaint;
    private Paint redStrokePaint;
    private Paint textPaint;
    private Paint yellowFillPaint;
    private Paint redFillPaint;
    private LivenessGetRewardListener rewardListener;

    public LivenessProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LivenessProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    /**
     * x is the stage value times scale; for example, stage 50 with scale 3 gives a dot centred at
     * 150 px.
     */
    private void drawDot(Canvas canvas, int height, Float scale, int point, Paint paint) {
        canvas.drawCircle(point * scale, centerY(height), dotRadius, paint);
    }

    private int centerY(int height) {
        return height / 2 + centerOffset;
    }

    private int dotRadius = strokeWidth;
    private List<NewMissionBean.SubStageItem> subStageItems;
    private Bitmap iconBitmap;


    /**
     * Scales the icon again on each call and keeps the result in scaledBitmap, which is replaced
     * on the next call.
     */
    private void drawIcon(Canvas canvas, float x, float y) {
        if (iconBitmap != null) {
            scaledBitmap = scaleBitmap(iconBitmap, iconSize, iconSize);
            if (scaledBitmap != null) {
                canvas.drawBitmap(scaledBitmap, x, y, null);
            }
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10 sp at scaledDensity 3.05
     * gives 30.5 + 0.5, which truncates to 31.
     */
    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private Bitmap scaledBitmap;

    private Bitmap scaleBitmap(Bitmap input, int width, int height) {
        int bmpWidth = input.getWidth();
        int bmpHeight = input.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / bmpWidth);
        float scaleHeight = ((float) height / bmpHeight);
        matrix.postScale(scaleWidth, scaleHeight);
        // The x and y factors are computed separately, so the aspect ratio is not kept: an 88×60
        // image becomes 44×44 using factors 0.5 and about 0.73.
        return Bitmap.createBitmap(input, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }

    /**
     * Labels are drawn this far left of their stage x, so the text is centred on the dot.
     */
    public float measureHalfText(String content) {
        return textPaint.measureText(content) / 2;
    }


    public void initPaints() {
        //黄色填充画笔
        yellowFillPaint = new Paint();
        yellowFillPaint.setStyle(Paint.Style.FILL);
        yellowFillPaint.setColor(getResources().getColor(R.color.color_yellow_E5D6C6));
        yellowFillPaint.setAntiAlias(true);

        //红色填充画笔
        redFillPaint = new Paint();
        redFillPaint.setStyle(Paint.Style.FILL);
        redFillPaint.setColor(getResources().getColor(R.color.color_red_ff2398));
        redFillPaint.setAntiAlias(true);

        //黄色描边画笔
        yellowStrokePaint = new Paint();
        yellowStrokePaint.setColor(getResources().getColor(R.color.color_yellow_E5D6C6));
        yellowStrokePaint.setStrokeWidth(strokeWidth);

        //红色描边画笔
        redStrokePaint = new Paint();
        redStrokePaint.setColor(getResources().getColor(R.color.color_red_ff2398));
        redStrokePaint.setStrokeWidth(strokeWidth);

        //文字画笔
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.color_gray_999999));
        textPaint.setTextSize(spToPx(getContext(), 10));
    }

    /**
     * The listener is stored before validation, so it is replaced even when the data is rejected
     * and the previous stages and numbers stay in use.
     */
    public void setData(NewMissionBean data, LivenessGetRewardListener rewardListener) {
        this.rewardListener = rewardListener;
        if (data == null || data.progress == null || data.progress.goal == null || data.sub_stage.size() < 1) {
            return;
        }
        NewMissionBean.Progress progress1 = data.progress;
        subStageItems = data.sub_stage;
        // Float.parseFloat throws NumberFormatException if num or goal is not numeric text.
        progress = Float.parseFloat(progress1.num);
        goal = Float.parseFloat(progress1.goal);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        // The right edge is pulled in by half an icon, so an icon centred on the final stage still
        // fits inside the view.
        int width = getWidth() - iconHalfSize;

        if (subStageItems == null || subStageItems.size() < 1) {
            return;
        }

        int stageSize = subStageItems.size();

        // Example: a drawable width of 300 px and a goal of 100 give a scale of 3 px per unit.
        scale = width / goal;

        //画黄色进度条
        canvas.drawLine(0, centerY(height), width, centerY(height), yellowStrokePaint);

        //画黄色进度条上的点
        int labelGoal, stageGoal;
        for (int i = 0; i < stageSize; i++) {
            NewMissionBean.SubStageItem item = subStageItems.get(i);
            labelGoal = item.goal;
            canvas.drawText(String.valueOf(labelGoal), labelGoal * scale - measureHalfText(String.valueOf(labelGoal)), centerY(height) + textOffset, textPaint);
            drawDot(canvas, height, scale, labelGoal, yellowFillPaint);
        }


        //画红色进度条
        canvas.drawLine(0, centerY(height), progress * scale, centerY(height), redStrokePaint);
        //画完成的红点,和奖励icon
        baselineY = centerY(height);
        // The red line and red dots are drawn after the yellow pass so that they cover it up to
        // the progress value.
        NewMissionBean.SubStageItem item;
        for (int i = 0; i < stageSize; i++) {
            item = subStageItems.get(i);
            stageGoal = item.goal;
            // Reached stages (progress at or above the stage goal) get a red dot drawn over the
            // yellow one.
            if (progress >= stageGoal) {
                drawDot(canvas, height, scale, stageGoal, redFillPaint);
            }

            // Icons are centred on the stage x, and their bottom sits verticalOffset above the
            // track line.
            float x = stageGoal * scale - iconHalfSize;
            float y = baselineY - iconSize - verticalOffset;

            // reward_status is checked first, so mission_status only matters when reward_status is
            // not 1. In that branch no icon is drawn in this view; the listener receives the
            // icon's top-left position instead.
            if (item.reward_status == 1) {
                iconBitmap = BitmapFactory.decodeResource(getResources(), com.ixvavan.kuaiya.R.drawable.cj2);
                drawIcon(canvas, x, y);
            } else if (item.mission_status == 1) {
                iconBitmap = BitmapFactory.decodeResource(getResources(), com.ixvavan.kuaiya.R.drawable.cj4);
                rewardListener.onRewardAvailable(x, y);
            } else {
                iconBitmap = BitmapFactory.decodeResource(getResources(), com.ixvavan.kuaiya.R.drawable.cj3);
                drawIcon(canvas, x, y);
            }
        }
    }

    interface LivenessGetRewardListener {
        // Called when the area above a stage is tapped
        void onRewardClick(NewMissionBean.SubStageItem subStageItem);

        // Called while drawing a stage whose mission is done, with the icon's top-left position
        void onRewardAvailable(float x, float y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getSuggestedMinimumWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Hit zones are only tested on ACTION_UP. Each one is iconSize wide around a stage's x and
        // covers everything above the track line.
        if (event.getAction() == MotionEvent.ACTION_UP && subStageItems != null) {
            for (int i = 0; i < subStageItems.size(); i++) {
                NewMissionBean.SubStageItem item = subStageItems.get(i);
                if (item != null) {
                    float goalCenterPoint = item.goal * scale;
                    // Stages closer together than iconSize have overlapping zones, so one tap can
                    // report more than one item.
                    if (x > goalCenterPoint - iconHalfSize && x < goalCenterPoint + iconHalfSize && y < baselineY) {
                        rewardListener.onRewardClick(item);
                    }
                }
            }
        }
        // Returning true for every event keeps this view receiving the rest of each gesture,
        // including the ACTION_UP tested above.
        return true;
    }
}
