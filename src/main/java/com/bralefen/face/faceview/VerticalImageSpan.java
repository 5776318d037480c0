/*
 * Draws a bitmap span centred vertically in its line: getSize sets the line's font metrics around
 * the image, and draw offsets the image to the middle of the line box.
 */
package com.bralefen.face.faceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

  public VerticalImageSpan(Context context, Bitmap bmp) {
    super(context, bmp);
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end,
                   float x, int top, int y, int bottom, Paint paint) {
    Drawable d = getDrawable();
    canvas.save();
    // Example: a line box 40 high with an image 20 high gives (40 - 20) / 2 + top, which puts the
    // image 10 below top.
    int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
    canvas.translate(x, transY);
    d.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end,
                     Paint.FontMetricsInt fm) {
    Drawable d = getDrawable();
    Rect rect = d.getBounds();
    if (fm != null) {
      Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
      int fontHeight = fmPaint.bottom - fmPaint.top;
      // Example: an image 40 high with a font 32 high gives an ascent of -28 and a descent of 12.
      int halfHeight = (rect.bottom - rect.top) / 2;
      int quarterFont = fontHeight / 4;

      // 图片中心位于基线上方四分之一字体高度处
      fm.ascent = -(halfHeight + quarterFont);
      fm.top = fm.ascent;
      fm.bottom = halfHeight - quarterFont;
      fm.descent = fm.bottom;
    }
    return rect.right;
  }
}
