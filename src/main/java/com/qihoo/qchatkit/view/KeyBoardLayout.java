/*
 * Detects the soft keyboard from layout changes. It keeps the largest bottom edge seen and
 * compares it with each new bottom: INIT is reported on the first layout, SHOW when the bottom
 * shrinks by at least showheight, and HIDE when it comes back within that margin.
 * setDispatch(false) swallows all touches, and ACTION_DOWN Y positions go to an optional intercept
 * listener.
 */
package com.qihoo.qchatkit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 键盘布局类
 *
 */
public class KeyBoardLayout extends RelativeLayout {

    private onKeyboardsChangeListener keyboarddsChangeListener = null;
    private boolean isInit = false;

    /**
     * When false, dispatchTouchEvent consumes every touch and children receive none.
     */
    private boolean isDispatch = true;

    public static final int KEYBOARD_STATE_INIT = 0;

    public static final int KEYBOARD_STATE_SHOW = 1;

    public static final int KEYBOARD_STATE_HIDE = 2;

    /**
     * Shrink threshold in pixels, 100 by default; setShowheight can only raise it.
     */
    private int showheight = 100;
    private boolean hasKeybord = false;
    /**
     * Largest layout bottom seen so far, used as the height without the keyboard.
     */
    private int viewHeight;

    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isInit) {
            isInit = true;
            // The first layout records b as the full height and reports INIT.
            viewHeight = b;
            keyboardSateChange(KEYBOARD_STATE_INIT);
        } else {
            viewHeight = viewHeight < b ? b : viewHeight;
        }
        // With viewHeight 1800, b 1000 and showheight 100, 1800 >= 1100 reports SHOW. A later b of
        // 1750 gives 1800 < 1850 and reports HIDE. hasKeybord keeps each state from being reported
        // twice in a row.
        if (isInit && viewHeight >= b + showheight && !hasKeybord) {
            hasKeybord = true;
            keyboardSateChange(KEYBOARD_STATE_SHOW);
        }
        if (isInit && hasKeybord && viewHeight < b + showheight) {
            hasKeybord = false;
            keyboardSateChange(KEYBOARD_STATE_HIDE);
        }
    }

    public void setDispatch(boolean isDispatch) {
        this.isDispatch = isDispatch;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isDispatch) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * Without a listener, state changes are dropped.
     */
    public void keyboardSateChange(int state) {
        if (keyboarddsChangeListener != null)
            keyboarddsChangeListener.onKeyBoardStateChange(state);
    }

    public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
        keyboarddsChangeListener = listener;
    }

    /**
     * 键盘状态事件监听
     *
     */
    public interface onKeyboardsChangeListener
    {
        /**
         * state: KEYBOARD_STATE_INIT, KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE
         *
         */
        public void onKeyBoardStateChange(int state);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int eventY = (int) ev.getY();
            if (interceptTouchEventListener != null) {
                // The listener's answer is ignored; whether to intercept is still left to super.
                interceptTouchEventListener.interceptTouchEvent(eventY);
                return super.onInterceptTouchEvent(ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private InterceptTouchEventListener interceptTouchEventListener;
    public void setInterceptTouchEventListener(InterceptTouchEventListener listener) {
        this.interceptTouchEventListener = listener;
    }

    public interface InterceptTouchEventListener {

        boolean interceptTouchEvent(int eventY);
    }

    /**
     * Raises the threshold and never lowers it. With ishow true, a value larger than the shorter
     * screen side is ignored: on a 1080x2340 screen, 1200 is dropped and 400 raises 100 to 400.
     * With ishow false there is no such cap.
     */
    public void setShowheight(int showheight,boolean ishow) {
        DisplayMetrics dm=new DisplayMetrics();
        // The DisplayMetrics built above is replaced at once by the resources' own instance.
        dm = getContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int top = w > h ? h : w;

        if(ishow)
        {
            if (showheight > top)
                return;
            if(showheight > this.showheight)
                this.showheight = showheight;
        }else
        {
            if(showheight > this.showheight)
                this.showheight = showheight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

}
