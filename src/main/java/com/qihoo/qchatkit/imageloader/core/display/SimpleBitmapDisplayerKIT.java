/*
 * Hands the bitmap straight to the view, with no drawable wrapped around it.
 */
package com.qihoo.qchatkit.imageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows the image as it is. */
public class SimpleBitmapDisplayerKIT implements BitmapDisplayerKIT {
    @Override
    public void display(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }
}
