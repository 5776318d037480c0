/*
 * Draws a centred row of dots, one per count, with the dot at position in the highlight colour and
 * either enlarged or drawn as a rounded bar, optionally over a rounded background pill. Sizes,
 * colours and flags come from the BannerIndicator XML attributes once, at construction. setCount
 * and setPosition change what the next onDraw paints, and only setPosition asks for a redraw.
 */
package com.bralefen.main.explore.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.baseui.R;

public class BannerIndicator extends View {
    private int normalColor;
    private int highlightColor;
    private int radius;
    private int spacing;
    private double highlightScale;
    private int count;
    private int position;
    private Paint paint;

    private int strokeWidth;
    private int strokeInset;//贴周圈边距
    private int strokeColor;
    private Paint strokePaint;
    private boolean hasStroke = false;
    private int strokeRadius;
    private RectF rect;

    private boolean isRectHighlight = false;
    private int centerY;

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
        normalColor = array.getColor(R.styleable.BannerIndicator_indicatorColor, 0x66ffffff); // 40% white
        highlightColor = array.getColor(R.styleable.BannerIndicator_indicatorHighlightColor, 0xffffffff);
        radius = array.getDimensionPixelSize(R.styleable.BannerIndicator_indicatorRadius, 10);
        spacing  = array.getDimensionPixelSize(R.styleable.BannerIndicator_indicatorSpacing, 14);
        highlightScale = array.getFloat(R.styleable.BannerIndicator_indicatorHighlightScale, 1.3f);
        count = array.getInt(R.styleable.BannerIndicator_indicatorCount, 0);
        position = array.getInt(R.styleable.BannerIndicator_indicatorPosition, 0);

        hasStroke = array.getBoolean(R.styleable.BannerIndicator_indicatorHasStroke, false);
        isRectHighlight = array.getBoolean(R.styleable.BannerIndicator_indicatorRectHighlight, false);

        // Stroke attributes are read only when the background is on; otherwise they stay 0 and
        // strokePaint stays null, and onDraw only uses it when hasStroke is set.
        if (hasStroke) {
            strokeInset = array.getDimensionPixelSize(R.styleable.BannerIndicator_indicatorStrokeInset, 0);
            strokeWidth = array.getDimensionPixelSize(R.styleable.BannerIndicator_indicatorStrokeWidth, 0);
            strokeColor = array.getColor(R.styleable.BannerIndicator_indicatorStrokeColor, 0x80000000);
        }

        array.recycle();

        paint = new Paint();


        if (hasStroke) {
            strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            // Half the pill's height: the dot radius plus the stroke width.
            strokeRadius = radius + strokeWidth;
        }

        rect = new RectF();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPosition(int position) {
        this.position = position;
        // Position is stored unchecked; a value outside 0..count-1 highlights no dot.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (count < 2) {
            // 1个圆点没必要显示
            return;
        }

        // Cached from the first non-zero height; later size changes keep the old centre.
        if (centerY == 0) {
            centerY = getHeight() / 2;
        }

        // 画一层底层背景
        int drawWidth = radius * 2 * count + spacing * (count - 1);
        int startX;
        // With radius 10, spacing 14 and 3 dots the row is 3 × 20 + 2 × 14 = 88 px wide; in a 200
        // px view it starts at 56, giving centres 66, 90 and 114.
        startX = (getWidth() - drawWidth) / 2;
        if (hasStroke) {
            // The pill spans the row plus strokeInset on each side and is 2 × strokeRadius tall;
            // using strokeRadius as corner radius makes its ends semicircles.
            rect.set(startX - strokeInset, (centerY - strokeRadius), (startX + drawWidth + strokeInset), (centerY + strokeRadius));
            canvas.drawRoundRect(rect, strokeRadius, strokeRadius, strokePaint);
        }

        int centerX = startX + radius;
        for (int index =0; index < count; index++) {

            int drawRadius = radius;
            int color = normalColor;
            if (position == index) {
                color = highlightColor;
            }

            paint.setColor(color);
            if (isRectHighlight) {
                if (position == index) {
                    // The selected dot becomes a bar 4 px wider on each side with 8 px corners,
                    // e.g. 28 by 20 px for radius 10.
                    rect.set(centerX - radius - 4, centerY - radius, centerX + radius + 4, centerY + radius);
                    canvas.drawRoundRect(rect, 8, 8, paint);
                } else {
                    canvas.drawCircle(centerX, centerY, drawRadius, paint);
                }

            } else {
                if (position == index) {
                    // The selected dot is scaled and truncated, e.g. radius 10 × 1.3 gives 13.
                    drawRadius = (int) (radius * highlightScale);
                }
                canvas.drawCircle(centerX, centerY, drawRadius, paint);
            }
            // Each centre is one dot diameter plus the spacing past the previous one.
            centerX = centerX + spacing + (radius * 2);
        }
    }

    @Override
    public String toString() {
        return "BannerIndicator{" +
                "color=" + normalColor +
                ", highlightColor=" + highlightColor +
                ", radius=" + radius +
                ", highlightScale=" + highlightScale +
                ", count=" + count +
                ", position=" + position +
                '}';
    }
}
