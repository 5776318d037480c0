/*
 * Each uri starts a decode through the shared image pipeline. On the main thread, a copy of the
 * result is shown and passed to the listener; a failure does nothing. The tap hook maps the
 * drawable's bounds through the current zoom matrix to tell hits from misses.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable picture of the group's media viewer: loads its uri (a file:// path or a remote
 * url) through the image pipeline; a tap reports where on the picture it fell.
 */
public class PictureView extends PhotoView {
    public interface OnLoadListener {
        void onLoaded(Bitmap bitmap);
    }

    public PictureView(Context context) {
        super(context);
    }

    public void setImageUri(String uri, final OnLoadListener listener) {
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(uri)), "group_media");
        // Results arrive on the main thread, which setImageBitmap needs.
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A null result keeps the current picture and skips the listener.
                if (bitmap == null) {
                    return;
                }
                // the pipeline recycles its bitmap after this call
                Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
                // The view and the listener share the same copy, which the pipeline never touches.
                setImageBitmap(copy);
                if (listener != null) {
                    listener.onLoaded(copy);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public void setOnPhotoTapListener(final PhotoViewAttacher.OnPhotoTapListener listener) {
        setOnViewTapListener((view, x, y) -> {
            RectF rect = null;
            if (getDrawable() != null) {
                rect = new RectF(getDrawable().getBounds());
                getImageMatrix().mapRect(rect);
            }
            // An unlaid-out view, a missing drawable or a tap outside the mapped bounds all count
            // as outside taps. Example: bounds mapped to x 100..300 and y 0..400, a tap at (150,
            // 100) reports (0.25, 0.25).
            if (rect == null || getWidth() == 0 || getHeight() == 0 || !rect.contains(x, y)) {
                listener.onOutsidePhotoTap();
            } else {
                listener.onPhotoTap(view, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        });
    }
}
