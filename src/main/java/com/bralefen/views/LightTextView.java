/*
 * A TextView whose three constructors each call init, which sets the sans-serif-light family in
 * normal style, so the face applies both in code and in inflated layouts.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the light face.
 */
public class LightTextView extends TextView {

    public LightTextView(Context context) {
        super(context);
        init();
    }

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs after super, so it replaces any typeface set by a style or XML.
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
