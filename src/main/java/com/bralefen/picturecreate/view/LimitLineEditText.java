/*
 * Caps an edit text's height at lineLimit times its text size, with a floor of 10 px, and passes
 * the height on in EXACTLY mode whatever mode the parent used.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.views.EditTextWithFont;

public class LimitLineEditText extends EditTextWithFont {

    private int lineLimit = 5;

    public LimitLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LimitLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text size is truncated before the multiply, so 14.7 px with the limit of 5 gives 14
        // * 5 = 70.
        int maxHeight = (int) getTextSize() * lineLimit;
        // Example: with a cap of 70, an offered height of 400 becomes 70, and an offered 0 becomes
        // 10.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.max(Math.min(View.MeasureSpec.getSize(heightMeasureSpec), maxHeight), 10), View.MeasureSpec.EXACTLY));
    }
}
