/*
 * Arranges children from left to right in lines, wrapping when the next child's width plus its
 * horizontal margins does not fit. onMeasure counts lines, up to maxLines, to size the view.
 * onLayout regroups the children into lineViews and lineHeights, reports the line count through
 * the callback and places each line below the previous one. During layout, children in lines at
 * index maxLines or later are set to GONE.
 */
package com.bralefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 按行排列子 View、放不下时自动换行的容器
 */
public class FlowLayout extends ViewGroup {
    /**
     * Line cap, where Integer.MAX_VALUE means no cap. A new value takes effect on the next measure
     * and layout pass.
     */
    private int maxLines;

    /**
     * Children of each line, rebuilt by every onLayout alongside lineHeights, which holds each
     * line's tallest child plus its vertical margins.
     */
    private List<List<View>> lineViews;
    private List<Integer> lineHeights;
    private OnLineNumCallBack lineNumCallBack;

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxLines = Integer.MAX_VALUE;
        lineViews = new ArrayList<>();
        lineHeights = new ArrayList<>();
        lineNumCallBack = null;
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
    public void setOnLineNumCallBack(OnLineNumCallBack lineNumCallBack) {
        this.lineNumCallBack = lineNumCallBack;
    }
    /**
     * Gives children MarginLayoutParams, because onMeasure and onLayout cast their params to that
     * type.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lineViews.clear();
        lineHeights.clear();
        int width = getWidth();

        List<View> lineViews2 = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            // Wraps against the content width, which is the view width minus horizontal padding.
            // The new line's height then starts from this child.
            if (lineWidth + childW + layoutParams.leftMargin + layoutParams.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                // 当前行放不下，换到下一行
                lineHeights.add(lineHeight);
                lineViews.add(lineViews2);

                lineHeight = layoutParams.topMargin + childH + layoutParams.bottomMargin;
                lineWidth = 0;
                lineViews2 = new ArrayList<>();
            }

            lineWidth += childW + layoutParams.leftMargin + layoutParams.rightMargin;
            lineHeight = Math.max(lineHeight, childH + layoutParams.topMargin + layoutParams.bottomMargin);
            lineViews2.add(child);
        }

        // The loop never closes the last line, so it is added here.
        lineHeights.add(lineHeight);
        lineViews.add(lineViews2);

        //定位
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineNum = lineViews.size();
        // The count passed on includes lines beyond maxLines, because it is taken before any of
        // them are hidden.
        if (lineNumCallBack != null) {
            lineNumCallBack.onLineCountChanged(lineNum);
        }
        for (int i = 0; i < lineNum; i++) {
            lineViews2 = lineViews.get(i);
            lineHeight = lineHeights.get(i);

            for (int j = 0; j < lineViews2.size(); j++) {
                View child = lineViews2.get(j);
                // This class never makes these children visible again, so raising maxLines
                // afterwards does not bring them back on its own.
                if (i >= maxLines) {
                    child.setVisibility(GONE);
                }
                if (child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                int cr = cl + child.getMeasuredWidth();
                int cb = ct + child.getMeasuredHeight();
                child.layout(cl, ct, cr, cb);
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            // Each new line restarts at the left padding and moves down by the previous line's
            // height.
            left = getPaddingLeft();
            top += lineHeight;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iWidth = MeasureSpec.getSize(widthMeasureSpec);
        int iWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        int childH = 0;

        int lineNumber = 1;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Each child is measured against this view's full specs; its margins are added
            // separately below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childW = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            childH = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            int itemWidth = lineWidth + childW;
            if (itemWidth > iWidth) {
                width = Math.max(width, lineWidth);
                lineWidth = childW;
                lineHeight = childH;
                lineNumber++;
            } else {
                lineWidth = itemWidth;
                lineHeight = Math.max(lineHeight, childH);
            }
            // The last line is never closed by a wrap, so its width is folded in here.
            if (i == childCount - 1) {
                width = Math.max(width, lineWidth);
            }
            // Stops at the first child that would open a line beyond maxLines; children after it
            // are not measured in this pass.
            if (lineNumber > maxLines) {
                lineNumber = maxLines;
                break;
            }
        }

        // An EXACTLY spec fixes the width; otherwise the width is that of the widest line.
        width = iWidthMode == MeasureSpec.EXACTLY ? iWidth : width;
        // 以最后测量的子 View 高度作为每行的高度
        height = lineNumber * childH;

        setMeasuredDimension(width, height);
    }


    /**
     * Called from every onLayout with the number of lines found.
     */
    public interface OnLineNumCallBack {
        void onLineCountChanged(int count);
    }
}
