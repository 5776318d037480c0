package com.bralefen.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The container of a live room's overlays. A child that drags something of its own (a sticker)
 * turns intercepting off while it drags, so the screens around the room (the pager between rooms)
 * do not take the drag as theirs.
 */
public class LiveContainerLayout extends FrameLayout {

    public LiveContainerLayout(Context context) {
        super(context);
    }

    public LiveContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptEnabled(boolean enabled) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!enabled);
        }
    }

    /** The same as {@link #setInterceptEnabled}: off while a sticker is dragged. */
    public void setScrollEnabled(boolean enabled) {
        setInterceptEnabled(enabled);
    }
}
