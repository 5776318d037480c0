/*
 * Static bitmap helpers that render a view into a bitmap, shrink one bitmap to fit another's
 * width, draw it onto a background image, and write the result to a PNG file. The share screen
 * chains them in that order: capture, scale, overlay, save. Two steps consume their input.
 * overlayBitmap recycles the background it draws on, and saveBitmapAsPng recycles the bitmap it
 * writes, so neither bitmap can be used after its step.
 */
package com.ixvavan.kuaiya.main.oneshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OneShareHelp
{
	/**
	 * Turns caching off and then on again, so any old cache is dropped and rebuilt from the view's
	 * current content. The returned bitmap is the view's own cache, not a copy. A null view gives
	 * null.
	 */
	public static Bitmap captureDrawingCache(View view)
	{
		if (null == view)
		{
			return null;
		}

		if (view.isDrawingCacheEnabled())
		{
			view.setDrawingCacheEnabled(false);
		}

		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache();
	}

	/**
	 * Returns a copy of childBitmap scaled uniformly, or null if either input is null. The scale
	 * factor stays 1 unless the child is wider than the parent, when it shrinks to the parent's width.
	 */
	public static Bitmap scaleBitmap(Bitmap parentBitmap, Bitmap childBitmap)
	{
		if (null == parentBitmap || null == childBitmap)
		{
			return null;
		}

		// Example: a 500 px wide parent gives opW = 500000, so a 1000 px wide child is
		// scaled by (500000 / 1000) * 0.001 = 0.5.
		int opW = parentBitmap.getWidth() * 1000;
		int inPutW = childBitmap.getWidth();

		float scaleSize = 1;

		if (parentBitmap.getWidth() < inPutW)
		{
			scaleSize = (float) ((opW / inPutW) * 0.001);
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleSize, scaleSize);
		return Bitmap.createBitmap(childBitmap, 0, 0, childBitmap.getWidth(), childBitmap.getHeight(), matrix, true);
	}

	/**
	 * Copies modelBitmap at full size into a new ARGB_8888 bitmap of the same size. It then draws
	 * contentBitmap centred horizontally, with its top one ninth of the way down; any part of the
	 * content past the model's edges is clipped. For example, a 900x1200 model and 600 px wide
	 * content put the content at (150, 133). modelBitmap is recycled before returning, so the
	 * caller must not draw it again.
	 */
	public static Bitmap overlayBitmap(Bitmap modelBitmap, Bitmap contentBitmap)
	{
        if(null == modelBitmap || null == contentBitmap) {
            return null;
        }

        int modelWidth = modelBitmap.getWidth();
        int modelHeight = modelBitmap.getHeight();

        int contentWidth = contentBitmap.getWidth();
        contentBitmap.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(modelWidth, modelHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);

        cv.drawBitmap(modelBitmap, 0, 0, null);
        cv.drawBitmap(contentBitmap, (modelWidth - contentWidth) / 2, modelHeight / 9, null);
        cv.save();
        cv.restore();

        if (null != modelBitmap && !modelBitmap.isRecycled()) {
            modelBitmap.recycle();
        }

        return newBitmap;
	}

	/**
	 * The result is true once the file stream opened and compress ran without an IOException. A
	 * null bitmap returns false without touching the file.
	 */
	public static boolean saveBitmapAsPng(Bitmap bitmap, final String savePath)
	{
        if (null == bitmap) {
            return false;
        }

        boolean nStat = false;
        BufferedOutputStream bos = null;

        try {
            File file = new File(savePath);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

            nStat = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled only when the stream was opened. If the file cannot be
            // opened, the caller still holds a live bitmap.
            if (null != bos) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return nStat;
    }
}
