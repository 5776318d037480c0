/*
 * A pull-to-refresh list that adds a header above its rows and a load-more footer below them. The
 * base class's actionDown, actionMove and actionUp hooks turn finger movement into damped changes
 * of the header's or footer's visible height. On release, the header's state decides whether it
 * animates to its refresh height or hides. A Scroller then drives that animation, and
 * computeScroll applies each frame according to mScrollBack. Callers report completion through
 * setHeaderRefreshFinish and setFooterRefreshFinish, which animate the views back; mPullType,
 * mScrollBack and mYCoordinateLast are shared by these steps.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.footer.AbsFooter;
import com.qihoo.qchatkit.footer.RefreshFooterExample;
import com.qihoo.qchatkit.header.AbsRefreshHeader;
import com.qihoo.qchatkit.header.HeaderFactory;
import com.qihoo.qchatkit.imageloader.core.ImageLoaderKIT;

/**
 * The class is registered as its own scroll listener, so it can track the item count and
 * auto-load; outside listeners are chained behind it.
 */
public class RefreshListView extends RefreshAbsListView implements AbsListView.OnScrollListener {

    // damping divisor applied to small pull distances
    private static final float OFFSET_RADIO = 1.3f;

    private Context mContext = null;
    public static final String TAG = RefreshListView.class.getSimpleName();
    private Scroller mScroller = null;

    /**
     * mYCoordinateLast is reset to 0 on finger up; actionMove treats 0 as meaning there is no
     * previous sample yet.
     */
    private int mYCoordinateCurrent;
    private int mYCoordinateLast;
    /**
     * The change in Y between two touch events, positive when the finger moves down; it is damped
     * before it is applied to a view.
     */
    private int mYCoordinateDeta;
    /**
     * Starts at -1, so the first onScroll call always differs and stores the real position.
     */
    private int firstViableItem = -1;
    /**
     * current state of pull action
     */
    private PullType mPullType = PullType.RESET;

    private AbsRefreshHeader mRefreshHeader = null;

    private AbsFooter mRefreshFooter = null;

    /**
     * visible height of head in normal state
     */
    private int mHeadHeight = 0;

    /**
     * visible height of footer in normal state
     */
    private int mFooterHeight = 0;
    private android.os.Handler mHandler = null;

    /**
     * Says which animation the Scroller is running, so computeScroll knows which view to resize,
     * how to clamp it and what to do when it ends.
     */
    private ScrollBack mScrollBack = null;

    /**
     * The footer visibility policy; updateFooterState, actionMove and setFooterRefreshFinish
     * branch on it.
     */
    private FooterVisibleType mFooterVisibleType = FooterVisibleType.DEFAULT_NORMAL;
    private int mTotalItemCount;

    /**
     * A listener from outside. It is fed from onScroll and onScrollStateChanged because the list's
     * single scroll-listener slot holds this view itself.
     */
    private AbsListView.OnScrollListener mScrollListener = null;

    private OnActionListener onActionListener = null;
    /**
     * Guards startLoadMore so footerRefresh fires once per load, until setFooterRefreshFinish sets
     * this back to true.
     */
    private boolean mLoadMoreFinish = true;

    /**
     * whether to show head status info like last time updated
     */
    private boolean mShowTips = false;

    private PauseOnScrollListener mPauseOnScrollListener = null;

    /**
     * Set when a header animation reaches exactly mHeadHeight. Once the scroller stops,
     * computeScroll checks it to fire Head_MaxToNormal_back.
     */
    private boolean Head_MaxToNormal_mark = false;

