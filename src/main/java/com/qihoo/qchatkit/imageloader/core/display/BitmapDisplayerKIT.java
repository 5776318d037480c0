package com.qihoo.qchatkit.imageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Puts a loaded image into its view. */
public interface BitmapDisplayerKIT {
    void display(Bitmap bitmap, ImageView imageView);
}
