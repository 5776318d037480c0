/*
 * Spaces the nearby single-page grid by setting each child's offsets from its GridLayoutManager
 * span size and span index. Single-span cells get side padding on the outer columns, gaps between
 * columns and a bottom gap, while full-width rows get side padding and a top or bottom space that
 * depends on the view's class.
 */
package com.bralefen.main.nearby;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.main.explore.activity.LocationPermissionRequestView;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.nearby.live.views.NearbyHalfBannerView;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class NearbySinglePageDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Width 10 converted to pixels, used as the top gap above the permission prompt and banner and
     * as the bottom gap under the other full-width rows.
     */
    public static final int BOTTOM_SPACE = DisplayUtils.toPx(10f);
    public static final int DIVIDER_SIZE;

    static {
        DisplayUtils.toPx(12);
        DisplayUtils.toPx(1.5f);
        DisplayUtils.toPx(3.5f);
        // Width 5 converted to pixels, used as the bottom gap under single-span cells and as each
        // side gap of the middle column.
        DIVIDER_SIZE = DisplayUtils.toPx(5);
    }

    private int spanCount = 3;
    private int sideSpace;

    public NearbySinglePageDividerDecoration(int spanCount) {
        this.spanCount = spanCount;
        // Outer side padding comes from a dimension resource, so it tracks the screen
        // configuration.
        sideSpace = DisplayUtils.getDimenPx(R.dimen.qv);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast assumes the RecyclerView uses a GridLayoutManager, since span data is needed to
        // place each offset.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if(layoutParams.getSpanSize() == 1) {
            // Only span indexes 0, 1 and 2 get offsets, so with spanCount above 3 any later column
            // gets none.
            switch (layoutParams.getSpanIndex()) {
                case 0:
                    outRect.set(sideSpace, 0, 0, DIVIDER_SIZE);
                    break;
                case 1:
                    outRect.set(DIVIDER_SIZE, 0, DIVIDER_SIZE, DIVIDER_SIZE);
                    break;
                case 2:
                    outRect.set(0, 0, sideSpace, DIVIDER_SIZE);
                    break;
            }
        } else if(layoutParams.getSpanSize() == spanCount) {
            if (view instanceof AdapterLoadingView || view instanceof RecommendFollowView) {
                outRect.set(0, 0, 0, 0);
            } else if(view instanceof LocationPermissionRequestView || view instanceof NearbyHalfBannerView) {
                outRect.set(sideSpace, BOTTOM_SPACE, sideSpace, 0);
            } else {
                outRect.set(sideSpace, 0, sideSpace, BOTTOM_SPACE);
            }
        }
    }
}
