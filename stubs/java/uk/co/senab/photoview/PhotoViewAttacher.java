// Stand-in for the PhotoView fork's PhotoViewAttacher (uk.co.senab.photoview): the listener types that the photo browser hands to a PhotoView, and an attacher that makes a PhotoView zoomable (the video-cover picker).
package uk.co.senab.photoview;

import android.view.View;
import android.widget.ImageView;

public final class PhotoViewAttacher {

    private final ImageView view;

    public PhotoViewAttacher(ImageView view) {
        this.view = view;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        view.setScaleType(scaleType);
    }

    /** Zoomable. */
    public void setZoomable(boolean zoomable) {
        if (view instanceof PhotoView) {
            ((PhotoView) view).setZoomable(zoomable);
        }
    }

    /** Shows a new picture. */
    public void update() {
        view.invalidate();
    }

    /** A tap on the photo, at a fraction of its width and height; or one beside it. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    /** A tap on the photo, in view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** A vertical drag of the unzoomed photo: onDrag(offsetY) while dragging, onDragCancel() when it springs back, dismiss() when it was pulled far enough. */
    public interface OnDragDismissListener {
        void onDrag(float offsetY);

        void onDragCancel();

        void dismiss();
    }

    /** requestDisallowInterceptTouch(true) while the photo handles a gesture itself, so that its parent must not take the touch. */
    public interface PhotoViewCallback {
        void requestDisallowInterceptTouch(boolean disallowIntercept);
    }
}
