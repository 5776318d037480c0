// Stand-in for razerdp's GalleryPhotoView (razerdp.github.com.baseuilib.widget.imageview): a zoomable photo (PhotoView) in a photo browser.
package razerdp.github.com.baseuilib.widget.imageview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;

public class GalleryPhotoView extends PhotoView {
    public interface OnEnterAnimaEndListener {
        void onEnterAnimaEnd();
    }

    public interface OnExitAnimaEndListener {
        void onExitAnimaEnd();
    }

    private boolean dragToDismiss;
    private boolean cleanOnDetachedFromWindow = true;

    public GalleryPhotoView(Context context) {
        super(context);
    }

    public GalleryPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether a vertical drag may close the browser (this stand-in has no drag gesture). */
    public void setDragToDismiss(boolean dragToDismiss) {
        this.dragToDismiss = dragToDismiss;
    }

    /** Drop the image when the view leaves the window (default true). */
    public void setCleanOnDetachedFromWindow(boolean clean) {
        cleanOnDetachedFromWindow = clean;
    }

    public void setCenterCropMode(boolean centerCrop) {
        setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /** Shows the photo coming from the on-screen rect from (here at once, without animation). */
    public void playEnterAnima(Rect from, OnEnterAnimaEndListener listener) {
        if (listener != null) {
            listener.onEnterAnimaEnd();
        }
    }

    /** Closes the photo towards the rect to, fading alphaView (here at once, without animation). */
    public void playExitAnima(Rect to, View alphaView, OnExitAnimaEndListener listener) {
        if (alphaView != null) {
            alphaView.setAlpha(0f);
        }
        if (listener != null) {
            listener.onExitAnimaEnd();
        }
    }

    /** Lets go of the image. */
    public void destroy() {
        setImageDrawable(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cleanOnDetachedFromWindow) {
            setImageDrawable(null);
        }
    }
}
