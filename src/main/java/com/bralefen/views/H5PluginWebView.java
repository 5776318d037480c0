package com.bralefen.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralefen.detail.view.ScrollController;
import com.bralefen.webview.CommonWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The transparent web page an H5 plugin lays over the live room. It takes touches only while
 * touchable, and then only those that start inside one of its hot regions (the page's buttons);
 * other touches fall through to the room below. Without hot regions the whole page takes touches.
 */
public class H5PluginWebView extends CommonWebView {

    private boolean touchable = true;
    private final List<Rect> hotRegions = new ArrayList<>();
    private boolean tracking;
    private ScrollController scrollController;

    public H5PluginWebView(Context context) {
        super(context);
    }

    public H5PluginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** The regions (in this view's coordinates) where the page takes touches; null or empty: everywhere. */
    public void setHotRegions(ArrayList<Rect> rects) {
        hotRegions.clear();
        if (rects != null) {
            hotRegions.addAll(rects);
        }
    }

    /** The room pager, kept from taking a drag that the page took. */
    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracking = hotRegions.isEmpty() || inHotRegion((int) event.getX(), (int) event.getY());
        }
        if (tracking && scrollController != null) {
            int action = event.getActionMasked();
            scrollController.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return tracking && super.dispatchTouchEvent(event);
    }

    private boolean inHotRegion(int x, int y) {
        for (Rect rect : hotRegions) {
            if (rect != null && rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
