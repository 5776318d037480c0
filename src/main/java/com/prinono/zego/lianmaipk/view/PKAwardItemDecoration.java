/*
 * Draws thin light-grey separator lines between the visible rows of a RecyclerView, starting 16dp
 * in from the left edge.
 */
package com.prinono.zego.lianmaipk.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.DisplayUtils;

public class PKAwardItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int insetLeft;

    public PKAwardItemDecoration() {
        insetLeft = DisplayUtils.dp2px(16f);
        paint.setColor(Color.parseColor("#F2F2F2"));
        paint.setStyle(Paint.Style.STROKE);
        int strokeWidth = DisplayUtils.dp2px(0.5f);  //最小保证一个像素
        // The width is clamped to at least one pixel, so a 0.5dp width that converts to 0 still
        // draws.
        paint.setStrokeWidth(strokeWidth < 1 ? 1 : strokeWidth);
    }

    // draws a divider under every child except the last one
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only currently attached children are counted, so the last one is the last visible row.
        final int childCount = parent.getChildCount();
        final int lastIndex = childCount - 1;
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (i != lastIndex) {
                // Drawn along the child's bottom edge, from the left inset to the child's right
                // edge.
                c.drawLine(insetLeft, view.getBottom(), view.getRight(), view.getBottom(), paint);
            }
        }
    }
}
