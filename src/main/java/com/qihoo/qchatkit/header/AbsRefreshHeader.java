/*
 * Implements a pull-to-refresh header as an abstract LinearLayout that keeps a five-state machine
 * and the header's normal and visible heights. setState compares the stored state with the
 * requested one and calls one of the transition actions declared in RefreshHeaderInterface, which
 * subclasses implement to swap images, animations and texts. All setStateX shortcuts funnel into
 * setState. Subclasses also supply height handling through setVisiableHeight and
 * updateHeaderHeight, both of which read the normal height that callers set with
 * setHeaderNormalHeight.
 */
package com.qihoo.qchatkit.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Description: 下拉刷新头部基类
 */

public abstract class AbsRefreshHeader extends LinearLayout implements RefreshHeaderInterface {

    protected final int ROTATE_ANIM_DURATION = 300;

    /** 下拉刷新头部状态：正常状态、拉动头部高度超过头部正常高度状态、刷新状态、刷新成功状态、刷新失败状态 */
    protected enum State {NORMAL, READY, REFRESH, SUCCESS, FAILED}

    /** 上次刷新状态 */
    protected State mLastState = State.NORMAL;

    /** 刷新头部正常状态的高度 */
    private int mNormalHeight = 0;

    /** 刷新头部的可见高度 */
    protected int height = -1;

    /**
     * Wall-clock time of the latest entry into REFRESH from NORMAL or READY; it stays 0 until the
     * first refresh.
     */
    protected long beginMillis = 0;

    public AbsRefreshHeader(Context context) {
        super(context);
    }

    public AbsRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract TextView getTipsContentTv();

    public abstract TextView getTipsStatusTv();

    public abstract void setShowTips(boolean isShow);

    public abstract void setVisiableHeight(int height);

    public abstract void updateHeaderHeight(int offset);

    public long getBeginMillis() {
        return beginMillis;
    }

    /**
     * 获取刷新头部头部正常状态的高度
     * @return
     */
    public int getHeaderNormalHeight() {
        return mNormalHeight;
    }

    public State getStatus() {
        return mLastState;
    }

    /**
     * 获取刷新头部的可见高度
     * @return
     */
    public int getVisiableHeight() {
        return height;
    }

    public boolean isStateFailed() {
        return mLastState == State.FAILED;
    }

    /**
     * SUCCESS and FAILED both count as finished; the subclasses' updateHeaderHeight ignores every
     * drag while this is true.
     */
    public boolean isStateFinish() {
        return mLastState == State.FAILED || mLastState == State.SUCCESS;
    }

    public boolean isStateNormal() {
        return mLastState == State.NORMAL;
    }

    public boolean isStateReady() {
        return mLastState == State.READY;
    }

    public boolean isStateRefresh() {
        return mLastState == State.REFRESH;
    }

    public boolean isStateSuccess() {
        return mLastState == State.SUCCESS;
    }

    /**
     * 设置刷新头部头部正常状态的高度
     * @param height
     */
    public void setHeaderNormalHeight(int height) {
        mNormalHeight = height;
    }

    /**
     * 设置刷新头部状态
     * @param state
     */
    public void setState(State state) {
        // Requesting the current state returns before any action, so animations and texts are not
        // restarted.
        if (mLastState == state) {
            return;
        }
        // Only nine old/new pairs run an action; any other pair, such as NORMAL to SUCCESS or
        // FAILED to REFRESH, falls through and simply overwrites mLastState.
        if (isStateNormal()) {
            if (state == State.READY) {
                action_normal_to_ready();
            } else if (state == State.REFRESH) {
                // The time is stamped before the action runs, so an action that records its own
                // time replaces this value.
                beginMillis = System.currentTimeMillis();
                action_normal_to_refresh();
            }
        } else if (isStateReady()) {
            if (state == State.REFRESH) {
                beginMillis = System.currentTimeMillis();
                action_ready_to_refresh();
            } else if (state == State.NORMAL) {
                action_ready_to_normal();
            }
        } else if (isStateRefresh()) {
            if (state == State.SUCCESS) {
                action_refresh_to_success();
            } else if (state == State.FAILED) {
                action_refresh_to_failed();
            } else if (state == State.NORMAL) {
                action_refresh_to_normal();
            }
        } else if (isStateSuccess()) {
            if (state == State.NORMAL) {
                action_success_to_normal();
            }
        } else if (isStateFailed()) {
            if (state == State.NORMAL) {
                action_failed_to_normal();
            }
        }
        mLastState = state;
    }

    public void setStateFailed() {
        setState(State.FAILED);
    }

    public void setStateNormal() {
       setState(State.NORMAL);
    }

    public void setStateReady() {
        setState(State.READY);
    }

    public void setStateRefresh() {
        setState(State.REFRESH);
    }

    public void setStateSuccess() {
        setState(State.SUCCESS);
    }
}
