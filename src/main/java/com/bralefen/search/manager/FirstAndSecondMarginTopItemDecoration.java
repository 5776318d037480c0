package com.bralefen.search.manager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Room above the first two items of a two-column grid, i.e. its first row (px). */
public class FirstAndSecondMarginTopItemDecoration extends RecyclerView.ItemDecoration {

    private final int marginTop;

    public FirstAndSecondMarginTopItemDecoration(int marginTop) {
        this.marginTop = marginTop;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position == 0 || position == 1 ? marginTop : 0;
    }
}
