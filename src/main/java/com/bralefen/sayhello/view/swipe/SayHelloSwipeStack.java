/*
 * Shows up to three adapter cards starting at currentPosition; the last child is the top card, and
 * each lower card is drawn a little smaller. The touch handlers turn a horizontal drag into
 * translation and tilt, and endDrag either hands off to the same fly-out the buttons use or
 * springs the card back. After a fly-out the position advances and fillStack adds the next card
 * below. The data set observer refills or rebuilds the stack, and each new top card is reported
 * once.
 */
package com.bralefen.sayhello.view.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A stack of cards from an adapter: the card at getCurrentPosition() lies on top with the next
 * ones under it. The top card follows the finger; let go past a third of the width it flies out
 * to that side (left skips, right likes) and the next card comes up, otherwise it springs back.
 * Dragging is possible only while the view is enabled and swiping is allowed; the buttons call
 * swipeTopViewToLeft/Right instead.
 */
public class SayHelloSwipeStack extends ViewGroup {

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();

        void onSwipeStarted();

        void onSwipeEnded();

        void onSwipeCancelled();
    }

    /** Told whenever another card comes on top. */
    public interface SwipeTopViewLifecycle {
        void onTopViewChanged(View view, int position);
    }

    /** Progress of a drag of the top card: -1 (fully left) to 1 (fully right). */
    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        void onSwipeProgress(int position, float progress);

        void onSwipeEnd(int position);
    }

    private static final int STACK_SIZE = 3;
    private static final float STACK_SCALE_STEP = 0.05f;
    private static final float ROTATION_DEGREES = 15f;
    /**
     * The fraction of the width a release must pass: on a 1080 px stack, a drag beyond 360 px
     * swipes.
     */
    private static final float SWIPE_THRESHOLD = 1f / 3f;
    /**
     * Milliseconds, used for both the fly-out and the spring back.
     */
    private static final int ANIMATION_DURATION = 300;

    private Adapter adapter;
    private int currentPosition;
    private boolean allowSwipe = true;
    /**
     * True from the start of a fly-out until its end action; it blocks another fly-out and any new
     * drag.
     */
    private boolean swiping;
    /**
     * The last view and position handed to the lifecycle listener, so the same top card is not
     * reported twice.
     */
    private View reportedTop;
    private int reportedPosition = -1;
    private SwipeStackListener listener;
    private SwipeTopViewLifecycle topViewLifecycle;
    private SwipeProgressListener progressListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set once a drag has begun; it lets events keep reaching the drag even if canDrag turns false
     * midway.
     */
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // When the shown cards reach past the new count, the stack is rebuilt: for example,
            // position 2 with three cards shown and only 4 items gives 5 > 4. Otherwise cards are
            // only added below.
            if (adapter == null || currentPosition + getChildCount() > adapter.getCount()) {
                // cards under the shown ones went away: show the stack anew
                removeAllViews();
                // The position is clamped to the count, so a shrunk list leaves the stack empty
                // rather than past its end.
                if (adapter != null && currentPosition > adapter.getCount()) {
                    currentPosition = adapter.getCount();
                }
            }
            fillStack();
        }

        @Override
        public void onInvalidated() {
            removeAllViews();
            fillStack();
        }
    };

    public SayHelloSwipeStack(Context context) {
        this(context, null);
    }

    public SayHelloSwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(false);
    }

    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one before the stack restarts at
        // position 0.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        resetStack();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public View getTopView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public void setSwipeStackListener(SwipeStackListener listener) {
        this.listener = listener;
    }

    public void setTopViewLifecycle(SwipeTopViewLifecycle lifecycle) {
        this.topViewLifecycle = lifecycle;
    }

    public void setSwipeProgressListener(SwipeProgressListener listener) {
        this.progressListener = listener;
    }

    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    /** Back to the adapter's first card. */
    public void resetStack() {
        currentPosition = 0;
        removeAllViews();
        fillStack();
    }

    /** Takes the shown cards away; the position stays. */
    public void clearStack() {
        removeAllViews();
        // Forgetting the reported top makes the next fillStack report its top card again, even at
        // the same position.
        reportedTop = null;
        reportedPosition = -1;
    }

    public void swipeTopViewToLeft() {
        swipeTopView(false);
    }

    public void swipeTopViewToRight() {
        swipeTopView(true);
    }

    /** Adds cards under the shown ones until the stack is full or the adapter runs out. */
    private void fillStack() {
        if (adapter == null) {
            return;
        }
        // Each pass adds the card just below the current bottom: from position 4 with no cards
        // shown, it adds 4, then 5, then 6.
        while (getChildCount() < STACK_SIZE && currentPosition + getChildCount() < adapter.getCount()) {
            int position = currentPosition + getChildCount();
            // No convert view is passed, so the adapter has nothing to reuse.
            View card = adapter.getView(position, null, this);
            LayoutParams lp = card.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // the bottom of the stack is child 0, the top card the last child
            addView(card, 0, lp);
        }
        arrangeCards();
        reportTopView();
    }

    private void arrangeCards() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int depth = count - 1 - i;
            // Each step down shrinks the card by 5 percent: with three cards the scales are 0.9,
            // 0.95 and 1 for the top.
            float scale = 1f - depth * STACK_SCALE_STEP;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private void reportTopView() {
        View top = getTopView();
        // Reports only when the top view or the position differs from the last report.
        if (top == null || (top == reportedTop && reportedPosition == currentPosition)) {
            return;
        }
        reportedTop = top;
        reportedPosition = currentPosition;
        if (topViewLifecycle != null) {
            topViewLifecycle.onTopViewChanged(top, currentPosition);
        }
    }

    private void swipeTopView(final boolean toRight) {
        final View top = getTopView();
        if (top == null || swiping) {
            return;
        }
        swiping = true;
        // Flies one and a half widths out, for example 1620 px on a 1080 px stack, well past the
        // edge. The card's own width is used while this view has no width yet.
        float distance = (getWidth() > 0 ? getWidth() : top.getWidth()) * 1.5f;
        // Cancels a spring back or any other running animation so this one takes over; the null
        // listener clears any listener left on the card's animator.
        top.animate().cancel();
        top.animate().translationX(toRight ? distance : -distance).rotation(toRight ? ROTATION_DEGREES : -ROTATION_DEGREES)
                .setDuration(ANIMATION_DURATION).setListener(null).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onTopSwipedAway(top, toRight);
                    }
                });
    }

    private void onTopSwipedAway(View top, boolean toRight) {
        swiping = false;
        // The position is taken before the increment, so the listeners get the card that left.
        int position = currentPosition;
        removeView(top);
        currentPosition++;
        if (listener != null) {
            if (toRight) {
                listener.onViewSwipedToRight(position);
            } else {
                listener.onViewSwipedToLeft(position);
            }
        }
        // The refill comes after the listener calls, so onStackEmpty is sent only when no card
        // remains at or after the new position.
        fillStack();
        if (adapter != null && currentPosition >= adapter.getCount() && listener != null) {
            listener.onStackEmpty();
        }
    }

    private void springBack(View top) {
        top.animate().cancel();
        // Returns the card to rest with no end action, so no swipe is reported.
        top.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIMATION_DURATION).setListener(null);
    }

    private boolean canDrag() {
        return isEnabled() && allowSwipe && !swiping && getTopView() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a draggable top card, every event passes to the children.
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                // Down is never intercepted, so taps still reach the card's own views.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement beyond the touch slop starts a drag; vertical motion
                // alone never does.
                if (Math.abs(ev.getRawX() - downX) > touchSlop) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag already under way continues even if dragging has been disallowed meanwhile.
        if (!canDrag() && !dragging) {
            return false;
        }
        View top = getTopView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Claiming the down event keeps the following events coming here when no child
                // took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag();
                }
                if (top != null) {
                    float dx = ev.getRawX() - downX;
                    top.setTranslationX(dx);
                    top.setTranslationY(ev.getRawY() - downY);
                    float progress = progressOf(dx);
                    // The tilt follows progress: half the width to the right gives 7.5 degrees.
                    top.setRotation(ROTATION_DEGREES * progress);
                    if (progressListener != null) {
                        progressListener.onSwipeProgress(currentPosition, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancel counts as no movement, so the card springs back.
                    endDrag(top, ev.getActionMasked() == MotionEvent.ACTION_UP ? ev.getRawX() - downX : 0f);
                }
                return true;
            default:
                return true;
        }
    }

    private float progressOf(float dx) {
        int width = getWidth();
        if (width <= 0) {
            return 0f;
        }
        // Clamped to -1..1; a zero width, before layout, gives 0, so no card is swiped.
        return Math.max(-1f, Math.min(1f, dx / width));
    }

    private void startDrag() {
        dragging = true;
        // Keeps ancestors such as scrolling parents from taking the rest of this drag's events.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (progressListener != null) {
            progressListener.onSwipeStart(currentPosition);
        }
        if (listener != null) {
            listener.onSwipeStarted();
        }
    }

    private void endDrag(View top, float dx) {
        dragging = false;
        if (progressListener != null) {
            progressListener.onSwipeEnd(currentPosition);
        }
        if (listener != null) {
            listener.onSwipeEnded();
        }
        if (top == null) {
            return;
        }
        float progress = progressOf(dx);
        // For example, dx 400 on a 1080 px stack is about 0.37, past one third, so the card flies
        // right.
        if (progress > SWIPE_THRESHOLD) {
            swipeTopViewToRight();
        } else if (progress < -SWIPE_THRESHOLD) {
            swipeTopViewToLeft();
        } else {
            springBack(top);
            if (listener != null) {
                listener.onSwipeCancelled();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the offered size whatever the measure mode, and gives every card exactly the area
        // inside the padding, never below zero.
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // All cards share one place, so depth shows only through drawing order and scale.
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }
}
