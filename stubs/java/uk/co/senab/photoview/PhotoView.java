// Stand-in for the PhotoView fork's PhotoView (uk.co.senab.photoview): an ImageView that zooms with a pinch, reports taps and drags a photo down to dismiss.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private boolean zoomable = true;
    private float dragStartY = Float.NaN;
    private float dragOffsetY;
    private PhotoViewAttacher.OnViewTapListener onViewTapListener;
    private PhotoViewAttacher.OnDragDismissListener onDragDismissListener;
    private PhotoViewAttacher.PhotoViewCallback photoViewCallback;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoom.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                applyZoom();
                return true;
            }
        });
        // This stub handles only a confirmed single tap, so a double tap does not zoom, unlike
        // PhotoView, whose double tap steps through its zoom levels.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                    return true;
                }
                return performClick();
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            zoom.reset();
            scale = 1f;
            applyZoom();
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnDragDismissListener(PhotoViewAttacher.OnDragDismissListener listener) {
        onDragDismissListener = listener;
    }

    public void setPhotoViewCallback(PhotoViewAttacher.PhotoViewCallback callback) {
        photoViewCallback = callback;
    }

    /**
     * Zooms by scaling the whole view about its pivot with setScaleX and setScaleY, so the pinch
     * focus kept in zoom has no effect here, unlike PhotoView, which applies an image matrix to
     * the drawable about the focus.
     */
    private void applyZoom() {
        setScaleX(scale);
        setScaleY(scale);
        if (photoViewCallback != null) {
            photoViewCallback.requestDisallowInterceptTouch(scale > 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        if (scale > 1f || onDragDismissListener == null || event.getPointerCount() > 1) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getRawY();
                dragOffsetY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!Float.isNaN(dragStartY)) {
                    dragOffsetY = event.getRawY() - dragStartY;
                    setTranslationY(dragOffsetY);
                    onDragDismissListener.onDrag(dragOffsetY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(0);
                if (dragOffsetY > getHeight() / 4f && dragOffsetY > 0) {
                    onDragDismissListener.dismiss();
                } else if (dragOffsetY != 0) {
                    onDragDismissListener.onDragCancel();
                }
                dragStartY = Float.NaN;
                dragOffsetY = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
