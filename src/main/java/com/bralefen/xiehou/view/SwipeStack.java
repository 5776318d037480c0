/*
 * The adapter drives the cards. setAdapter registers an observer, and every data change or
 * invalidation calls fillCards, which lays out up to three views from currentPosition and reuses
 * the view already in each slot as the adapter's convertView. onInterceptTouchEvent leaves taps to
 * child views until a sideways move passes the touch slop. onTouchEvent then moves and rotates the
 * top card, and on release it calls flyOut or springBack. When the fly-out animation ends, the
 * card is dropped, currentPosition advances, the listeners are told and fillCards runs again.
 */
package com.bralefen.xiehou.view;

import android.animation.Animator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bralefen.xiehou.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards from an adapter: the card at the current position lies on top, the next ones
 * under it. The top card is dragged sideways; let go past a quarter of the stack's width it flies
 * out to that side (right: like, left: pass) and the next card comes up, else it springs back.
 * A tap on the top card is a click on the stack. While disabled the stack takes no touch; while
 * swiping is not allowed a drag only reports the attempt.
 */
public class SwipeStack extends FrameLayout {

    public interface SwipeStackListener {
        void onViewSwipedToRight(int position);

        void onViewSwipedToLeft(int position);

        void onStackClick();

        void onStackEmpty();

        /** A swipe was completed (told before the swiped side). */
        void onSwipeConsumed();

