/*
 * Renders an ImageView as a square cell by measuring its height with the width's spec, so the
 * height follows whatever width the parent grants.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class GridItemView extends ImageView {

    public GridItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes a cell offered 100 px of width 100 px
        // tall as well.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
