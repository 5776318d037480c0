package com.brabefen.swiperefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh around one content view: pulling the content down from its top moves it down
 * with a head view above it; letting go past the trigger distance starts a refresh, and
 * refreshComplete() moves it back. The head view hears each state change.
 */
public class CustomSwipeRefreshLayout extends ViewGroup {

    /** Refresh modes: pull from the top, or also from the bottom (this layout pulls from the top). */
    public static final int REFRESH_MODE_PULL = 1;
    public static final int REFRESH_MODE_SWIPE = 2;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_COMPLETE = 3;

    private static final float DRAG_RATE = 0.5f;
    private static final int RETURN_MS = 300;

    /** A refresh state, as the head view gets it. */
    public static final class State {
        private final int refreshState;

        State(int refreshState) {
            this.refreshState = refreshState;
        }

        /** One of STATE_NORMAL, STATE_READY, STATE_REFRESHING, STATE_COMPLETE. */
        public int getRefreshState() {
            return refreshState;
        }
    }

    /** The head view shown above the pulled content. */
    public interface CustomSwipeRefreshHeadLayout {
        void onStateChange(State lastState, State currentState);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Hears where the content's top is while it is pulled or moves back (0 at rest). */
    public interface OnTargetOffsetTopChangeListener {
        void onTargetOffsetTopChanged(int currentTargetOffsetTop);
    }

    private View headView;
    private View target;
    private OnRefreshListener refreshListener;
    private OnTargetOffsetTopChangeListener offsetListener;
    private int refreshMode = REFRESH_MODE_PULL;
    private boolean keepTopRefreshingHead = true;
    private boolean topProgressBarEnabled = true;
    private int triggerDistance;
    private int offsetTop;
    private int state = STATE_NORMAL;
    private float downY;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    /** The head view; it hears state changes when it implements CustomSwipeRefreshHeadLayout. */
    public void setCustomHeadview(View view) {
        if (headView != null) {
            removeView(headView);
        }
        headView = view;
        if (view != null) {
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }

    /** Keeps the head view shown while refreshing (else the content goes back at once). */
    public void setKeepTopRefreshingHead(boolean keep) {
        keepTopRefreshingHead = keep;
    }

    /** Whether the head view shows its progress while refreshing. */
    public void enableTopProgressBar(boolean enabled) {
        topProgressBarEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnTargetOffsetTopChangeListener(OnTargetOffsetTopChangeListener listener) {
        offsetListener = listener;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** The refresh ended: the content moves back to the top. */
    public void refreshComplete() {
        if (state != STATE_REFRESHING) {
            return;
        }
        setState(STATE_COMPLETE);
        animateOffsetTo(0, () -> setState(STATE_NORMAL));
    }

    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headView) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        State last = new State(state);
        state = newState;
        if (headView instanceof CustomSwipeRefreshHeadLayout) {
            ((CustomSwipeRefreshHeadLayout) headView).onStateChange(last, new State(newState));
        }
    }

    private void setOffsetTop(int offset) {
        offsetTop = Math.max(0, offset);
        requestLayout();
        if (offsetListener != null) {
            offsetListener.onTargetOffsetTopChanged(offsetTop);
        }
    }

    private void animateOffsetTo(int to, Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offsetTop, to);
        animator.setDuration(RETURN_MS);
        animator.addUpdateListener(a -> setOffsetTop((int) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private boolean canChildScrollUp() {
        View t = getTarget();
        return t != null && t.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state == STATE_REFRESHING || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                if (animator != null) {
                    animator.cancel();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffsetTop(offsetTop + (int) ((ev.getY() - lastY) * DRAG_RATE));
                lastY = ev.getY();
                setState(offsetTop >= triggerDistance ? STATE_READY : STATE_NORMAL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == STATE_READY) {
                    setState(STATE_REFRESHING);
                    if (keepTopRefreshingHead) {
                        animateOffsetTo(headHeight(), null);
                    } else {
                        animateOffsetTo(0, null);
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else {
                    animateOffsetTo(0, null);
                }
                return true;
            default:
                return false;
        }
    }

    private int headHeight() {
        return headView == null || headView.getMeasuredHeight() == 0 ? triggerDistance : headView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View t = getTarget();
        if (t != null) {
            t.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (headView != null) {
            headView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop() + offsetTop;
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (headView != null) {
            int headHeight = headView.getMeasuredHeight();
            headView.layout(0, top - headHeight, headView.getMeasuredWidth(), top);
        }
    }
}