        /** The user started to drag the top card, whether swiping is allowed or not. */
        void onSwipeAttempt();
    }

    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);

        /** progress: the drag as a share of the width, -1 (left) to 1 (right). */
        void onSwipeProgress(int position, float progress);
    }

    public interface SwipeTopViewLifecycle {
        void onTopViewShow(View v, int position);
    }

    /**
     * At most this many cards are laid out at once; a later position gets a view only as earlier
     * cards fly out.
     */
    private static final int STACK_SIZE = 3;
    private static final long FLY_OUT_MS = 200;

    private BaseAdapter adapter;
    /**
     * Adapter index of the top card. Only a completed fly-out moves it forward, and only
     * resetStack sets it back.
     */
    private int currentPosition;
    /** The cards shown, the top one first. */
    private final List<View> cards = new ArrayList<>();
    private SwipeStackListener swipeStackListener;
    private SwipeProgressListener swipeProgressListener;
    private SwipeTopViewLifecycle topViewLifecycle;
    private boolean swipeAllowed = true;
    private boolean active = true;
    /**
     * The view last reported to topViewLifecycle, so a refill that keeps the same top view is not
     * reported again.
     */
    private View shownTop;
    /**
     * True from the start of a fly-out until its end runs; it blocks a second fly-out and all
     * touches in between.
     */
    private boolean flying;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * touching spans one gesture from down to up or cancel. dragging becomes true only after the
     * finger moves sideways past the slop.
     */
    private boolean touching;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both callbacks refill from the unchanged currentPosition, so a data change never
            // moves the stack back or forward.
            fillCards();
        }

        @Override
        public void onInvalidated() {
            fillCards();
        }
    };

    public SwipeStack(Context context) {
        this(context, null);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        resetStack();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setSwipeStackListener(SwipeStackListener listener) {
        this.swipeStackListener = listener;
    }

    public void setSwipeProgressListener(SwipeProgressListener listener) {
        this.swipeProgressListener = listener;
    }

    public void setTopViewLifecycle(SwipeTopViewLifecycle lifecycle) {
        this.topViewLifecycle = lifecycle;
    }

    public void setSwipeAllowed(boolean allowed) {
        this.swipeAllowed = allowed;
    }

    /** An active stack tells its lifecycle each card that comes on top; becoming active tells it the current one again. */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            shownTop = null;
            announceTop();
        }
    }

    /** Back to the first card of the adapter. */
    public void resetStack() {
        currentPosition = 0;
        clearStack();
        fillCards();
    }

    /** Takes every card off the stack; the adapter's next change lays them out again. */
    public void clearStack() {
        // Clearing flying and the card list makes a pending fly-out end return early, so it
        // neither advances the position nor refills.
        flying = false;
        for (View card : cards) {
            card.animate().cancel();
        }
        cards.clear();
        removeAllViews();
        shownTop = null;
    }

    public void swipeTopViewToRight() {
        flyOut(true);
    }

    public void swipeTopViewToLeft() {
        flyOut(false);
    }

    /** Lays out the cards from the current position, keeping each card's view where the adapter reuses it. */
    private void fillCards() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Cards left from currentPosition, capped at STACK_SIZE and never negative: with 5 items
        // at position 3 this is 2, and at position 6 it is 0.
        int shown = Math.max(0, Math.min(STACK_SIZE, count - currentPosition));
        List<View> next = new ArrayList<>();
        for (int i = 0; i < shown; i++) {
            // The view in the same slot goes back to the adapter as convertView; after a fly-out,
            // slot 0 holds the former second card.
            View old = i < cards.size() ? cards.get(i) : null;
            next.add(adapter.getView(currentPosition + i, old, this));
        }
        for (View card : cards) {
            if (!next.contains(card)) {
                removeView(card);
            }
        }
        cards.clear();
        cards.addAll(next);
        // Walking from the bottom card to the top and bringing each to the front leaves the top
        // card, index 0, drawn above the rest.
        for (int i = next.size() - 1; i >= 0; i--) {
            View card = next.get(i);
            // the adapter gives each card plain layout params, which a frame cannot measure with
            if (!checkLayoutParams(card.getLayoutParams())) {
                card.setLayoutParams(generateLayoutParams(card.getLayoutParams()));
            }
            if (card.getParent() == null) {
                addView(card);
            }
            card.bringToFront();
            if (i > 0) {
                // Each card below the top shrinks by 5% and drops 12dp per step: the second card
                // sits at 0.95 and 12dp, the third at 0.9 and 24dp.
                float scale = 1f - 0.05f * i;
                card.setScaleX(scale);
                card.setScaleY(scale);
                card.setTranslationY(getResources().getDisplayMetrics().density * 12 * i);
            } else {
                // A reused view may come from a lower slot, so the top card's scale and vertical
                // offset are reset here.
                card.setScaleX(1f);
                card.setScaleY(1f);
                card.setTranslationY(0);
            }
        }
        requestLayout();
        invalidate();
        announceTop();
    }

    private void announceTop() {
        View top = cards.isEmpty() ? null : cards.get(0);
        if (top != null && top != shownTop && active && topViewLifecycle != null) {
            shownTop = top;
            topViewLifecycle.onTopViewShow(top, currentPosition);
        }
    }

    private void flyOut(final boolean right) {
        if (cards.isEmpty() || flying) {
            return;
        }
        flying = true;
        final View top = cards.get(0);
        // The position and top view are captured now, so the end reports the card that actually
        // flew.
        final int position = currentPosition;
        // Falls back to the screen width before the first layout. At 1080px the card moves 1620px
        // out and turns 20 degrees.
        float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        top.animate().cancel();
        top.animate()
                .translationX((right ? 1.5f : -1.5f) * width)
                .rotation(right ? 20f : -20f)
                .setDuration(FLY_OUT_MS)
                .setListener(new AnimationUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is dropped because the adapter may reuse this view, and a
                        // later animate() on it would otherwise still call this end.
                        top.animate().setListener(null);
                        // A clearStack or resetStack during the flight, or a refill that replaced
                        // the top view, makes this end stale, so it does nothing.
                        if (!flying || cards.isEmpty() || cards.get(0) != top) {
                            return;
                        }
                        flying = false;
                        cards.remove(0);
                        removeView(top);
                        // Translation and rotation are cleared because the adapter may hand this
                        // view back for a later card.
                        top.setTranslationX(0);
                        top.setRotation(0);
                        currentPosition = position + 1;
                        // Callbacks run in order: onSwipeEnd, onSwipeConsumed, then the side. All
                        // of them see currentPosition already advanced but the cards not yet
                        // refilled.
                        if (swipeProgressListener != null) {
                            swipeProgressListener.onSwipeEnd(position);
                        }
                        if (swipeStackListener != null) {
                            swipeStackListener.onSwipeConsumed();
                            if (right) {
                                swipeStackListener.onViewSwipedToRight(position);
                            } else {
                                swipeStackListener.onViewSwipedToLeft(position);
                            }
                        }
                        fillCards();
                        // onStackEmpty follows only when no adapter position is left after the one
                        // that flew.
                        if (cards.isEmpty() && swipeStackListener != null) {
                            swipeStackListener.onStackEmpty();
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Vertical moves are never intercepted, so only a sideways move past the slop takes the
        // gesture away from the card's children.
        if (!isEnabled() || cards.isEmpty()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                touching = true;
                // Returning false on down leaves the tap to a child view, while downX is still
                // recorded for measuring dx later.
                return false;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(ev.getX() - downX) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The refusal during a fly-out also covers the down event, so the rest of that gesture is
        // not delivered here.
        if (!isEnabled() || cards.isEmpty() || flying) {
            return false;
        }
        View top = cards.get(0);
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                touching = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    return false;
                }
                // The first sideways move past the slop starts the drag. onSwipeAttempt fires
                // either way, but onSwipeStart fires only when swiping is allowed.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (swipeStackListener != null) {
                        swipeStackListener.onSwipeAttempt();
                    }
                    if (swipeAllowed && swipeProgressListener != null) {
                        swipeProgressListener.onSwipeStart(currentPosition);
                    }
                }
                if (dragging && swipeAllowed) {
                    // dx as a share of the width, clamped to -1..1. With width 1000 and dx 250,
                    // progress is 0.25 and the card turns 5 degrees, while the translation follows
                    // dx unclamped.
                    float progress = Math.max(-1f, Math.min(1f, dx / Math.max(1, getWidth())));
                    top.setTranslationX(dx);
                    top.setRotation(progress * 20f);
                    if (swipeProgressListener != null) {
                        swipeProgressListener.onSwipeProgress(currentPosition, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (!dragging) {
                    if (swipeStackListener != null) {
                        swipeStackListener.onStackClick();
                    }
                } else if (swipeAllowed && Math.abs(dx) > getWidth() / 4f) {
                    flyOut(dx > 0);
                } else {
                    springBack(top);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (dragging) {
                    springBack(top);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void springBack(View top) {
        // Uses the same duration as a fly-out and clears any listener left on the view, then
        // reports the end for the current position.
        top.animate().translationX(0).rotation(0).setDuration(FLY_OUT_MS).setListener(null);
        if (swipeProgressListener != null) {
            swipeProgressListener.onSwipeEnd(currentPosition);
        }
    }
}
