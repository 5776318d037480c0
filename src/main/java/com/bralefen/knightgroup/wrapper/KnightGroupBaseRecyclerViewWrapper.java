/*
 * Extends the feed list wrapper with knight-group images for its error and empty views, and keeps
 * an optional tip view in step with the list state: visible with the empty or error state, gone
 * while content or loading shows.
 */
package com.bralefen.knightgroup.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralefen.knightgroup.R;
import com.bralefen.main.feed.RecyclerListViewWrapper;

public class KnightGroupBaseRecyclerViewWrapper<H, F> extends RecyclerListViewWrapper<H, F> {
    /**
     * Optional; every state method checks it for null before changing its visibility, so the
     * wrapper also works without it.
     */
    private TextView tipView;

    public KnightGroupBaseRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.errorView.setIcon(R.drawable.knight_group_error_image);
        this.emptyView.setEmptyImage(R.drawable.knight_group_empty_image);
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showErrorState() {
        super.showErrorState();
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }
}
