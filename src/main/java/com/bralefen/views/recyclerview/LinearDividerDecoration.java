/*
 * Spaces feed items by SPACE pixels on the left, top and right, with no bottom gap, so items are
 * separated by the next item's top offset. Loading-more footers and RecommendFollowView rows get
 * no offset at all.
 */
package com.bralefen.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.utils.DisplayUtils;

public class LinearDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * 10 dp converted to pixels once, when the class loads.
     */
    public static final int SPACE;
    static {
        DisplayUtils.dip2px(1.0F);
        SPACE = DisplayUtils.dip2px(10.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        /**
         * 加载更多，不需要加
         */
        if (view instanceof AdapterLoadingView) {
            outRect.set(0, 0, 0, 0);
        } else if (view instanceof RecommendFollowView) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(SPACE, SPACE, SPACE, 0);
        }
    }
}
