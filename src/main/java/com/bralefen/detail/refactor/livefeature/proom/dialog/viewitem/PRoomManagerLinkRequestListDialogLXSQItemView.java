/*
 * Builds and drives a page that lists link applications for a room, loads them from the server in
 * pages, and offers an edit mode for removing entries. loadData fetches a page through
 * ProomNetUtils.requestApplyList. It either replaces the list from offset "0" or appends from the
 * list's own offset when scrolling reaches the bottom, then picks one of the loading, list, empty
 * or error panels. The clear button toggles edit mode, which shows the select-all and remove
 * buttons; remove joins the checked ids with commas and posts them to the delete endpoint.
 * loadData sends whatever roomId setRoomId stored, null if it was never called. Load and remove
 * responses are ignored unless a callback is set and reports it is not detached.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomEmptyView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.ixvavan.kuaiya.R;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PRoomManagerLinkRequestListDialogLXSQItemView implements View.OnClickListener {
    private Activity activity;

    private String roomId;

    private View rootView;

    private PRoomManagerLXSQListView listView;
    private View loadingView;
    private ViewError errorView;
    private ProomEmptyView emptyView;

    private TextView clearButton;
    private TextView checkButton;
    private TextView disconnectButton;

    /**
     * Set while a page request is in flight; loadData returns at once while it is true, so
     * repeated scroll events don't stack requests. Both response paths clear it.
     */
    private boolean loading;
    private ProomDialogManagerCallBack callBack = null;
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener = null;

    /**
     * Tracks whether edit mode is on. The clear button toggles it, and it is passed to setEditMode
     * and updateButtons.
     */
    private boolean allSelected = false;
    /**
     * Whether every row is checked. It drives the check icon and is forced back to false whenever
     * edit mode ends.
     */
    private boolean selectAll = false;

    public PRoomManagerLinkRequestListDialogLXSQItemView(Activity activity) {
        this.activity = activity;

        initViews();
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
     * Keeps the list visible under the loading panel, so rows already shown stay in place during a
     * refresh.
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

    /**
     * Reports the mode to the callback first, then swaps the toolbar. Leaving edit mode also
     * clears selectAll and the check icon and disables the remove button, so the next edit session
     * starts with nothing marked as checked in the toolbar.
     */
    private void updateButtons(boolean isSelection) {
        if (callBack != null) {
            callBack.onModeChanged(isSelection);
        }
        if (isSelection) {
            disconnectButton.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
            clearButton.setText("取消");
            clearButton.setSelected(true);
        } else {
            selectAll = false;
            updateCheckIcon(selectAll);
            disconnectButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            disconnectButton.setEnabled(false);
            clearButton.setText("清空连线");
            clearButton.setSelected(false);
        }
    }

    /**
     * Sets the check button's left drawable: c93 when all rows are checked, c92 otherwise.
     */
    private void updateCheckIcon(boolean selectAll) {
        if (selectAll) {
            checkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c93,0,0,0);
        } else {
            checkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c92,0,0,0);
        }
    }

    /**
     * Called by the list when checks change. With at least one selectable row it mirrors the
     * all-checked state into selectAll and the icon, and enables remove only if some id is
     * checked. For example, with 3 selectable rows and none checked, remove stays disabled, and
     * checking one enables it. With no selectable rows it disables the clear button and forces
     * edit mode off.
     */
    private PRoomManagerLXSQListView.SelectedListener selectedListener = new PRoomManagerLXSQListView.SelectedListener() {
        @Override
        public void onSelectedChanged(boolean allSelected) {
            if (listView.getSelectableCount() > 0) {
                clearButton.setEnabled(true);
                selectAll = allSelected;
                updateCheckIcon(allSelected);
                if (listView.getSelectedIds().size() > 0) {
                    disconnectButton.setEnabled(true);
                } else {
                    disconnectButton.setEnabled(false);
                }
            } else {
                clearButton.setEnabled(false);
                checkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c92,0,0,0);
                // Ends edit mode through the same field the clear button toggles, so the next tap
                // on clear enters edit mode again.
                PRoomManagerLinkRequestListDialogLXSQItemView.this.allSelected = false;
                updateButtons(PRoomManagerLinkRequestListDialogLXSQItemView.this.allSelected);
                if (listView != null) {
                    listView.setEditMode(false);
                }
            }
        }
    };

    /**
     * Posts a comma-separated id string as linkids; an empty or null string sends nothing. On
     * success the list drops the removed rows and the callback is told; on failure the server's
     * message is shown as a toast.
     */
    private void requestRemoveLinks(String linkUserIds) {
        if (TextUtils.isEmpty(linkUserIds)) {
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Skips the UI update when no callback is set or the host reports it is detached.
                if (isCallBackDetached()) {
                    return;
                }
                listView.onLinksRemoved();
                if (callBack != null) {
                    callBack.onLinkRemoved();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
                ToastUtils.showToast(AppEnvLite.getContext(), errmsg);
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Proom.DELETE_LINKS, listener);
        request.addPostParameter("linkids", linkUserIds);
        HttpClient.addRequest(request);
    }

    /**
     * Inflates the page without a parent and routes every button click to onClick, which tells
     * them apart by view id.
     */
    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.af3, null);

        listView = (PRoomManagerLXSQListView) rootView.findViewById(R.id.f1g);
        loadingView = rootView.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        errorView = rootView.findViewById(com.qihoo.qchatkit.R.id.error_view);
        errorView.findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
        emptyView = rootView.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        emptyView.findViewById(R.id.ai5).setOnClickListener(this);
        ((ProomEmptyView)emptyView).setEmptyText("暂无人申请连麦");

        clearButton = rootView.findViewById(R.id.brt);
        clearButton.setOnClickListener(this);

        checkButton = rootView.findViewById(R.id.cw8);
        checkButton.setOnClickListener(this);

        disconnectButton = rootView.findViewById(R.id.cwe);
        disconnectButton.setOnClickListener(this);

        listView.setTitle(StringUtils.getString(R.string.bxr));

        // On any scroll-state change, loads the next page (refresh false, which appends) only when
        // more pages remain and the list cannot scroll further down.
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!listView.hasMore()) {
                    return;
                }
                if (!recyclerView.canScrollVertically(1)) {
                    loadData(false);
                }

            }
        });
        listView.setSelectedListener(selectedListener);
        // A per-row delete sends that single id through the same request as the bulk remove.
        listView.setOnItemDeleteClickListener(new PRoomManagerLXSQListView.OnItemDeleteClickListener() {
            @Override
            public void onDeleteClick(String linkid) {
                requestRemoveLinks(linkid);

            }
        });
    }

    /**
     * Treats a missing callback as detached, so without setCallBack every load and remove response
     * is dropped.
     */
    private boolean isCallBackDetached() {
        if (callBack == null) {
            return true;
        } else {
            return callBack.isDetached();
        }
    }

    public PRoomManagerLinkRequestListDialogLXSQItemView setCallBack(ProomDialogManagerCallBack value) {
        callBack = value;
        return this;
    }

    @Override
    public void onClick(View v) {
        // ai5 (the empty panel's button) and refresh_btn both reload from offset "0".
        switch (v.getId()) {
            case R.id.ai5:
                loadData(true);
                break;
            case R.id.brt:
                // Toggles edit mode on the list and in the toolbar together so the two stay in
                // step.
                allSelected = !allSelected;
                listView.setEditMode(allSelected);
                updateButtons(allSelected);
                break;
            case R.id.cw8:
                 selectAll = !selectAll;
                 listView.setAllChecked(selectAll);
                updateCheckIcon(selectAll);
                break;
            case R.id.cwe:

                // Joins ids with commas and no trailing comma, so {"a","b"} gives "a,b" in the
                // set's iteration order; an empty set gives "", which requestRemoveLinks ignores.
                Set<String> selectSet = listView.getSelectedIds();
                StringBuffer buffer = new StringBuffer();
                for (Iterator iterator = selectSet.iterator(); iterator.hasNext();) {
                    String value = (String) iterator.next();
                    buffer.append(value);
                    if (iterator.hasNext()) {
                        buffer.append(",");
                    }
                }
                requestRemoveLinks(buffer.toString());
                break;
            case com.qihoo.qchatkit.R.id.refresh_btn:
                loadData(true);
                break;
        }
    }

    public View getView() {
        return rootView;
    }


    public PRoomManagerLXSQListView getListView() {
        return listView;
    }

    /**
     * With refresh true it shows the loading panel and requests offset "0", then replaces the
     * data. With false it appends from listView.getOffset() without showing the loading panel.
     */
    public void loadData(boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        if (refresh) {
            showLoadingState();
        }

        ModelRequestListener listener = new ModelRequestListener<LinkUserListData>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, LinkUserListData userListData) {
                loading = false;
                // Shows the error panel only when a refresh fails with no rows shown. Otherwise it
                // keeps the rows already there, or the empty panel if there are none. For example,
                // a failed next-page load with 20 rows leaves the list visible.
                if (refresh && listView.getItemCount() <= 0) {
                    showErrorState();
                } else {
                    if (listView.getItemCount() <= 0) {
                        showEmptyState();
                    } else {
                        showListState();
                    }
                }

            }

            @Override
            public void onResponse(LinkUserListData userListData) {
                loading = false;
                // loading is cleared before this check, so a dropped response still lets later
                // loads run.
                if (isCallBackDetached()) {
                    return;
                }
                if (userListData != null) {
                    LinkUserListData.LinkUserListBean userListBean = null;
                    int total = 0;
                    // When applies is missing, total stays 0 and a refresh passes a null bean to
                    // setData.
                    if (userListData.applies != null) {
                        userListBean = userListData.applies;
                        total = userListData.applies.total;
                    }

                    if (callBack != null) {
                        callBack.onListLoaded();
                    }


                    // The title shows the server's total, 0 when applies is missing.
                    String title = StringUtils.getString(R.string.bxn,total);
                    if (refresh) {
                        // itemClickListener is handed to the list only here, so a listener set
                        // later takes effect on the next refresh.
                        listView.setData(title, userListBean, itemClickListener);
                    } else {
                        listView.appendData(userListData.applies);
                    }

                    if (listView.getItemCount() <= 0) {
                        showEmptyState();
                    } else {
                        showListState();
                    }
                } else {
                    // A null body is treated like a failure: error panel only for a refresh with
                    // no rows.
                    if (refresh && listView.getItemCount() <= 0) {
                        showErrorState();
                    } else {
                        if (listView.getItemCount() <= 0) {
                            showEmptyState();
                        } else {
                            showListState();
                        }
                    }
                }
            }

            @Override
            public void onAsyncResponse(LinkUserListData linkUserListData) {

            }
        };

        // a refresh starts again from offset "0"
        ProomNetUtils.requestApplyList(roomId, refresh ? "0" : listView.getOffset(), "", listener);
    }

    /**
     * Leaves edit mode and clears the list's checks; updateButtons(false) also resets the
     * select-all icon and notifies the callback.
     */
    public void reset() {
        allSelected = false;
        if (listView != null) {
            listView.resetSelection();
        }
        updateButtons(allSelected);
    }

    /**
     * Fluent setter; the stored id is used by the next loadData call.
     */
    public PRoomManagerLinkRequestListDialogLXSQItemView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public PRoomManagerLinkRequestListDialogLXSQItemView setOnItemClickListener(PRoomManagerLXSQListView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }
}
