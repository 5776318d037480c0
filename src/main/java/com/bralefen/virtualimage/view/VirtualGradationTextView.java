/*
 * Text view that draws its own text as one centred line, filled with a horizontal two-colour
 * gradient that spans the view's measured width.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class VirtualGradationTextView extends TextView {

    private int lastWidth = 0;
    private Rect textBounds;
    private Paint paint;
    private LinearGradient gradient;

    public VirtualGradationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the TextView's padding, gravity and wrapping do not
        // apply; only this single line is drawn.
        int width = getMeasuredWidth();
        paint = getPaint();
        String text = getText().toString();
        // The bounds give the text's pixel size for centring. In a 100 px tall view with text 30
        // px high, the baseline lands at 50 + 15 = 65.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The gradient is rebuilt only when the measured width changes. It is set on the view's
        // own paint, so it stays in place between draws.
        if (width != lastWidth) {
            lastWidth = width;
            gradient = new LinearGradient(0, 0, lastWidth, 0, new int[]{0xFFFF538D, 0xFFFFCD25}, null, Shader.TileMode.REPEAT);
            paint.setShader(gradient);
        }
        // 居中绘制
        canvas.drawText(text, getMeasuredWidth() / 2 - textBounds.width() / 2,
                getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
    }
}
