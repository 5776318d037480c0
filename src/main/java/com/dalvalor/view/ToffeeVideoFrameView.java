/*
 * Draws one bitmap filling the whole view. The image is centered, turned about the view's center
 * by a multiple of 90 degrees, and scaled to cover the view, with any overflow cut off at the view
 * bounds. setBitmap and setRotation store their value and invalidate, and onDraw rebuilds the
 * matrix on each draw.
 */
package com.dalvalor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ToffeeVideoFrameView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private int rotation;

    public ToffeeVideoFrameView(Context context) {
        this(context, null);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * This int overload sits beside View.setRotation(float), so it leaves the view's own rotation
     * property untouched.
     */
    public void setRotation(int rotation) {
        if (rotation % 90 != 0) {
            throw new IllegalArgumentException("旋转角度必须是90的倍数");
        }
        this.rotation = rotation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float vw = getMeasuredWidth();
        float vh = getMeasuredHeight();
        if (vw <= 0 || vh <= 0) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        if (bw <= 0 || bh <= 0) {
            return;
        }
        // 先居中
        float dx = (vw - bw) / 2, dy = (vh - bh) / 2;
        // Translating first puts the bitmap's center on the view's center, so rotating and scaling
        // about that point keep it centered.
        matrix.setTranslate(dx, dy);
        // 绕view中心旋转
        matrix.postRotate(rotation, vw / 2, vh / 2);
        // 缩放
        float scale;
        // The larger ratio makes the picture cover the view: a 90x90 bitmap in a 90x120 view
        // scales by max(1, 1.33) = 1.33 and overflows 30 px sideways. At 90 or 270 degrees the
        // bitmap's sides are swapped first.
        if (rotation % 180 == 0) {
            // 未旋转或旋转180度
            scale = Math.max(vw / bw, vh / bh);
        } else {
            // 旋转90或270度，宽高互换
            scale = Math.max(vw / bh, vh / bw);
        }
        matrix.postScale(scale, scale, vw / 2, vh / 2);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public ToffeeVideoFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToffeeVideoFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
