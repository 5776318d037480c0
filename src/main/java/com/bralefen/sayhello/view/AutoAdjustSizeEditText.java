/*
 * An EditText that shrinks its text in 2sp steps, down to a 14sp floor, until the current text
 * fits the view's width minus padding. Fitting reruns on every text change and every width change.
 * It measures with a separate copy of the view's paint, so trial sizes never touch the drawn text.
 */
package com.bralefen.sayhello.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AutoAdjustSizeEditText extends AppCompatEditText {
    private static float minTextSize = 14;
    private static float maxTextSize = 52;
    private Paint paint;
    private float minSize;
    private float currentSize;

    public AutoAdjustSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    /**
     * 初始文字大小
     */
    private void initSize() {
        paint = new Paint();
        paint.set(getPaint());
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        // The size from the layout is converted from px back to sp. If it is 14sp or less, 52sp
        // becomes the starting size instead.
        currentSize = getTextSize() / density;//currentSize设置为最大
        if (currentSize <= minTextSize) {
            currentSize = maxTextSize;
        }
        minSize = minTextSize;//minSize设置为最小的限定大小
    }

    /**
     * 动态改变文字大小
     */
    private void fitTextToWidth(String text, int width) {
        if (width > 0) {
            int availableWidth = width - getPaddingLeft() - getPaddingRight();
            float tempSize = currentSize;
            float density = getContext().getResources().getDisplayMetrics().scaledDensity;
            paint.setTextSize(tempSize * density);
            // Trace: starting at 52, if the text is too wide at 52 and 50 but fits at 48, the
            // result is 48. If even 14 is too wide, the loop clamps to 14 and stops.
            while (tempSize > minSize && paint.measureText(text) > availableWidth) {
                tempSize -= 2;
                if (tempSize <= minSize) {
                    tempSize = minSize;
                    break;
                }
                paint.setTextSize(tempSize * density);
            }
            // The single-argument setTextSize takes sp, which matches the units of tempSize.
            setTextSize(tempSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the width affects fitting, so changes to height alone are ignored.
        if (w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout getWidth() is 0, so the call does nothing. That also covers text set
        // during construction, before the paint exists.
        fitTextToWidth(text.toString(), getWidth());
    }

}
