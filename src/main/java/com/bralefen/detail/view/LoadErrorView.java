/*
 * Builds, in code and with no layout file, a frame holding one text view centred in it, so the
 * message sits in the middle whatever size the overlay is given.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The overlay shown over a panel page whose data failed to load.
 */
public class LoadErrorView extends FrameLayout {

    public LoadErrorView(Context context) {
        this(context, null);
    }

    public LoadErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView text = new TextView(context);
        text.setText(R.string.load_error_watch);
        // ARGB colour: white at alpha 0x99, about 60% opaque.
        text.setTextColor(0x99FFFFFF);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
