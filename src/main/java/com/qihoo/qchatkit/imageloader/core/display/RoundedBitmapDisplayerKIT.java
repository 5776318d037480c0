/*
 * Each loaded bitmap is wrapped in a rounded drawable built from the view's resources before the
 * view gets it. Every image this displayer shows uses the same radius.
 */
package com.qihoo.qchatkit.imageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/** Shows the image with its corners rounded by cornerRadius pixels. */
public class RoundedBitmapDisplayerKIT implements BitmapDisplayerKIT {
    private final int cornerRadius;

    public RoundedBitmapDisplayerKIT(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void display(Bitmap bitmap, ImageView imageView) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        // The radius is in pixels; zero leaves the corners square.
        drawable.setCornerRadius(cornerRadius);
        imageView.setImageDrawable(drawable);
    }
}
