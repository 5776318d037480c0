// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout): a plain pull-to-refresh layout (header above content, no load-more gesture).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Children: the refresh header (id swipe_refresh_header) and the content (id swipe_target); without
 * those ids a single child is the content, and of two children the first is the header. A header that
 * is a SwipeTrigger / SwipeRefreshTrigger hears the pull.
 */
public class SwipeToLoadLayout extends ViewGroup {
    /** Id of a scrolling view inside the content; a pull starts only while that view is at its top. */
    public static int innerScrollViewId = View.NO_ID;

    /** Asked before a pull starts; false keeps the content from being pulled. */
    public interface OutRefreshControll {
        boolean canRefresh();
    }

    /** How far an outer container has scrolled; a pull starts only at 0. */
    public interface OnScrollOffset {
        int getScrollOffset();
    }

    private static final float DRAG_RATIO = 0.5f;
    private static final int DEFAULT_TRIGGER_DP = 64;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private View header;
    private View target;

    private OnRefreshListener refreshListener;
    private OutRefreshControll outRefreshControl;
    private OnScrollOffset scrollOffset;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean refreshByUser;
    private int swipeStyle;
    private int topOffset;

    /** How far the content is pulled down now. */
    private int offset;
    private float downY;
    private boolean dragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- settings ----

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOutRefreshControl(OutRefreshControll control) {
        outRefreshControl = control;
    }

    public void setOnScrollOffset(OnScrollOffset offset) {
        scrollOffset = offset;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Load-more on/off (this layout has no load-more gesture). */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** The swipe style (this layout draws one style only). */
    public void setSwipeStyle(int style) {
        swipeStyle = style;
    }

    /** Moves the refresh header down by topOffset pixels, below anything that covers the top. */
    public void setHeaderTopOffset(int topOffset) {
        this.topOffset = topOffset;
        requestLayout();
    }

    // ---- state ----

    /** Refreshing. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Loading more (never, see setLoadMoreEnabled). */
    public boolean isLoadingMore() {
        return false;
    }

    /** The running refresh was started by the user's pull, not by setRefreshing(true). */
    public boolean isRefreshByUser() {
        return refreshByUser;
    }

    /** Starts a refresh (as if pulled) or ends the running one. */
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            if (!refreshing && refreshEnabled) {
                SwipeTrigger trigger = swipeTrigger();
                if (trigger != null) {
                    trigger.onPrepare();
                    trigger.onMove(triggerOffset(), false, true);
                }
                startRefresh(false);
            }
        } else if (refreshing) {
            refreshing = false;
            SwipeTrigger trigger = swipeTrigger();
            if (trigger != null) {
                trigger.onComplete();
            }
            reset();
        }
    }

    /** Stops without telling anyone: drops a pending refresh call and puts the content back. */
    public void stopSilently() {
        handler.removeCallbacksAndMessages(null);
        refreshing = false;
        dragging = false;
        setOffset(0);
    }

    private void startRefresh(boolean byUser) {
        refreshing = true;
        refreshByUser = byUser;
        setOffset(triggerOffset());
        SwipeTrigger trigger = swipeTrigger();
        if (trigger != null) {
            trigger.onRelease();
        }
        if (header instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) header).onRefresh();
        }
        // like a finished scroll animation: the listener hears it after this call has returned
        handler.post(() -> {
            if (refreshing && refreshListener != null) {
                refreshListener.onRefresh();
            }
        });
    }

    private void reset() {
        setOffset(0);
        SwipeTrigger trigger = swipeTrigger();
        if (trigger != null) {
            trigger.onReset();
        }
    }

    private SwipeTrigger swipeTrigger() {
        return header instanceof SwipeTrigger ? (SwipeTrigger) header : null;
    }

    private int triggerOffset() {
        int height = header != null ? header.getMeasuredHeight() : 0;
        return height > 0 ? height : Math.round(DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    private void setOffset(int newOffset) {
        if (newOffset != offset) {
            offset = newOffset;
            requestLayout();
        }
    }

    // ---- touch ----

    private boolean canStartPull() {
        if (!refreshEnabled || refreshing || target == null) {
            return false;
        }
        if (outRefreshControl != null && !outRefreshControl.canRefresh()) {
            return false;
        }
        if (scrollOffset != null && scrollOffset.getScrollOffset() != 0) {
            return false;
        }
        View scrolling = innerScrollViewId != View.NO_ID ? target.findViewById(innerScrollViewId) : null;
        return !(scrolling != null ? scrolling : target).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragging;
    }

    /** Starts a drag once the finger has moved down past the touch slop while a pull may start. */
    private void trackDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && ev.getY() - downY > touchSlop && canStartPull()) {
            dragging = true;
            SwipeTrigger trigger = swipeTrigger();
            if (trigger != null) {
                trigger.onPrepare();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // the content did not take the touch: watch it here
            trackDrag(ev);
            if (!dragging) {
                return ev.getActionMasked() != MotionEvent.ACTION_DOWN || canStartPull();
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int pulled = Math.max(0, Math.round((ev.getY() - downY - touchSlop) * DRAG_RATIO));
                setOffset(pulled);
                SwipeTrigger trigger = swipeTrigger();
                if (trigger != null) {
                    trigger.onMove(pulled, false, false);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= triggerOffset()) {
                    startRefresh(true);
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    // ---- layout ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        header = findChild("swipe_refresh_header");
        target = findChild("swipe_target");
        if (target == null && getChildCount() == 1) {
            target = getChildAt(0);
        } else if (target == null && getChildCount() >= 2) {
            header = getChildAt(0);
            target = getChildAt(1);
        }
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id != 0 ? findViewById(id) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (target == null || target.getParent() != this) {
            // children added in code
            findChildren();
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (header != null) {
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (header != null) {
            int bottom = top + topOffset + offset;
            header.layout(left, bottom - header.getMeasuredHeight(), left + header.getMeasuredWidth(), bottom);
        }
        if (target != null) {
            target.layout(left, top + offset, left + target.getMeasuredWidth(), top + offset + target.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
