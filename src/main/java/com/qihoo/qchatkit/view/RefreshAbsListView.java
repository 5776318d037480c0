/*
 * An abstract ListView base for pull-to-refresh lists. It stores the header and footer enable
 * flags, three timing values and three callback references, and exposes them through the Refresh
 * getters and setters. When at least one kind of refresh is enabled, onTouchEvent passes each
 * touch event to the subclass hooks actionDown, actionMove or actionUp. It then always passes the
 * event on to ListView so normal scrolling continues.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class RefreshAbsListView extends ListView implements Refresh {

    /**
     * These three callbacks stay null until their setters run, so calling one before that throws;
     * they are protected so subclasses can invoke them.
     */
    protected  OnRefreshListener mOnRefreshListener = null;//刷新监听
    protected FirstPullCallBackInterface mFirstPullCallBackInterface = null;//第一次拉回调的接口
    protected  OnTouchGestureMode mOnTouchGestureMode = null;//手势处理接口
    
    private boolean mEnableHeaderRefresh  = true;//头刷新是否开启
    private boolean mEnableFooterRefresh  = true;//尾刷新是否开启

    //默认刷新的最短时间：1秒
    private int mRefreshMinTime = DEFAULT_REFRESH_MIN_TIME;
    //默认完成停留的最短时间
    private int mFinishMinTime = DEFAULT_FINISH_MIN_TIME;
    //默认滚回的时间
    private int mScrollBackTime = DEFAULT_SCROLL_BACK_TIME;

    /**
     * These defaults seed the instance fields; the matching setters overwrite them with no range
     * check, so zero or negative values are stored unchanged.
     */
    private static final int DEFAULT_REFRESH_MIN_TIME = 1000;
    private static final int DEFAULT_FINISH_MIN_TIME = 100;
    private static final int DEFAULT_SCROLL_BACK_TIME = 150;


    public interface OnRefreshListener {
        void headerRefresh();
        void footerRefresh();
    }

    public interface FirstPullCallBackInterface{
        public void action();
    }

    public interface OnTouchGestureMode{
         void touchToTop(int value);
         void touchToBottom(int value);
         void touchActionUp(int value);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshAbsListView(Context context) {
        super(context);
    }


    @Override
    public int getFinishStayTime() {
        return mFinishMinTime;
    }

    @Override
    public boolean getFooterRefreshEnable() {
        return mEnableFooterRefresh;
    }

    @Override
    public boolean getHeaderRefreshEnable() {
        return mEnableHeaderRefresh;
    }

    @Override
    public int getRefreshMinTime() {
        return mRefreshMinTime;
    }

    @Override
    public int getScrollBackTime() {
        return mScrollBackTime;
    }

    /**
     * Measures a child that has not been laid out yet so that getMeasuredHeight is valid before
     * the child is placed; a child with no layout params is treated as match-parent width and
     * wrap-content height.
     */
    protected  void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0 and no padding, a positive p.width gives an EXACTLY spec, while
        // MATCH_PARENT or WRAP_CONTENT give an UNSPECIFIED spec.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive height is fixed exactly, for example 120 gives EXACTLY 120; zero,
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) fall to UNSPECIFIED, so the child reports its
        // natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When both flags are off, no hook runs and the view behaves as a plain ListView.
        if(getHeaderRefreshEnable() ||  getFooterRefreshEnable()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    actionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    actionMove(event);
                    break;
                // Since ACTION_UP shares the default branch, ACTION_CANCEL and any unmasked
                // pointer actions also reach actionUp, which ends the gesture.
                case MotionEvent.ACTION_UP:
                default:
                    actionUp(event);
                    break;
            }
        }
        // This runs whether or not the hooks fired, so list scrolling and item clicks keep
        // working.
        return super.onTouchEvent(event);
    }

    /**
     * Subclasses supply these hooks to track the pull; they receive events only while refresh is
     * enabled.
     */
    protected abstract void actionDown(MotionEvent event);

    protected abstract void actionMove(MotionEvent event);

    protected abstract void actionUp(MotionEvent event);

    @Override
    public void setFinishStayTime(int finishMinTime) {
        mFinishMinTime = finishMinTime;
    }

    @Override
    public void setFirstPullCallBackInterface(FirstPullCallBackInterface firstPullCallBackInterface) {
        this.mFirstPullCallBackInterface = firstPullCallBackInterface;
    }

    @Override
    public void setFooterRefreshEnable(boolean enable) {
        mEnableFooterRefresh = enable;
    }

    @Override
    public void setHeaderRefreshEnable(boolean enable) {
        mEnableHeaderRefresh = enable;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public void setOnTouchGestureMode(OnTouchGestureMode mode) {
        mOnTouchGestureMode = mode;
    }

    @Override
    public void setRefreshMinTime(int refreshMinTime) {
        mRefreshMinTime = refreshMinTime;
    }

    @Override
    public void setScrollBackTime(int scrollBackTime) {
        mScrollBackTime = scrollBackTime;
    }
}
