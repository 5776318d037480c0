package com.bralefen.views.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The "loading" pane of a list or page: a spinner over a short text.
 */
public class ViewLoading extends LinearLayout {

    protected ProgressBar progressBar;
    protected TextView textView;

    public ViewLoading(Context context) {
        this(context, null);
    }

    public ViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        reset();
    }

    public void reset() {
        textView.setText(R.string.beans_loading);
        applyState(0);
    }

    /** 0 shows dark text for a light page, 1 light text for a dark page. */
    public void applyState(int state) {
        textView.setTextColor(state == 1 ? Color.WHITE : getResources().getColor(R.color.beans_state_text));
    }

    public void setLoadingText(CharSequence text) {
        textView.setText(text);
    }
}
