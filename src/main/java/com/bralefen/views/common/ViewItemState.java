package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixvavan.kuaiya.R;

/**
 * One pane that stands for a list's state: 0 shows nothing (the list has data), 1 loading,
 * 2 failed, 3 no data.
 */
public class ViewItemState extends FrameLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_NO_DATA = 3;

    private final ViewLoading loadingView;
    private final ViewError errorView;
    private final ViewEmpty emptyView;
    private int state = -1;

    public ViewItemState(Context context) {
        this(context, null);
    }

    public ViewItemState(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ViewLoading(context);
        errorView = new ViewError(context);
        emptyView = new ViewEmpty(context);
        addView(loadingView);
        addView(errorView);
        addView(emptyView);
        setViewState(STATE_NORMAL);
    }

    public void setViewState(int state) {
        this.state = state;
        setVisibility(state == STATE_NORMAL ? GONE : VISIBLE);
        loadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        errorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
        emptyView.setVisibility(state == STATE_NO_DATA ? VISIBLE : GONE);
    }

    public void setState(int state) {
        setViewState(state);
    }

    public int getViewState() {
        return state;
    }

    /** 1 picks the "no messages" picture, anything else the plain empty picture. */
    public void setNoDataImage(int type) {
        emptyView.setEmptyImage(type == 1 ? R.drawable.beans_state_no_message : R.drawable.beans_state_empty);
    }

    public void setNoDataText(CharSequence text) {
        emptyView.setEmptyText(text);
    }
}
