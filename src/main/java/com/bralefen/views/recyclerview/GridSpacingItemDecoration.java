package com.bralefen.views.recyclerview;

/**
 * Grid spacing given by span count: horizontal and vertical gaps between cells, and with
 * includeEdge the same gaps around the outside.
 */
public class GridSpacingItemDecoration extends GridItemDecoration {

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        super(horizontalSpacing, verticalSpacing, includeEdge ? horizontalSpacing : 0, includeEdge ? verticalSpacing : 0);
    }
}
