package com.bralefen.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;

/**
 * A personal page's body: a header (child 0), a tab strip (child 1) and the pages (child 2). A
 * scroll in the pages first slides the header away until the tab strip sticks at the top, and
 * brings it back once the pages are at their start. The listener hears the progress (0 header
 * shown, 1 header gone) and when the strip sticks or comes loose.
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {

    public interface onStickStateChangeListener {
        void onStickStateChanged(boolean isSticky);

        void onScrollChanged(float value);
    }

    private onStickStateChangeListener listener;
    private int headerHeight;
    private boolean sticky;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
        this.listener = listener;
    }

    /** 0 while the whole header shows, 1 once the tab strip sticks at the top. */
    public float getScrollProgress() {
        return headerHeight <= 0 ? 0f : Math.min(1f, getScrollY() / (float) headerHeight);
    }

    /** The header changed size (e.g. new user data): measure again. */
    public void requestRemeasure() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 3) {
            return;
        }
        View header = getChildAt(0);
        View strip = getChildAt(1);
        View pages = getChildAt(2);
        headerHeight = header.getMeasuredHeight();
        int pagesHeight = Math.max(0, getMeasuredHeight() - strip.getMeasuredHeight());
        pages.getLayoutParams().height = pagesHeight;
        pages.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(pagesHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), headerHeight + strip.getMeasuredHeight() + pagesHeight);
        if (getScrollY() > headerHeight) {
            scrollTo(0, headerHeight);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int clamped = Math.max(0, Math.min(y, headerHeight));
        if (clamped != getScrollY()) {
            super.scrollTo(x, clamped);
        }
        if (listener != null) {
            listener.onScrollChanged(getScrollProgress());
        }
        boolean nowSticky = headerHeight > 0 && clamped >= headerHeight;
        if (nowSticky != sticky) {
            sticky = nowSticky;
            if (listener != null) {
                listener.onStickStateChanged(sticky);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        boolean hideHeader = dy > 0 && getScrollY() < headerHeight;
        boolean showHeader = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideHeader || showHeader) {
            int before = getScrollY();
            scrollTo(0, before + dy);
            consumed[1] = getScrollY() - before;
        }
    }
}
