package com.bralefen.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing for a list whose first headerCount items are headers (full width, no spacing);
 * the cells after them are spaced like GridItemDecoration.
 */
public class GridOffsetItemDecoration extends GridItemDecoration {

    private final int headerCount;

    public GridOffsetItemDecoration(int headerCount, int horizontalSpacing, int verticalSpacing, int spanCount) {
        super(horizontalSpacing, verticalSpacing);
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < headerCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        super.getItemOffsets(outRect, view, parent, state);
    }
}
