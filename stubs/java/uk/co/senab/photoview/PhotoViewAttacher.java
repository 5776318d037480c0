// Stand-in for the PhotoView fork's PhotoViewAttacher (uk.co.senab.photoview): the listener types that the photo browser hands to a PhotoView.
package uk.co.senab.photoview;

import android.view.View;

public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    /** A tap on the photo, in view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** A vertical drag of the unzoomed photo: a(offsetY) while dragging, b() when it springs back, dismiss() when it was pulled far enough. */
    public interface OnDragDismissListener {
        void a(float offsetY);

        void b();

        void dismiss();
    }

    /** w(true) while the photo handles a gesture itself, so that its parent must not take the touch. */
    public interface PhotoViewCallback {
        void w(boolean disallowIntercept);
    }
}
