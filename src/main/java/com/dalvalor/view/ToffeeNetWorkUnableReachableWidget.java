/*
 * Inflates its layout into itself once, from either constructor, and keeps the spinner view.
 * showLoading and hideLoading toggle the spinner and the whole widget together.
 */
package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvalor.R;

/**
 * Loading state of the sticker panel (ToffeeFaceuCategoryTabView): a spinner while the categories
 * load. A sticker page listens for a reload through OnReloadListener.
 */
public class ToffeeNetWorkUnableReachableWidget extends FrameLayout {

    public interface OnReloadListener {
        void onReload();
    }

    private View loadingView;

    public ToffeeNetWorkUnableReachableWidget(Context context) {
        super(context);
        init();
    }

    public ToffeeNetWorkUnableReachableWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the spinner exists before showLoading or hideLoading can
     * run. Passing true attaches the inflated layout with this widget as its parent.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.toffee_network_unable_reachable, this, true);
        loadingView = findViewById(R.id.network_widget_loading);
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }
}
