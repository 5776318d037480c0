/*
 * Sets the bold default typeface from every constructor through init, so the text is bold whether
 * the view is inflated from a layout or made in code.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the bold face, for titles.
 */
public class TextViewWithBlodFont extends TextView {

    public TextViewWithBlodFont(Context context) {
        super(context);
        init();
    }

    public TextViewWithBlodFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewWithBlodFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after super in each constructor, so it replaces any typeface the layout attributes set.
     */
    private void init() {
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
