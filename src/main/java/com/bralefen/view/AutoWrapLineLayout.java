/*
 * Lays out children in equal-width columns. The content width is split into columnCount item
 * widths, and children fill each line from left to right until the next one would overflow, then
 * wrap to a new line. onMeasure measures the children, groups them into lines and stores each
 * line's child count in lineCounts. onLayout then walks the children in order using those counts,
 * so a measure pass must come before layout. In justified mode (layoutMode 0) each line's leftover
 * width is given to its visible children as equal left and right padding; any other mode places
 * them at their bare item width.
 */
package com.bralefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AutoWrapLineLayout extends ViewGroup {

    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    /**
     * Divisor for the item width. The default of 1 gives each child a line of its own, because one
     * item already fills the content width.
     */
    private int columnCount = 1;
    /**
     * Number of children in each line, in child order. Both layout methods consume the children
     * one after another by these counts. The list is rebuilt on every onMeasure and is null until
     * the first one.
     */
    private List<Integer> lineCounts;
    /**
     * A value of 0 selects justified layout; any other value selects packed layout.
     */
    private int layoutMode = 0;

    public AutoWrapLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When an attribute is absent, spacing defaults to 0, layout mode to justified and the
        // column count to 1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.bralefen.baseui.R.styleable.AutoWrapLineLayout);
        horizontalSpacing = typedArray.getDimensionPixelSize(com.bralefen.baseui.R.styleable.AutoWrapLineLayout_horizontalSpacing, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(com.bralefen.baseui.R.styleable.AutoWrapLineLayout_verticalSpacing, 0);
        layoutMode = typedArray.getInteger(com.bralefen.baseui.R.styleable.AutoWrapLineLayout_layoutMode, 0);
        columnCount = typedArray.getInteger(com.bralefen.baseui.R.styleable.AutoWrapLineLayout_columnCount, 1);
        typedArray.recycle();
    }

    public AutoWrapLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the same attributes, with the same defaults, as the two-argument constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.bralefen.baseui.R.styleable.AutoWrapLineLayout);
        horizontalSpacing = typedArray.getDimensionPixelSize(com.bralefen.baseui.R.styleable.AutoWrapLineLayout_horizontalSpacing, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(com.bralefen.baseui.R.styleable.AutoWrapLineLayout_verticalSpacing, 0);
        layoutMode = typedArray.getInteger(com.bralefen.baseui.R.styleable.AutoWrapLineLayout_layoutMode, 0);
        columnCount = typedArray.getInteger(com.bralefen.baseui.R.styleable.AutoWrapLineLayout_columnCount, 1);
        typedArray.recycle();
    }

    /**
     * Returns the column width for a visible child: (measured width minus horizontal padding) /
     * columnCount, using integer division. A GONE child gets 0. The result depends on this view's
     * measured width, so it only means something after setMeasuredDimension has run. Example:
     * width 1000, padding 20 on each side, 3 columns gives (1000 − 40) / 3 = 320.
     */
    private int getItemWidth(final View childView) {
        return childView.getVisibility() == GONE ? 0 : (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnCount;
    }

    /**
     * Re-measures every visible child wider by the padding it is given, so that each line spans
     * the full content width, then positions the children.
     */
    private void layoutJustified() {
        int width = getMeasuredWidth();
        int totalHorizontalPadding = getPaddingLeft() + getPaddingRight();
        int tmpTop = verticalSpacing;
        int childIndex = 0;
        for (int lineIndex = 0; lineIndex < lineCounts.size(); ++lineIndex) {
            int childNumber = lineCounts.get(lineIndex);
            int totalChildWidth = 0;
            int visibleNumber = 0;
            // Sums the item widths of the line's visible children and counts those children; a
            // GONE child adds 0 to both.
            for (int i = 0; i < childNumber; ++i) {
                totalChildWidth += getItemWidth(getChildAt(i + childIndex));
                visibleNumber += getChildAt(i + childIndex).getVisibility() == GONE ? 0 : 1;
            }
            // 将行内剩余宽度平分为每个可见子 View 的左右内边距
            int horizontalPadding = (width - totalHorizontalPadding - totalChildWidth - horizontalSpacing * (visibleNumber - 1)) / Math.max(visibleNumber, 1) / 2;

            int tmpLeft = getPaddingLeft();
            int childNumberInLine = childIndex + childNumber;
            int maxHeightInLine = 0;
            for (; childIndex < childNumberInLine; ++childIndex) {
                final View childView = getChildAt(childIndex);
                maxHeightInLine = Math.max(maxHeightInLine, childView.getMeasuredHeight());
                // GONE children take no space, as getItemWidth says.
                if (childView.getVisibility() == GONE) {
                    continue;
                }
                // The padding written here stays on the child and is read back by the next
                // onMeasure.
                childView.setPadding(horizontalPadding, childView.getPaddingTop(), horizontalPadding, childView.getPaddingBottom());
                // The height is pinned to the height from onMeasure, so only the width changes.
                childView.measure(MeasureSpec.makeMeasureSpec(getItemWidth(childView) + horizontalPadding * 2, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                // The layout box is the measured width: the item width plus both paddings.
                childView.layout(tmpLeft, tmpTop, tmpLeft + childView.getMeasuredWidth(), tmpTop + childView.getMeasuredHeight());
                tmpLeft += (childView.getMeasuredWidth() + horizontalSpacing);
            }
            // The next line starts below this line's tallest child plus verticalSpacing.
            tmpTop += (maxHeightInLine + verticalSpacing);
        }
    }

    /**
     * Gives each child a box exactly one item width wide and leaves the child's own padding
     * untouched. Lines advance down the view as in layoutJustified.
     */
    private void layoutPacked() {
        int tmpTop = verticalSpacing;
        int childIndex = 0;
        for (int lineIndex = 0; lineIndex < lineCounts.size(); ++lineIndex) {
            int childNumber = lineCounts.get(lineIndex);
            int tmpLeft = getPaddingLeft();
            int childNumberInLine = childIndex + childNumber;
            int maxHeightInLine = 0;
            for (; childIndex < childNumberInLine; ++childIndex) {
                final View childView = getChildAt(childIndex);
                maxHeightInLine = Math.max(maxHeightInLine, childView.getMeasuredHeight());
                childView.layout(tmpLeft, tmpTop, tmpLeft + getItemWidth(childView), tmpTop + childView.getMeasuredHeight());
                tmpLeft += (getItemWidth(childView) + horizontalSpacing);
            }
            tmpTop += (maxHeightInLine + verticalSpacing);
        }
    }

    @Override
    public void addView(final View child) {
        super.addView(child);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both branches read the lineCounts built by the preceding onMeasure.
        if (layoutMode == 0) {
            layoutJustified();
        } else {
            layoutPacked();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so that getMeasuredWidth, which getItemWidth uses below, already holds this
        // pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        lineCounts = new ArrayList<>();

        int childCount = getChildCount();
        int widthMeasuredSpec = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = 0;
        int maxHeight = 0;
        // The line width starts at the left padding and is compared with the full spec width.
        // Example: width 1000, no padding, 4 columns: four 250-wide children reach exactly 1000
        // and share a line, and the fifth makes 1250 and opens a new line.
        int totalWidth = getPaddingLeft();
        int childNumberInLine = 0;

        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);

            if (layoutMode == 0) {
                // In justified mode each child's content is measured at its item width, as
                // layoutJustified measures it, so the paddings set there do not pile up and the
                // height follows the current width and content.
                childView.measure(MeasureSpec.makeMeasureSpec(getItemWidth(childView) + childView.getPaddingLeft() + childView.getPaddingRight(), MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), childView.getLayoutParams().height));
            } else {
                // Packed mode measures each child with its own layout params; only the item width
                // is used for wrapping.
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            }

            int childHeight = childView.getMeasuredHeight();
            int childWidth = getItemWidth(childView);

            totalWidth += childWidth;
            if (totalWidth <= widthMeasuredSpec) {
                maxHeight = Math.max(childHeight, maxHeight);
                ++childNumberInLine;
            } else {
                lineCounts.add(childNumberInLine);
                totalHeight += maxHeight;
                maxHeight = childHeight;
                totalWidth = childWidth;
                childNumberInLine = 1;
            }
        }
        lineCounts.add(childNumberInLine); // add elements of last line

        // Drops lines that received no children, such as the single zero entry added when there
        // are no children at all.
        for (int i = 0; i < lineCounts.size(); ++i) {
            if (lineCounts.get(i) == 0) {
                lineCounts.remove(i);
            }
        }

        // The height is each line's tallest child plus one verticalSpacing per line, which matches
        // the gap the layout methods leave above every line. The width is always the spec size,
        // whatever the mode.
        totalHeight += (maxHeight + verticalSpacing * lineCounts.size());
        setMeasuredDimension(widthMeasuredSpec, totalHeight);
    }
}