    private QChatCallback Head_MaxToNormal_back;
    /**
     * When false, move events are swallowed in dispatchTouchEvent, while down and up still pass.
     */
    public boolean canScroll = true;
    /** Set by the screen on login changes; a pull refreshes only while logged in. */
    public boolean isLogin = true;
    /** Whether the footer loads more by itself once the list is scrolled to its end. */
    private boolean footerAutoLoad = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the move, so neither the list's own touch handling nor its
        // children see it.
        if (canScroll == false && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RefreshListView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * In edit mode this returns before the header and footer are created, so they stay null there.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        // The platform's over-scroll effect is switched off on versions above Gingerbread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        // Must stay this view. Replacing it through setOnScrollListener would stop mTotalItemCount
        // updates and footer auto-load.
        setOnScrollListener(this);
        mContext = context;
        mHandler = new Handler();
        mScroller = new Scroller(mContext, new LinearInterpolator());
        mPauseOnScrollListener = new PauseOnScrollListener(ImageLoaderKIT.getInstance(), false, true);
        if (attrs != null) {
            TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.refresh_listview);
            if (a != null && a.hasValue(R.styleable.refresh_listview_tips)) {
                // The tips flag is read only when the attribute is present; otherwise mShowTips
                // keeps its default of false.
                mShowTips = a.getBoolean(R.styleable.refresh_listview_tips,
                        false);
            }
            a.recycle();
        }

        mRefreshHeader = HeaderFactory.getMum(context);
        // The header is measured before it is added, so its natural height can serve as the
        // refresh height.
        measureView(mRefreshHeader);
        mHeadHeight = mRefreshHeader.getMeasuredHeight();
        mRefreshHeader.setHeaderNormalHeight(mHeadHeight);
        addHeaderView(mRefreshHeader);

        // Header and footer start collapsed; a pull or the footer logic gives them height later.
        mRefreshHeader.setVisiableHeight(0);
        mRefreshHeader.setShowTips(mShowTips);

        mRefreshFooter = new RefreshFooterExample(mContext);
        measureView(mRefreshFooter);
        mFooterHeight = mRefreshFooter.getMeasuredHeight();
        mRefreshFooter.setFooterNormalHeight(mFooterHeight);
        addFooterView(mRefreshFooter);

