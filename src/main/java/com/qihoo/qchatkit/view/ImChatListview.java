/*
 * A RefreshListView for chat messages. It adds scroll-to-bottom helpers and a long press that
 * fires after the platform timeout unless the finger moves past the touch slop. It reports touch Y
 * positions to a KeyBoardLayout.InterceptTouchEventListener, and it can run a hook on every
 * ACTION_DOWN.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.qihoo.qchatkit.PepperGroupChatApplication;

public class ImChatListview extends RefreshListView {

    /**
     * Scaled touch slop in pixels, read in init; a move beyond it cancels the pending long press.
     */
    private int TOUCH_SLOP = 0;

    public ImChatListview(Context context) {
        super(context);
        init();
    }

    public ImChatListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImChatListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Runnable mLongPressRunnable;
    private int mLastMotionX, mLastMotionY;
    private boolean isMoved;

    private void init() {
        TOUCH_SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Posted on ACTION_DOWN and removed on up, cancel or movement, so it runs only when the
        // finger stays still for the long-press timeout.
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                performLongClick();
            }
        };
    }

    public void goBottom() {
        // Posted so the selection happens after any pending layout, such as rows just added.
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(getBottom());
            }
        });
    }

    /** Whether the last row is on screen (an empty list counts as at the bottom). */
    public boolean isAtBottom() {
        // With 10 rows and last visible position 9, 9 >= 9 gives true; with last visible 7 it
        // gives false.
        return getCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
    }

    public void goBottomDelay() {
        // Same as goBottom, but waits 50 ms before running.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setSelection(getBottom());
            }
        }, 50);
    }

    /**
     * Y of the last ACTION_DOWN, set back to 0 on up or cancel.
     */
    private float moveY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hook runs first on every down, before any other handling.
                if(null!=Deal_ACTION_DOWN)
                    Deal_ACTION_DOWN.run();
                moveY = event.getY();
                break;
            // 通过MOVE判断用户当前是否有向上或者向下滑动操作
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                float deltaY = y - moveY; // 偏移量
                // The slop is read from the application context on each move.
                ViewConfiguration configuration = ViewConfiguration.get(PepperGroupChatApplication.getContext());
                int defaultTouchSlop = configuration.getScaledTouchSlop();

                float absDY = Math.abs(deltaY);
                // Every move at least one slop away from the down point calls the listener, whose
                // answer is ignored here. With slop 8 and a down at 100, a move to 109 calls it
                // with 109. Interception is still decided by super.
                if (absDY >= defaultTouchSlop) {
                    if (interceptTouchEventListener != null) {
                        interceptTouchEventListener.interceptTouchEvent(y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                moveY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                moveY = 0;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                y = (int) event.getY();
                // Long-press tracking is set up only when a listener is set; if the listener
                // returns true, the down is consumed and super never sees it.
                if (interceptTouchEventListener != null) {
                    boolean isIntercept = interceptTouchEventListener.interceptTouchEvent(y);
                    if (isIntercept) {
                        return true;
                    }
                    mLastMotionX = x;
                    mLastMotionY = y;
                    isMoved = false;
                    this.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel stops a long press that has not fired yet.
                removeCallbacks(mLongPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once moved, the gesture stays moved until the next down resets the flag.
                if (isMoved) break;
                if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
                        || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void stop() {
        // Calls the focus-change handler directly, as if the window had lost focus.
        onWindowFocusChanged(false);
    }

    private KeyBoardLayout.InterceptTouchEventListener interceptTouchEventListener;

    public void setInterceptTouchEventListener(
            KeyBoardLayout.InterceptTouchEventListener interceptTouchEventListener) {
        this.interceptTouchEventListener = interceptTouchEventListener;
    }

    /**
     * Package-visible and null by default; when set, it runs on each ACTION_DOWN in
     * onInterceptTouchEvent.
     */
    Runnable Deal_ACTION_DOWN  = null;
    public void setDeal_ACTION_DOWN(Runnable run)
    {
        Deal_ACTION_DOWN = run;
    }
}
