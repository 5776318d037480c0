/*
 * Changes a view's size or margins in place and reapplies its layout params, and sets images on
 * ImageViews by uri. The margin setters share margins(view), which yields null when the view is
 * null or its params carry no margins, and the call then does nothing. The width and size setters
 * only need params to exist. Each change ends with setLayoutParams so the view is laid out again
 * with the new values, and every load method ends in loadImage.
 */
package com.bralefen.utils;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/** Changes one size or margin of a view's layout params and applies them. */
public class ViewUtilsLite {

    private static ViewGroup.MarginLayoutParams margins(View view) {
        // A view has no params until it is given some, for example before it is added to a parent,
        // and plain ViewGroup.LayoutParams carry no margins; in both cases the change is skipped.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return null;
        }
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null) {
            lp.setMargins(left, top, right, bottom);
            // Setting the same params object again is what requests a new layout; changing the
            // fields alone does not.
            view.setLayoutParams(lp);
        }
    }

    public static void setMarginLeft(View view, int px) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null) {
            lp.leftMargin = px;
            view.setLayoutParams(lp);
        }
    }

    public static void setLeftMargin(View view, int px) {
        setMarginLeft(view, px);
    }

    public static void setMarginRight(View view, int px) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null) {
            lp.rightMargin = px;
            view.setLayoutParams(lp);
        }
    }

    public static void setRightMargin(View view, int px) {
        setMarginRight(view, px);
    }

    public static void setMarginTop(View view, int px) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null) {
            lp.topMargin = px;
            view.setLayoutParams(lp);
        }
    }

    public static void setWidth(View view, int width) {
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().width = width;
            view.setLayoutParams(view.getLayoutParams());
        }
    }

    public static void setViewSize(View view, int width, int height) {
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
            view.setLayoutParams(view.getLayoutParams());
        }
    }

    /** Shows the image at the uri (through Fresco in a SimpleDraweeView); a null view is ignored. */
    public static void loadImage(ImageView iv, Uri uri) {
        // A SimpleDraweeView loads the uri through Fresco; any other ImageView uses its own
        // setImageURI.
        if (iv instanceof SimpleDraweeView) {
            ((SimpleDraweeView) iv).setImageURI(uri);
        } else if (iv != null) {
            iv.setImageURI(uri);
        }
    }

    public static void loadUri(SimpleDraweeView view, Uri uri) {
        loadImage(view, uri);
    }

    /** Shows a local file. */
    public static void loadPath(SimpleDraweeView view, String localPath) {
        loadImage(view, FrescoImageLoader.getImageUri(localPath));
    }
}