        mRefreshFooter.setVisiableHeight(0);
    }

    /** How far the header is pulled before a release refreshes; also its height while refreshing. */
    public void setPullDistance(int distance) {
        mHeadHeight = distance;
        mRefreshHeader.setHeaderNormalHeight(distance);
    }

    /** Space above the header's content. */
    public void setHeaderPadding(int padding) {
        // Only the top padding changes; the other three sides keep their current values.
        mRefreshHeader.setPadding(mRefreshHeader.getPaddingLeft(), padding,
                mRefreshHeader.getPaddingRight(), mRefreshHeader.getPaddingBottom());
    }

    /** Space below the footer's content. */
    public void setFooterPadding(int padding) {
        mRefreshFooter.setPadding(mRefreshFooter.getPaddingLeft(), mRefreshFooter.getPaddingTop(),
                mRefreshFooter.getPaddingRight(), padding);
    }

    public void setHeaderOffset(int offset) {
        setHeaderPadding(offset);
    }

    public void setFooterOffset(int offset) {
        setFooterPadding(offset);
    }

    public void setFooterAutoLoad(boolean autoLoad) {
        footerAutoLoad = autoLoad;
    }

    public void addBottomMargin(int margin) {
        if (mRefreshFooter != null) {
            mRefreshFooter.addBottomMargin(margin);
        }
    }

    /**
     * True once the list has scrolled past its first row and the last visible position, plus the
     * header and footer counts, reaches the total. With one header, one footer and a total of 22,
     * a last visible position of 20 gives 22 >= 22. A list short enough to show its first row
     * never qualifies.
     */
    private boolean isAttendToLoadMore() {
        return getFirstVisiblePosition() > 0
                && getLastVisiblePosition() + getHeaderViewsCount()
                + getFooterViewsCount() >= mTotalItemCount;
    }

    /**
     * Needs the list at its top, plus a header that already shows or a finger moving down. Upward
     * moves still count while the header is visible, so the header can shrink again.
     */
    private boolean isAttendToRefresh() {
        return isLogin && getFirstVisiblePosition() == 0
                && (mRefreshHeader.getVisiableHeight() > 0 || mYCoordinateDeta > 0);
    }

    /**
     * Shows success or failure, waits getFinishStayTime, then animates the header from its current
     * height down to 0. When that ends, computeScroll resets the header state to normal.
     */
    private void refreshFinishToHidden(final boolean isSuccess) {

        if (isSuccess) {
            mRefreshHeader.setStateSuccess();
        } else {
            mRefreshHeader.setStateFailed();
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                mScrollBack = ScrollBack.HEADER_REFRESH_TO_HIDDEN;
                startScroll(mRefreshHeader.getVisiableHeight(),
                        -mRefreshHeader.getVisiableHeight());
            }

        }, getFinishStayTime());
    }

    /**
     * Damps the pull. Deltas of 30 or more are halved; smaller ones are divided by OFFSET_RADIO
     * and truncated. A delta of 40 becomes 20, and 20 becomes 15 (from 15.38).
     */
    private void resetHeaderDetaCoordinate() {
        if (Math.abs(mYCoordinateDeta) >= 30) {
            mYCoordinateDeta /= 2;
        } else {
            mYCoordinateDeta /= OFFSET_RADIO;
        }
    }

    /**
     * Does nothing while a previous load is pending, that is, until setFooterRefreshFinish is
     * called.
     */
    private void startLoadMore() {
        if (mLoadMoreFinish) {
            mLoadMoreFinish = false;
            if (mOnRefreshListener != null) {
                mOnRefreshListener.footerRefresh();
            }
        }
    }

    private void startScroll(int start, int deta) {
        startScroll(start, deta, getScrollBackTime());
    }

    /**
     * Any running animation is cut short so the new one starts from the given height. Only the Y
     * value is animated, from start to start + deta; invalidate leads to computeScroll frames.
     */
    private void startScroll(int start, int deta, int dration) {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        mScroller.startScroll(0, start, 0, deta, dration);
        invalidate();
    }

    /**
     * At the end of the list, the footer is shown at its normal height unless it is force-hidden,
     * and its state is moved from normal to refresh. Elsewhere, the visibility policy decides:
     * DEFAULT_NORMAL hides it only at the top, FORCE_SHOW keeps it at normal height and
     * FORCE_HIDDEN keeps it at 0.
     */
    private void updateFooterState() {
        if (isAttendToLoadMore()) {
            if (mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                if (mRefreshFooter.getVisiableHeight() != 0)
                    mRefreshFooter.setVisiableHeight(0);
            } else {
                if (mRefreshFooter.getVisiableHeight() < mRefreshFooter
                        .getFooterNormalHeight()) {
                    mRefreshFooter.setVisiableHeight(mRefreshFooter
                            .getFooterNormalHeight());
                }
            }
            if (mRefreshFooter.isStateNormal()) {
                mRefreshFooter.setStateRefresh();
            }
        } else {
            if (mFooterVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
                if (getFirstVisiblePosition() == 0) {
                    if (mRefreshFooter.getVisiableHeight() != 0) {
                        mRefreshFooter.setVisiableHeight(0);
                    }
                }
            } else if (mFooterVisibleType == FooterVisibleType.FORCE_SHOW) {
                if (mRefreshFooter.getFooterNormalHeight() != mRefreshFooter
                        .getVisiableHeight()) {
                    mRefreshFooter.setVisiableHeight(mRefreshFooter
                            .getFooterNormalHeight());
                }
            } else if (mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                if (mRefreshFooter.getVisiableHeight() != 0) {
                    mRefreshFooter.setVisiableHeight(0);
                }
            }
        }
    }

    @Override
    protected void actionDown(MotionEvent ev) {
        // Stores the start Y, so the first move measures from the touch-down point.
        mYCoordinateLast = (int) ev.getY(0);
    }

    @Override
    protected void actionMove(MotionEvent ev) {

        mYCoordinateCurrent = (int) ev.getY(0);
        // After a release mYCoordinateLast is 0, so a move with no down event yields a delta of 0
        // instead of a jump.
        if (mYCoordinateLast == 0) {
            mYCoordinateLast = mYCoordinateCurrent;
        }
        mYCoordinateDeta = mYCoordinateCurrent - mYCoordinateLast;

        if (null != onActionListener) {
            // The listener gets the raw delta, before any damping.
            onActionListener.onActionMove(mYCoordinateDeta);
        }
        mYCoordinateLast = mYCoordinateCurrent;

        // The header branch needs the first position to be 0 and the footer branch needs it above
        // 0, so at most one of them runs for a move.
        if (getHeaderRefreshEnable() && isAttendToRefresh()) {
            // mFirstPullCallBackInterface fires once per pull, on the move that first turns the
            // pull into a header pull.
            if (mPullType != PullType.PULL_HEADER) {
                if (null != mFirstPullCallBackInterface) {
                    mFirstPullCallBackInterface.action();
                }
            }
            mPullType = PullType.PULL_HEADER;
            resetHeaderDetaCoordinate();

            // A failed or finished header ignores movement. Once it has collapsed to 0 it returns
            // to normal, so the next pull starts fresh.
            if (mRefreshHeader.isStateFailed() || mRefreshHeader.isStateFinish()) {
                if (mRefreshHeader.getVisiableHeight() == 0) {
                    mRefreshHeader.setStateNormal();
                }
            } else if (mRefreshHeader.isStateRefresh()) {
                mRefreshHeader.updateHeaderHeight(mYCoordinateDeta);
            } else {
                mRefreshHeader.updateHeaderHeight(mYCoordinateDeta);
                // Keeps the list pinned to its first row, so the drag grows the header instead of
                // scrolling items.
                setSelection(0);

            }

            if (mOnTouchGestureMode != null) {
                // touchToBottom is called for downward or zero moves and touchToTop for upward
                // ones, each with the header's height after this move.
                if (mYCoordinateDeta >= 0) {
                    mOnTouchGestureMode.touchToBottom(mRefreshHeader.getVisiableHeight());
                } else {
                    mOnTouchGestureMode.touchToTop(mRefreshHeader.getVisiableHeight());
                }
            }
        }

        if (getFooterRefreshEnable() && isAttendToLoadMore()) {
            mPullType = PullType.PULL_FOOTER;
            // A force-hidden footer stays at 0 height while the pull still counts as a footer
            // pull.
            if (mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                mRefreshFooter.setVisiableHeight(0);
            } else {
                resetHeaderDetaCoordinate();
                mRefreshFooter.updateFooterHeight(mYCoordinateDeta);
            }

            // Entering the load zone arms the footer. actionUp then calls startLoadMore because
            // the footer is in refresh state.
            if (mRefreshFooter.isStateNormal()) {
                mRefreshFooter.setStateRefresh();
            }
        }
    }

    @Override
    protected void actionUp(MotionEvent ev) {

        if (mOnTouchGestureMode != null) {
            mOnTouchGestureMode.touchActionUp(mRefreshHeader.getVisiableHeight());
        }

        // Clearing the last Y makes the next actionMove without a down event start from a delta of
        // 0.
        mYCoordinateLast = 0; // clear Y coordinate when finger up.

        if (getHeaderRefreshEnable()) {
            // A header pull collapses a visible footer unless the footer is FORCE_SHOW. The
            // no-more state is kept so its text survives.
            if (mPullType == PullType.PULL_HEADER && mFooterVisibleType != FooterVisibleType.FORCE_SHOW) {
                if (mRefreshFooter.getVisiableHeight() > 0) {
                    mRefreshFooter.setVisiableHeight(0);
                    if (!mRefreshFooter.isStateNoMore()) {
                        mRefreshFooter.setStateNormal();
                    }
                }
            }

            if (mRefreshHeader.isStateReady()) {
                mScrollBack = ScrollBack.HEADER_READY_TO_REFRESH;
                // Animates from the pulled height down to mHeadHeight; a height of 300 with
                // mHeadHeight 120 gives startScroll(300, -180). The state is set to refresh at the
                // same time and headerRefresh is called.
                startScroll(mRefreshHeader.getVisiableHeight(), -(mRefreshHeader.getVisiableHeight() - mHeadHeight));
                mRefreshHeader.setStateRefresh();
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.headerRefresh();
                }
            } else if (mRefreshHeader.isStateNormal()) {
                if (mRefreshHeader.getVisiableHeight() > 0) {
                    mScrollBack = ScrollBack.HEADER_NORMAL_TO_HIDDEN;
                    startScroll(mRefreshHeader.getVisiableHeight(),
                            -mRefreshHeader.getVisiableHeight());
                }
            } else if (mRefreshHeader.isStateRefresh()) {
                // A header already refreshing but pulled further snaps back to mHeadHeight. At or
                // below that height it stays put.
                if (mRefreshHeader.getVisiableHeight() > mHeadHeight) {
                    mScrollBack = ScrollBack.HEADER_REFRESH_TO_REFRESH;
                    startScroll(mRefreshHeader.getVisiableHeight(),
                            -(mRefreshHeader.getVisiableHeight() - mHeadHeight));
                }
            }

        }

        if (getFooterRefreshEnable()) {
            if (mPullType == PullType.PULL_FOOTER) {
                if (mRefreshHeader.getVisiableHeight() > 0) {
                    mRefreshHeader.setVisiableHeight(0);
                    mRefreshHeader.setStateNormal();
                }
            }
            // A footer taller than normal animates back to its normal height, and a partial one
            // animates to 0. One exactly at normal height is left as it is.
            if (mRefreshFooter.getVisiableHeight() > mFooterHeight) {
                mScrollBack = ScrollBack.FOOTER_CALL_BACK;
                startScroll(mRefreshFooter.getVisiableHeight(), -(mRefreshFooter.getVisiableHeight() - mFooterHeight));

            } else if (mRefreshFooter.getVisiableHeight() > 0
                    && mRefreshFooter.getVisiableHeight() < mFooterHeight) {
                mScrollBack = ScrollBack.FOOTER_CALL_BACK;
                startScroll(mRefreshFooter.getVisiableHeight(), -mRefreshFooter.getVisiableHeight());

            }

            if (mRefreshFooter.isStateRefresh()) {
                startLoadMore();
            }
        }

        // mPullType is RESET again after every release, so it differs from RESET only during a
        // drag that pulled.
        mPullType = PullType.RESET;
    }

    /**
     * Called for every frame. While the scroller runs, its Y is applied to the view named by
     * mScrollBack with clamps, and postInvalidate requests the next frame. Once it stops, pending
     * callbacks and state changes are completed.
     */
    @Override
    public void computeScroll() {

        if (isInEditMode()) {
            return;
        }

        if (mScroller.computeScrollOffset()) {
            if (getHeaderRefreshEnable()) {
                if (mScrollBack == ScrollBack.HEADER_READY_TO_REFRESH
                        || mScrollBack == ScrollBack.HEADER_REFRESH_TO_REFRESH) {
                    // The scroller's last frame equals start + deta, which for these two
                    // animations is mHeadHeight, so this marks the end of the shrink.
                    if (mScroller.getCurrY() == mHeadHeight) {
                        Head_MaxToNormal_mark = true;
                    }
                    // Clamps at mHeadHeight so the header never dips below its refresh height
                    // while shrinking.
                    mRefreshHeader.setVisiableHeight(Math.max(
                            mScroller.getCurrY(), mHeadHeight));
                } else if (mScrollBack == ScrollBack.HEADER_NORMAL_TO_HIDDEN
                        || mScrollBack == ScrollBack.HEADER_REFRESH_TO_HIDDEN) {
                    mRefreshHeader
                            .setVisiableHeight(Math.max(mScroller.getCurrY(), 0));
                } else if (mScrollBack == ScrollBack.HEADER_NORMAL_TO_REFRESH) {
                    // The click-triggered growth is capped at mHeadHeight.
                    mRefreshHeader.setVisiableHeight(Math.min(mHeadHeight,
                            mScroller.getCurrY()));
                }
            }

            if (getFooterRefreshEnable()
                    && mScrollBack == ScrollBack.FOOTER_CALL_BACK) {
                mRefreshFooter.setVisiableHeight(Math.max(0,
                        mScroller.getCurrY()));
            }
            postInvalidate();
        } else {
            // The callback fires once, 200 ms after the scroller stops, and is then cleared;
            // setHead_MaxToNormal must be called again for the next one.
            if (Head_MaxToNormal_mark) {
                final QChatCallback back = Head_MaxToNormal_back;
                if (null != back) {
                    Head_MaxToNormal_back = null;
                    Head_MaxToNormal_mark = false;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.removeCallbacks(this);
                            back.onSuccess(null);
                        }
                    }, 200);
                }
            }
            if (getHeaderRefreshEnable()) {
                if (mScrollBack == ScrollBack.HEADER_REFRESH_TO_HIDDEN) {
                    mScrollBack = ScrollBack.RESET;
                    mRefreshHeader.setStateNormal();
                } else if (mScrollBack == ScrollBack.HEADER_NORMAL_TO_REFRESH) {
                    mScrollBack = ScrollBack.RESET;
                    if (mRefreshHeader.getVisiableHeight() >= mHeadHeight
                            && mRefreshHeader.isStateNormal()) {
                        mRefreshHeader.setStateRefresh();
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.headerRefresh();
                        }
                    }
                }
            }
        }
        super.computeScroll();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext = null;
    }

    @Override
    public void onScroll(AbsListView view, int firstViableItem,
                         int visibleItemCount, int totalItemCount) {

        // Kept for isAttendToLoadMore, which compares positions against this total.
        mTotalItemCount = totalItemCount;

        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstViableItem, visibleItemCount,
                    totalItemCount);
        }
        // Auto-load can run on every scroll frame at the end of the list; mLoadMoreFinish limits
        // it to one request per load.
        if (footerAutoLoad && getFooterRefreshEnable() && isAttendToLoadMore()) {
            startLoadMore();
        }
        if (this.firstViableItem == firstViableItem) {
            return;
        } else {
            this.firstViableItem = firstViableItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // Scroll-state changes also go to mPauseOnScrollListener, which initView builds around the
        // ImageLoaderKIT instance.
        if (null != mPauseOnScrollListener) {
            mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Works only from the normal state. It jumps to the first row and grows the header from its
     * current height to mHeadHeight; computeScroll then starts the refresh.
     */
    @Override
    public void refreshByClick() {
        if (mRefreshHeader.isStateNormal() && getHeaderRefreshEnable()) {
            if (null != mFirstPullCallBackInterface) {
                mFirstPullCallBackInterface.action();
            }
            mScrollBack = ScrollBack.HEADER_NORMAL_TO_REFRESH;
            setSelection(0);
            startScroll(mRefreshHeader.getVisiableHeight(), mHeadHeight
                    - mRefreshHeader.getVisiableHeight());
        }
    }

    public void setFootLoadingText(String text) {
        if (mRefreshFooter != null) {
            mRefreshFooter.setFootLoadingText(text);
        }
    }

    public void setFootTextViewText(String text) {
        if (mRefreshFooter != null) {
            mRefreshFooter.setFootText(text);
        }
    }

    @Override
    public void setFooterRefreshEnable(boolean footerRefreshEnable) {
        super.setFooterRefreshEnable(footerRefreshEnable);
        if (!footerRefreshEnable) {
            // Disabling footer refresh also collapses the footer at once.
            mRefreshFooter.setVisiableHeight(0);
        }
    }

    @Override
    public void setFooterRefreshFinish() {
        // Allows the next load-more. A footer in the no-more state keeps that state.
        mLoadMoreFinish = true;
        if (mRefreshFooter.isStateRefresh() || mRefreshFooter.isStateNormal()) {
            mRefreshFooter.setStateNormal();

            if (mFooterVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
                // getCount includes header and footer rows, so this asks whether the footer row is
                // the last visible one. The footer animates away only if the list is also scrolled
                // past its top.
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (getFirstVisiblePosition() > 0) {
                        if (mRefreshFooter.getVisiableHeight() > 0) {
                            mScrollBack = ScrollBack.FOOTER_CALL_BACK;
                            startScroll(mRefreshFooter.getVisiableHeight(),
                                    -mRefreshFooter.getVisiableHeight());
                        }
                    }
                }
            } else if (mFooterVisibleType == FooterVisibleType.FORCE_SHOW) {
            } else if (mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
                mRefreshFooter.setVisiableHeight(0);
            }

        }
    }

    @Override
    public void setFooterRefreshNoMore(boolean enable) {
        if (enable) {
            // Same effect as showNoMore.
            mRefreshFooter.setStateNoMore();
        } else {
            mRefreshFooter.setStateNormal();
        }
    }

    public void setFooterVisibleType(FooterVisibleType footerVisibleType) {
        mFooterVisibleType = footerVisibleType;
        // The new policy is applied at once instead of waiting for the next touch.
        updateFooterState();
    }

    /**
     * Ignored unless the header is refreshing. The refreshing state stays shown for at least
     * getRefreshMinTime from the header's begin time: with a minimum of 800 and 300 elapsed,
     * hiding starts after 500; with 1000 elapsed it starts at once.
     */
    @Override
    public void setHeaderRefreshFinish(final boolean isSuccess) {
        // update header state.
        if (mRefreshHeader.isStateRefresh() && !mRefreshHeader.isStateNormal()) {
            long millis = System.currentTimeMillis()
                    - mRefreshHeader.getBeginMillis();
            final long delay = getRefreshMinTime() - millis > 0 ? getRefreshMinTime()
                    - millis
                    : 0; // ensure show one moment.
            if (delay > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(this);
                        refreshFinishToHidden(isSuccess);
                    }
                }, delay);
            } else {
                refreshFinishToHidden(isSuccess);
            }

        }
    }

    public void setHeaderShowTips(boolean mShowTips) {
        this.mShowTips = mShowTips;
        if (mRefreshHeader != null) {
            mRefreshHeader.setShowTips(mShowTips);
        }
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Sets the scroll listener used from outside (ListView, GridView).
     *
     * @param l listener to receive scroll events
     */
    public final void setOnMyScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    /**
     * Passing null stops scroll-state forwarding to the image loader listener.
     */
    public void setPauseOnScrollListener(
            PauseOnScrollListener pauseOnScrollListener) {
        this.mPauseOnScrollListener = pauseOnScrollListener;
    }

    @Override
    public void setShowFooterIgnoreAnyCase(boolean show) {
        // false returns to DEFAULT_NORMAL, not FORCE_HIDDEN.
        if (show) {
            setFooterVisibleType(FooterVisibleType.FORCE_SHOW);
        } else {
            setFooterVisibleType(FooterVisibleType.DEFAULT_NORMAL);
        }
    }

    /**
     * A one-shot callback, fired by computeScroll after the header shrinks to mHeadHeight.
     */
    public void setHead_MaxToNormal(QChatCallback back) {
        Head_MaxToNormal_back = back;
    }

    /**
     * Each move reports the undamped Y delta, positive for downward movement.
     */
    public interface OnActionListener {
        public void onActionMove(int moveYCoordinate);
    }

    public int getHeaderVisibleHeight() {
        // The header is null only when initView returned early in edit mode.
        if (mRefreshHeader != null) {
            return mRefreshHeader.getVisiableHeight();
        }
        return 0;
    }

    /** The pull state: 0 at rest, 5 while the header or the footer loads. */
    public int getRefreshState() {
        return mPullType == PullType.RESET ? 0 : 5;
    }

    public int getHeaderNormalHeight() {
        return mHeadHeight;
    }

    /**
     * Both tips getters return null when the header was never created.
     */
    public TextView getTipsContentTv() {
        if (mRefreshHeader == null)
            return null;
        return mRefreshHeader.getTipsContentTv();
    }
    public TextView getTipsStatusTv() {
        if (mRefreshHeader == null)
            return null;
        return mRefreshHeader.getTipsStatusTv();
    }


    /** The load-more footer. */
    public AbsFooter getFooter() {
        return mRefreshFooter;
    }

    /** The footer's text once there is nothing more to load. */
    public void setNoMoreText(String text) {
        mRefreshFooter.setFootText(text);
    }

    /** Whether the footer says there is nothing more to load. */
    public void showNoMore(boolean noMore) {
        if (noMore) {
            mRefreshFooter.setStateNoMore();
        } else {
            mRefreshFooter.setStateNormal();
        }
    }
}
