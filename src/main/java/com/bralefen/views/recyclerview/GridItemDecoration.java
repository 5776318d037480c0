/*
 * Works out each cell's insets from its span index and adapter position alone, so columns keep one
 * width while the gaps between them stay horizontalSpacing wide.
 */
package com.bralefen.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Spaces the cells of a grid: horizontalSpacing between columns, verticalSpacing between rows,
 * and horizontalEdge / verticalEdge around the outside of the grid.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int horizontalEdge;
    private final int verticalEdge;

    public GridItemDecoration(int spacing) {
        this(spacing, spacing, 0, 0);
    }

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this(horizontalSpacing, verticalSpacing, 0, 0);
    }

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing, int horizontalEdge, int verticalEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child being removed or not yet bound has no adapter position; its offsets are left as
        // RecyclerView passed them.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Any other layout manager is treated as a single column.
        int spanCount = 1;
        int column = 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            spanCount = grid.getSpanCount();
            column = grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        // Each cell takes an equal share of the spacing and edges, so all columns keep one width.
        int total = horizontalSpacing * (spanCount - 1) + horizontalEdge * 2;
        // Example with spanCount 3, horizontalSpacing 12 and no edge: total 24, share 8; columns
        // 0, 1, 2 get left 0, 4, 8 and right 8, 4, 0, so each cell gives up 8 and each gap sums to
        // 12.
        int share = total / spanCount;
        outRect.left = horizontalEdge + column * horizontalSpacing - column * share;
        outRect.right = share - outRect.left;
        outRect.top = position < spanCount ? verticalEdge : verticalSpacing;
        int itemCount = state.getItemCount();
        // Rows are counted by position at one span per item: with 8 items and 3 spans,
        // lastRowStart is 8 - 1 - 1 = 6, so positions 6 and 7 get the bottom edge.
        int lastRowStart = itemCount - ((itemCount - 1) % spanCount) - 1;
        outRect.bottom = position >= lastRowStart ? verticalEdge : 0;
    }
}
