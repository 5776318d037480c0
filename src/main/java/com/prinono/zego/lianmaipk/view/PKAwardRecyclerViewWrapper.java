package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.prinono.zego.lianmaipk.bean.PKAwardBean;

/**
 * The PK award list of PKAwardListDialog: pages of awards of one kind, with the empty text of
 * that kind; pull-to-refresh is off (the dialog loads on open and on the error view's retry).
 */
public class PKAwardRecyclerViewWrapper extends RecyclerListViewWrapper<PKAwardBean, PKAwardBean> {

    private int awardType;

    public PKAwardRecyclerViewWrapper(Context context) {
        this(context, null);
    }

    public PKAwardRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAwardType(int awardType) {
        this.awardType = awardType;
    }

    /** Readies the list for the award kind set before. */
    public void initView() {
        emptyView.setEmptyText(awardType == 1 ? "No PK award points yet" : "No PK points yet");
        swipeLayout.setRefreshEnabled(false);
    }

    public void setup(RecyclerView.LayoutManager layoutManager, RefreshAdapter<PKAwardBean, PKAwardBean> adapter,
                      RefreshListener<PKAwardBean, PKAwardBean> loader, RecyclerView.ItemDecoration itemDecoration) {
        setupList(layoutManager, adapter, loader, itemDecoration);
    }

    /** The footer asks for the next page (or a retry after a failed one). */
    public void handleLoadingView(View v, AdapterLoadingView loadingView, boolean noMore, boolean isVisibleToUser) {
        onLoadMoreRequested(v, loadingView, noMore, isVisibleToUser);
    }
}
