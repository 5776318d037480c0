package com.bralefen.views.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.ixvavan.kuaiya.R;

/**
 * A loading pane drawn on a dark rounded card over the page (sign-in, publishing); it can end by
 * showing a success text before it goes away.
 */
public class BlackBGViewLoading extends ViewLoading {

    public BlackBGViewLoading(Context context) {
        this(context, null);
    }

    public BlackBGViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.beans_black_loading_background);
        applyState(1);
    }

    @Override
    public void reset() {
        super.reset();
        applyState(1);
    }

    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        setVisibility(View.GONE);
    }

    public void showSuccess() {
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.beans_success);
        textView.setTextColor(Color.WHITE);
        setVisibility(View.VISIBLE);
    }
}
