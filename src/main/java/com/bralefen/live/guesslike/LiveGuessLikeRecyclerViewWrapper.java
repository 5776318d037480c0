/*
 * Adapts RecyclerListViewWrapper's empty and error views for this screen. The constructor gives
 * them their own icons and the same translucent black background from the chat kit's colors. Each
 * state override calls the superclass first, then shows tipView for the empty and error states and
 * hides it for content and loading.
 */
package com.bralefen.live.guesslike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.ixvavan.kuaiya.R;

/**
 *
 * 需要定义空页面和错误页面的RecyclerListViewWrapper
 *
 */
public class LiveGuessLikeRecyclerViewWrapper<H, F> extends RecyclerListViewWrapper<H, F> {

    public LiveGuessLikeRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        errorView.setIcon(R.drawable.chs);
        emptyView.setIcon(R.drawable.chp);
        errorView.setBgColor(context.getResources().getColor(com.qihoo.qchatkit.R.color.color_black_alpha_80));
        emptyView.setBgColor(context.getResources().getColor(com.qihoo.qchatkit.R.color.color_black_alpha_80));
    }

    /**
     * May stay null; every state method checks it before changing its visibility.
     */
    private TextView tipView;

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
