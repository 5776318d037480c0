/*
 * An ImageSpan that draws its drawable vertically centred on the text line. getSize rewrites the
 * line's font metrics around the drawable's height and returns the drawable's right edge as the
 * span width.
 */
package com.qihoo.qchatkit.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class MyImageSpan extends ImageSpan {

    Rect mRectBig = new Rect();
    Rect mRectNormal = new Rect();
    public MyImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
        // mRectNormal is the drawable's own bounds object, taken from getBounds.
        mRectNormal = b.getBounds();
        mRectBig.set(mRectNormal.left - mRectNormal.right, mRectNormal.top - mRectNormal.right, mRectNormal.right * 2, mRectNormal.bottom * 2);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();

        // 图片在文字行内垂直居中
        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text centre is the baseline y plus (ascent + descent) / 2, and half the drawable
        // height is subtracted. For example, y 100, ascent -28, descent 7 and height 40 give 89 -
        // 20 = 69.
        int transY = (y + y+fm.descent + fm.ascent) / 2 - b.getBounds().bottom/2;
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    public void draw__b(Canvas canvas, CharSequence text, int start,
                        int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int transY = 0;
        // Centres the drawable between the line's top and bottom instead of around the text.
        transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = rect.bottom - rect.top;

            // Worked example: with a drawable height of 40 and a font height of 40, top is 10 and
            // bottom is 30. So ascent and top become -30, and descent and bottom become 10.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

}
