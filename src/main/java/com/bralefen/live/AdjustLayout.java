/*
 * Lays out the visible children in a grid with a fixed column count, giving each child an equal
 * share of the width left after padding and horizontal gaps. onMeasure sizes the children and sets
 * the layout's height from the tallest child and the row count. onLayout then places the children
 * left to right and starts a new row after every columns visible children. The column count and
 * both gaps come from XML attributes, with 4 columns and 13dp gaps as defaults.
 */
package com.bralefen.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.baseui.R;
import com.bralefen.utils.DisplayUtils;

/**
 * 自适应ViewGroup
 */
public class AdjustLayout extends FrameLayout {
    private static int DEFAULT_COLUMNS = 4;
    /**
     * The constructor overwrites this with the attribute value, or with the same 13dp default.
     */
    private int horizontalSpacing = DisplayUtils.dp2px(13f);
    private int columns;
    private int verticalSpacing;

    public AdjustLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The next measure and layout pass reads the new count; it must be at least 1 because both
     * passes divide by it and take remainders by it.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Counts only visible children, so hidden ones take no cell. With 4 columns and 6 visible
     * children, the first four all use the top padding as their top. After the fourth, rowTop
     * grows by the tallest of them plus verticalSpacing, and the last two start again at the left
     * padding on that new top.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int validCount = 0;
        int left = 0;
        int row = 0;
        // top of the current row, used from the second row on
        int rowTop = getPaddingTop();
        int maxHeight = 0;
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            if (v.getVisibility() != VISIBLE) continue;
            // Left is reset at the start of each row, before validCount moves past this child.
            if (validCount % columns == 0) {
                left = getPaddingLeft();
            }
            // The first row uses the top padding; later rows start at rowTop, which begins at
            // the top padding, so they sit below the first row.
            int top = row == 0 ? getPaddingTop() : rowTop;
            int lr = left + v.getMeasuredWidth();
            int tb = top + v.getMeasuredHeight();
            ++validCount;

            maxHeight = Math.max(maxHeight, v.getMeasuredHeight());

            row = validCount / columns;

            // Closing a row after its last child moves rowTop down only for the rows that follow.
            if (validCount % columns == 0) {
                rowTop += maxHeight;
                rowTop += verticalSpacing;
                maxHeight = 0;
            }

            v.layout(left, top, lr, tb);
            left = lr + horizontalSpacing;
        }
    }

    /**
     * Each child gets width (total - padding - (columns - 1) * horizontalSpacing) / columns, with
     * the parent's width mode. For example, 1080px wide with no padding, 39px gaps and 4 columns
     * gives (1080 - 117) / 4 = 240.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        width -= getPaddingLeft();
        width -= getPaddingRight();
        width -= horizontalSpacing * (columns - 1);
        width /= columns;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
        int count = getChildCount();
        int validCount = 0;
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            if (v.getVisibility() != VISIBLE) continue;
            ++validCount;
        }
        // The row count rounds up, so 5 visible children in 4 columns make 2 rows.
        int row = validCount / columns + ((validCount % columns == 0) ? 0 : 1);
        int maxHeight = 0;
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            v.measure(childWidthSpec, heightMeasureSpec);
            maxHeight = Math.max(v.getMeasuredHeight(), maxHeight);
        }
        // The height is rows times the tallest child plus one vertical gap between each pair of
        // rows; zero rows give zero height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row * maxHeight + Math.max(0, row - 1) * verticalSpacing);
    }

    public AdjustLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.a);
        // Attribute indices 0, 1 and 2 must match the order of the entries in R.styleable.a.
        columns = typedArray.getInt(0, DEFAULT_COLUMNS);
        horizontalSpacing = (int) typedArray.getDimension(1, DisplayUtils.dp2px(13f));
        verticalSpacing = (int) typedArray.getDimension(2, DisplayUtils.dp2px(13f));
        // All three values are read before recycling, because the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
    }
}
