/*
 * Leaves a one-pixel gap under each suggestion row except the last and paints it in the given
 * colour.
 */
package com.bralefen.search.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A one-pixel line in the given colour under every suggestion but the last. */
public class SearchSuggestDecoration extends RecyclerView.ItemDecoration {

    private static final int LINE_HEIGHT = 1;
    private final Paint paint = new Paint();

    public SearchSuggestDecoration(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private static boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter every row counts as last, so nothing is drawn; with 5 items, positions 0
        // to 3 get a line.
        return adapter == null || parent.getChildAdapterPosition(view) >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : LINE_HEIGHT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited, so lines are drawn just for rows on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // The line fills the gap that getItemOffsets reserves just below the child, spanning
            // the list's width inside its padding.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + LINE_HEIGHT, paint);
        }
    }
}
