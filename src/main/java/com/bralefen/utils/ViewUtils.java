/*
 * Small static helpers on views: loading a Fresco image once its view has a size, padding, web
 * view settings, showing a feed's rtop text and detaching a view from its parent. Each helper acts
 * at once on the view passed in, except loadImageAfterMeasure, which defers its work to a pre-draw
 * callback.
 */
package com.bralefen.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.feed.BaseFocusFeed;

/**
 * [简述View操作相关工具]
 * <p>
 * ViewUtils
 */
public class ViewUtils extends ViewUtilsLite {

    /**
     * 等imageView测量出宽高后再按实际宽高加载图片
     *
     * @param iv      iv
     * @param preview preview
     */
    public static void loadImageAfterMeasure(final ImageView iv, final Uri preview) {
        if (iv == null) {
            return;
        }
        // The listener runs before every frame until the view has a positive width and height;
        // only then is it removed and the image requested at exactly that size, so a view that
        // stays 0 by 0 keeps the listener.
        iv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int w = iv.getMeasuredWidth();
                int h = iv.getMeasuredHeight();
                if (w > 0 && h > 0) {
                    iv.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The ImageView must be a SimpleDraweeView, or this cast throws inside the
                    // draw callback.
                    FrescoImageLoader.getInstance().loadResized((SimpleDraweeView) iv, preview, w, h, "other");
                }
                // Returning true lets the current frame draw even before the image is requested.
                return true;
            }
        });
    }


    public static void loadImage(ImageView iv, String url) {
        // The URL is turned into a Uri by FrescoImageLoader and handed to the Uri overload.
        loadImage(iv, FrescoImageLoader.getImageUri(url));
    }

    public static void setViewPadding(View v, int left, int top, int right, int bottom) {
        if (v == null) {
            return;
        }
        v.setPadding(left, top, right, bottom);
    }

    /** Prepares an embedded page's web view: scripts and DOM storage on. */
    public static void setupWebView(WebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
        }
    }

    public static void allowMediaAutoPlay(WebView webView) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                // setMediaPlaybackRequiresUserGesture exists from API 17 (JELLY_BEAN_MR1), so
                // older devices keep the default that needs a user gesture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                }
            }
        }
    }

    public static void setRtopText(TextView textView, BaseFocusFeed mFeed) {
        // mFeed must not be null. An empty or null rtop hides the view with GONE, so it takes no
        // space, and clears its text so none is left over from earlier data.
        if (!TextUtils.isEmpty(mFeed.rtop)) {
            textView.setText(mFeed.rtop);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
    }

    /** Takes the view out of the group holding it, if any (a preloaded web view may still sit in an earlier page). */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
