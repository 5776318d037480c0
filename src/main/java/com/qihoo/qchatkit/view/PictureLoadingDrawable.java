/*
 * Shows a loading animation by drawing one of 22 frame images, chosen by the drawable's level and
 * centered in its bounds. Each level change stores the level and invalidates the drawable, and the
 * next draw maps that level to a frame index and decodes that frame from resources. Alpha and
 * color filter settings go to the shared paint.
 */
package com.qihoo.qchatkit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.qihoo.qchatkit.R;

public class PictureLoadingDrawable extends Drawable {
    private Paint mPaint;// 绘笔
    private int mLevel;

    private static int[] Loadings = new int[]{
            R.drawable.loading_00000,
            R.drawable.loading_00001,
            R.drawable.loading_00002,
            R.drawable.loading_00003,
            R.drawable.loading_00004,
            R.drawable.loading_00005,
            R.drawable.loading_00006,
            R.drawable.loading_00007,
            R.drawable.loading_00008,
            R.drawable.loading_00009,
            R.drawable.loading_00010,
            R.drawable.loading_00011,
            R.drawable.loading_00012,
            R.drawable.loading_00013,
            R.drawable.loading_00014,
            R.drawable.loading_00015,
            R.drawable.loading_00016,
            R.drawable.loading_00017,
            R.drawable.loading_00018,
            R.drawable.loading_00019,
            R.drawable.loading_00020,
            R.drawable.loading_00021
    };

    private Context context;

    /**
     * Shared decode options: each decode fills outWidth and outHeight, which draw then reads to
     * center the bitmap.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();

    public PictureLoadingDrawable(Context context) {
        this.context = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);// 抗锯齿
    }

    private int getIndex() {
        // Each 1000 of level advances one frame, clamped to the table: level 5500 gives frame 5, a
        // negative level gives frame 0, and 30000 gives frame 21.
        int level = mLevel / 1000;
        if (level < 0) {
            level = 0;
        } else if (level >= Loadings.length) {
            level = Loadings.length - 1;
        }
        return level;
    }

    @Override
    public void draw(Canvas canvas) {
        int index = getIndex();
        // The frame bitmap is decoded again on every draw call.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), Loadings[index], options);
        // Half of the bounds' right and bottom is the center only when the bounds start at zero,
        // and the frame's top-left sits half its size before that point.
        canvas.drawBitmap(bitmap, getBounds().right / 2 - options.outWidth / 2,
                getBounds().bottom / 2 - options.outHeight / 2, mPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        mLevel = level;
        invalidateSelf();
        // Returning true tells the caller the drawable changed.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    @SuppressLint("WrongConstant")
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
