/*
 * Gives only the item at adapter position 0 a top offset of marginTop px, and clears it for every
 * other item.
 */
package com.bralefen.search.manager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Room above the first row of a list (px). */
public class FirstMarginTopItemDecoration extends RecyclerView.ItemDecoration {

    private final int marginTop;

    public FirstMarginTopItemDecoration(int marginTop) {
        this.marginTop = marginTop;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1), so it gets no margin.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? marginTop : 0;
    }
}
