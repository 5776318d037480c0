/*
 * Builds a page listing the users currently linked in a room, loaded in one request without
 * paging. loadData always shows the loading panel and calls ProomNetUtils.requestLinkingList. It
 * then passes the linking list to the list view and picks the list, empty or error panel. A failed
 * response, or one without a linking list, marks the list's data as not loaded and shows the error
 * panel. Both the empty panel's button and the error panel's refresh button reload. Responses are
 * dropped unless a callback is set and reports it is not detached, though the loading flag is
 * cleared first.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerMXListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomEmptyView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewError;
import com.ixvavan.kuaiya.R;

public class PRoomManagerLinkRequestListDialogMaiXuItemView implements View.OnClickListener {
    private Activity activity;

    private String roomId;

    private View rootView;

    private PRoomManagerMXListView listView;
    private View loadingView;
    private ViewError errorView;
    private ProomEmptyView emptyView;

    /**
     * Set while the request is in flight so repeated taps on the reload buttons don't send
     * overlapping requests.
     */
    private boolean loading;
    private ProomDialogManagerCallBack callBack = null;
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener = null;

    public PRoomManagerLinkRequestListDialogMaiXuItemView(Activity activity) {
        this.activity = activity;

        initViews();
    }

    /**
     * Inflates the page without a parent; the only click wiring is the two reload buttons, both
     * handled by onClick.
     */
    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.af4, null);

        listView = (PRoomManagerMXListView) rootView.findViewById(R.id.f1g);
        loadingView = rootView.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        errorView = rootView.findViewById(com.qihoo.qchatkit.R.id.error_view);
        errorView.findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
        emptyView = rootView.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        emptyView.findViewById(R.id.ai5).setOnClickListener(this);
        ((ProomEmptyView) emptyView).setEmptyText("暂无人连麦");

        listView.setTitle(StringUtils.getString(R.string.bxt));
    }

    /**
     * Treats a missing callback as detached, so without setCallBack every response is ignored.
     */
    private boolean isCallBackDetached() {
        if (callBack == null) {
            return true;
        } else {
            return callBack.isDetached();
        }
    }

    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showErrorState() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Keeps the list visible under the loading panel while a reload runs.
     */
    private void showLoadingState() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showListState() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public View getView() {
        return rootView;
    }


    public PRoomManagerMXListView getListView() {
        return listView;
    }

    /**
     * Every call reloads the whole list; there is no offset or append path.
     */
    public void loadData() {
        if (loading) {
            return;
        }
        loading = true;

        showLoadingState();

        ModelRequestListener listener = new ModelRequestListener<LinkUserListData>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, LinkUserListData userListData) {
                // Any failure shows the error panel, even when rows were already shown.
                loading = false;
                showErrorState();
                listView.setDataLoaded(false);
            }

            @Override
            public void onResponse(LinkUserListData userListData) {
                // Cleared before the detached check so a dropped response does not block later
                // reloads.
                loading = false;
                if (isCallBackDetached()) {
                    return;
                }
                // A body without a linking list is handled like a failure.
                if (userListData != null && userListData.linking != null) {
                    // The item click listener is handed over on each load, so one set later
                    // applies from the next load on.
                    listView.setData(userListData.linking, itemClickListener);

                    if (listView.getItemCount() <= 0) {
                        showEmptyState();
                    } else {
                        showListState();
                    }
                } else {
                    listView.setDataLoaded(false);
                    showErrorState();
                }

            }

            @Override
            public void onAsyncResponse(LinkUserListData linkUserListData) {

            }
        };

        // Sends whatever roomId setRoomId stored, null if it was never called.
        ProomNetUtils.requestLinkingList(roomId, listener);
    }

    public PRoomManagerLinkRequestListDialogMaiXuItemView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    /**
     * Takes the listener type of the application list view and passes it to this list on the next
     * load.
     */
    public PRoomManagerLinkRequestListDialogMaiXuItemView setOnItemClickListener(PRoomManagerLXSQListView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public PRoomManagerLinkRequestListDialogMaiXuItemView setCallBack(ProomDialogManagerCallBack value) {
        callBack = value;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ai5:
                loadData();
                break;
            case com.qihoo.qchatkit.R.id.refresh_btn:
                loadData();
                break;
        }
    }
}
