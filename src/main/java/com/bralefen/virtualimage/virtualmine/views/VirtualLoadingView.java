package com.bralefen.virtualimage.virtualmine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** Covers the virtual image editor with a spinner while its resources or data load. */
public class VirtualLoadingView extends FrameLayout {

    public VirtualLoadingView(Context context) {
        this(context, null);
    }

    public VirtualLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
