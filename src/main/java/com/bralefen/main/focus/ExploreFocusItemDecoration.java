/*
 * Sets per-item spacing for the focus list RecyclerView, chosen by view and holder type. Loading
 * and recommendation views get no offset, grid cells get left and right gaps by span index, and
 * every other item gets sideGap on both sides and midGap below. Gap sizes come from dimension
 * resources read in the constructor plus fixed dp constants.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.RecommendProomView;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class ExploreFocusItemDecoration extends RecyclerView.ItemDecoration {

    public int sideGap;

    /**
     * Fixed gaps, converted from dp to pixels once when the class is initialised.
     */
    public static final int smallGap = DisplayUtils.dp2px(5.0f);
    public static final int midGap = DisplayUtils.dp2px(10.0f);
    public static final int largeGap = DisplayUtils.dp2px(12.0f);
    public static final int systemGap = DisplayUtils.dp2px(2.5f);
    /**
     * These come from dimension resources in the constructor and act as the outer and inner
     * margins for grid cells.
     */
    private int bottomGap = 0;
    private int leftGap = 0;
    private int rightGap = 0;

    public ExploreFocusItemDecoration(Context context) {
        sideGap = DisplayUtils.getDimensionPixelSize(context, R.dimen.qv);
        bottomGap = context.getResources().getDimensionPixelOffset(R.dimen.w9);
        leftGap = context.getResources().getDimensionPixelOffset(R.dimen.wc);
        rightGap = context.getResources().getDimensionPixelOffset(R.dimen.w_);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is null when the view is not inside this RecyclerView. The instanceof tests below
        // then fail, and the view type alone decides the branch.
        RecyclerView.ViewHolder holder = parent.findContainingViewHolder(view);
        // These views are checked first, so they never receive grid or side gaps even if they sit
        // in a grid.
        if (view instanceof AdapterLoadingView || view instanceof RecommendFollowView || view instanceof RecommendProomView) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (holder instanceof ExploreFocusAdapter.FocusFeedGridViewHolder || view instanceof FeedGridView) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Without GridLayoutManager params there is no span index, and outRect is left
            // unchanged.
            if (lp instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams lp2 = (GridLayoutManager.LayoutParams) lp;
                int spanIndex = lp2.getSpanIndex();
                if (holder instanceof ExploreFocusAdapter.FocusFeedGridViewHolder) {
                    // The index-0 cell and the cell at lp2.getSpanSize() take mirrored left and right gaps.
                    if (spanIndex == 0) {
                        // With a span size of 1, for example, index 0 gets leftGap outside and
                        // rightGap inside, and index 1 gets the mirror. Any other index leaves
                        // outRect unchanged.
                        outRect.set(leftGap, 0, rightGap, bottomGap);
                    } else if (spanIndex == lp2.getSpanSize()) {
                        outRect.set(rightGap, 0, leftGap, bottomGap);
                    }
                } else {
                    // Three-column layout: span 0 gets leftGap on its outer left, span 1 gets
                    // smallGap on both sides, and span 2 gets leftGap on its outer right. Any
                    // other span index leaves outRect unchanged.
                    if (spanIndex == 0) {
                        outRect.set(leftGap, 0, 0, bottomGap);
                    } else if (spanIndex == 1) {
                        outRect.set(smallGap, 0, smallGap, bottomGap);
                    } else if (spanIndex == 2) {
                        outRect.set(0, 0, leftGap, bottomGap);
                    }
                }
            }
        } else {
            // All other items, such as linear feed rows, get symmetric side gaps and midGap below.
            outRect.set(sideGap, 0, sideGap, midGap);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
    }
}
