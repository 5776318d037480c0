/*
 * Builds in code a white, centred cover holding a grey tip and a button that opens
 * ChildModeOpenActivity to turn child mode off. Being clickable, it takes the touches that would
 * otherwise reach the page beneath it.
 */
package com.bralefen.childmode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * Covers a page that child mode does not offer: a tip and a way to turn child mode off.
 */
public class ChildModePageView extends LinearLayout {

    private final TextView tipView;

    public ChildModePageView(Context context) {
        this(context, null);
    }

    public ChildModePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        tipView = new TextView(context);
        tipView.setTextColor(Color.parseColor("#FF666666"));
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(R.string.childmode_page_tip_me);
        addView(tipView);
        Button close = new Button(context);
        close.setText(R.string.childmode_close_button_me);
        // start adds a new-task flag when the view's context is not an Activity, so any context
        // works here.
        close.setOnClickListener(v -> ChildModeOpenActivity.start(getContext()));
        addView(close);
    }

    /** Fills the parent; call before adding the view. */
    public void setup() {
        // Set before addView, so the parent takes these params instead of making default ones.
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }
}
