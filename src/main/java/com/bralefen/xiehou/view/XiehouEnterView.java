/*
 * Builds a fixed-style badge entirely in code. The constructor runs after super(context, attrs)
 * has applied any XML attributes, so the text, gravity, colour, size, padding and background set
 * here replace whatever a layout gives for them.
 */
package com.bralefen.xiehou.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

/** The badge shown on the encounter card among the nearby live rooms. */
public class XiehouEnterView extends AppCompatTextView {

    public XiehouEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.xiehou_enter);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = DisplayUtils.dip2px(10);
        // Vertical padding is half the horizontal value after conversion to pixels, and integer
        // division drops an odd pixel: 25 px gives 12 px at top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        // Each badge builds its own drawable, so setting the colour or radius here never touches
        // another view's background.
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFF5A7A);
        background.setCornerRadius(DisplayUtils.dip2px(14));
        setBackground(background);
    }
}
