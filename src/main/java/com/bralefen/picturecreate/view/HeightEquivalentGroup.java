/*
 * Lays out children in a centered horizontal row and stretches each of them to the height of the
 * tallest one. Measuring runs in two passes. The normal LinearLayout pass gives each child its
 * natural size. Then every child is measured again at its own width and the shared height, and the
 * group's size is derived from those figures plus padding.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 子控件高度一致的 LinearLayout
 */

class HeightEquivalentGroup extends LinearLayout {
    public HeightEquivalentGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public HeightEquivalentGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Orientation and gravity are set after the super constructor has applied the attributes, so
     * values given in XML for these two are overridden.
     */
    private void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // Gone children do not count toward the height, since their measured height may be
            // stale.
            if (child.getVisibility() != View.GONE && child.getMeasuredHeight() > maxHeight) {
                maxHeight = child.getMeasuredHeight();
            }
            // INVISIBLE children still count toward the height above but add no width, since only
            // VISIBLE children and their horizontal margins are summed.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == View.VISIBLE) {
                totalWidth += params.leftMargin + child.getMeasuredWidth() + params.rightMargin;
            }
        }
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // Example: children with natural heights 40 and 60 are both remeasured to exactly 60,
            // and each keeps its own measured width.
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(totalWidth + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }
}
