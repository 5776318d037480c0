/*
 * Draws the dots from three inputs: the current position, the page count and the sizes. Each is
 * set by a setter that asks for a redraw. onDraw centres a row of rounded rectangles, each dot two
 * radii wide and separated by a two-radius gap. The current dot is brighter and, in type 1,
 * stretched to selectedLength.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of page dots under a pager. Type (mode) 0 draws round dots of one size; type 1 draws
 * the current page as a longer bar. Nothing shows for a single page.
 */
public class ViewPagerDotIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int type;
    private int dotRadius;
    private int selectedLength;
    private int position;
    private int count;

    public ViewPagerDotIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = (int) (3 * getResources().getDisplayMetrics().density);
        // The defaults are a 3 dp radius and a bar four radii long: 6 px and 24 px at density 2.
        selectedLength = dotRadius * 4;
    }

    public void setIndicatorType(int type) {
        this.type = type;
        invalidate();
    }

    public void setMode(int mode) {
        setIndicatorType(mode);
    }

    /** The dot radius and, for type 1, the length of the current page's bar. */
    public void setDotSize(int radius, int selectedLength) {
        this.dotRadius = radius;
        this.selectedLength = selectedLength;
        requestLayout();
        invalidate();
    }

    public void setDotMetrics(int radius, int selectedLength) {
        setDotSize(radius, selectedLength);
    }

    public void setCurrentPosition(int position, int count) {
        this.position = position;
        this.count = count;
        invalidate();
    }

    public void updateIndicator(int position, int count) {
        setCurrentPosition(position, count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) {
            return;
        }
        int gap = dotRadius * 2;
        int selected = type == 1 ? selectedLength : dotRadius * 2;
        // Total row width: for 3 dots with radius 6 and a type 1 bar of 24, it is (3 - 1) × (12 +
        // 12) + 24 = 72 px.
        int width = (count - 1) * (dotRadius * 2 + gap) + selected;
        // Starting x that centres the row; it is negative when the row is wider than the view.
        float x = (getWidth() - width) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A position outside 0 to count - 1 matches no dot, so all dots are drawn dim.
            boolean current = i == position;
            paint.setColor(current ? 0xFFFFFFFF : 0x66FFFFFF);
            float length = current ? selected : dotRadius * 2;
            rect.set(x, cy - dotRadius, x + length, cy + dotRadius);
            canvas.drawRoundRect(rect, dotRadius, dotRadius, paint);
            // Steps past this dot and one gap; the step after the last dot is never used.
            x += length + gap;
        }
    }
}
