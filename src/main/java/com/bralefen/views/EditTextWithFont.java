/*
 * An EditText whose constructors all end in init, which sets Typeface.DEFAULT, so the face is the
 * same whether the view is built in code or inflated.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A EditText drawn in the app's regular face.
 */
public class EditTextWithFont extends EditText {

    public EditTextWithFont(Context context) {
        super(context);
        init();
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs after super, so it replaces any typeface that a style or XML attribute set.
        setTypeface(Typeface.DEFAULT);
    }
}
