/*
 * Adds a fixed gap after every item along the list's direction: below the item for vertical lists
 * and to its right otherwise.
 */
package com.bralefen.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    /**
     * Gap in pixels, applied as given.
     */
    private int space;

    public SpaceItemDecoration(int orientation, int space) {
        this.orientation = orientation;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation value other than VERTICAL, HORIZONTAL included, takes the right-hand
        // gap.
        if (orientation == LinearLayoutManager.VERTICAL) {
            //垂直
            outRect.set(0, 0, 0, space);
        } else {
            //水平
            outRect.set(0, 0, space, 0);
        }
    }
}
