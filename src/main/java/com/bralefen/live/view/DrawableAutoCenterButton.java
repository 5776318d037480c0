/*
 * Draws a text view with a left compound drawable so that the icon, its padding and the text sit
 * together in the middle. onDraw lays the content out from the start edge, then shifts the canvas
 * right by half the spare width.
 */
package com.bralefen.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A button whose left icon and text are centred together, however wide the button is.
 */
public class DrawableAutoCenterButton extends AppCompatTextView {

    public DrawableAutoCenterButton(Context context) {
        super(context);
    }

    public DrawableAutoCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableAutoCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + getCompoundDrawablePadding() + left.getBounds().width();
            // Spare width inside the paddings. For example, a 200px view with 20px side paddings
            // and 100px of content leaves 60, so the drawing moves 30px right. When the content is
            // wider, free is negative and no shift happens.
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
            canvas.save();
            canvas.translate(Math.max(0, free / 2), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
