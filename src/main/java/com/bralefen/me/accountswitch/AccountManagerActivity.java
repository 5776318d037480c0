/*
 * Screen for managing accounts bound to the current user: it loads the bound list from the server,
 * drops the current user's own entry and shows the rest through AccountManagerAdapter. Tapping an
 * entry's more button opens an AccountManagerDialog that toggles that account's notice flag or
 * asks to unbind it. Each change is sent as a request carrying the session token, updates the
 * adapter in place on success, and posts the changed BindAccountInfo on the event bus with type 2
 * for a notice toggle or 1 for a removal. Loading, error, empty and list states share the screen
 * and are switched by the show methods.
 */
package com.bralefen.me.accountswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.BindAccountData;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.me.dialog.AccountManagerDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AccountManagerActivity extends BaseActivity implements AccountManagerAdapter.OnAccountManagerMoreListener {


    AccountManagerAdapter adapter;
    private ViewEmpty emptyView;
    private ViewLoading loadingView;
    private BlackBGViewLoading blackLoadingView;
    /**
     * Created on the first more-button tap and reused for every row; toggleNotice's response also
     * writes its notice state.
     */
    AccountManagerDialog accountDialog;
    private ViewError errorView;
    private TextView tipText;


    public static void start(Activity context) {
        context.startActivity(new Intent(context, AccountManagerActivity.class));
    }

    /**
     * The black overlay covers the screen during an unbind; the null check makes this a no-op when
     * findViewById found no such view.
     */
    final void showBlackLoading() {
        if (blackLoadingView != null) {
            blackLoadingView.setVisibility(View.VISIBLE);
        }
    }

    final void hideBlackLoading() {
        if (blackLoadingView != null) {
            blackLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * These three show methods switch among the empty, error and loading views; none touches
     * tipText, which only showAccountList makes visible.
     */
    protected void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    protected void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    final void showAccountList() {
        tipText.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.qihoo.qchatkit.R.layout.ai);
        TopBarView title = (TopBarView) this.findViewById(R.id.dyr);
        title.titleView.setText(StringUtils.getString(R.string.dc));
        tipText = (TextView) findViewById(com.qihoo.qchatkit.R.id.tv_tip);
        errorView = (ViewError) findViewById(com.qihoo.qchatkit.R.id.error_view);
        loadingView = (ViewLoading) findViewById(com.qihoo.qchatkit.R.id.loading_view);
        emptyView = (ViewEmpty) findViewById(com.qihoo.qchatkit.R.id.empty_view);
        emptyView.setEmptyText(StringUtils.getString(R.string.bks));
        blackLoadingView = (BlackBGViewLoading) findViewById(R.id.d6p);
        // The refresh button reruns the whole load, starting again from the loading state.
        findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccounts();
            }
        });
        // Registers this activity as the adapter's OnAccountManagerMoreListener, whose onMoreClick
        // opens the dialog.
        adapter = new AccountManagerAdapter();
        RecyclerView recycler = (RecyclerView) findViewById(com.qihoo.qchatkit.R.id.rv);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        adapter.setMoreListener(this);
        loadAccounts();
    }

    /**
     * Fetches the bound list for the current token and shows loading until the response arrives;
     * each successful load replaces the adapter list with the new server list.
     */
    private void loadAccounts() {
        showLoading();
        ModelRequestListener<BindAccountData> listener = new ModelRequestListener<BindAccountData>() {
            @Override
            public void onAsyncResponse(BindAccountData response) {

            }

            @Override
            public void onResponse(BindAccountData response) {
                if (isFinishing()) {
                    showAccountList();
                    return;
                }
                if (response == null) {
                    return;
                }
                List<BindAccountInfo> bindAccounts = response.list;

                if (bindAccounts != null && bindAccounts.size() > 0) {
                    // Removes at most one entry whose uid equals the current user's, since this
                    // screen lists only other accounts; the break ends the loop right after the
                    // removal, so the for-each iterator is never advanced over a modified list.
                    // E.g. three entries including the current user leave two rows, while a single
                    // entry that is the current user leaves none and shows the empty view.
                    for (BindAccountInfo bindAccountInfo : bindAccounts) {
                        if (bindAccountInfo.uid.equals(UserUtilsLite.getUid())) {
                            bindAccounts.remove(bindAccountInfo);
                            break;
                        }
                    }
                    if (bindAccounts.size() > 0) {
                        adapter.setAccountList(bindAccounts);
                        showAccountList();
                    } else {
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            }

            // Failures switch to the error view, whose refresh button calls loadAccounts again.
            @Override
            public void onFailure(HttpError error, int errno, String msg, BindAccountData response) {
                if (isFinishing()) {
                    return;
                }
                showError();

            }
        };
        HttpRequest request = new ModelRequest<>(0, HttpConstant.Account.BIND_LIST, listener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    @Override
    public void onMoreClick(BindAccountInfo accountInfo, int index) {
        if (accountDialog == null) {
            accountDialog = new AccountManagerDialog(this);
        }
        accountDialog.setListener(new AccountManagerDialog.OnAccountManagerDialogListener() {
            @Override
            public void onCancelClick() {
                accountDialog.cancel();
            }

            @Override
            public void onNoticeClick() {
                accountDialog.dismiss();
                // is_notice 0 means notices are off, so the tap turns them on; the event is logged
                // from the value before toggleNotice flips it.
                if (accountInfo.is_notice == 0) {
                    EventAgentWrapper.onEvent(AccountManagerActivity.this, "my_news_open_click");
                } else if (accountInfo.is_notice == 1) {
                    EventAgentWrapper.onEvent(AccountManagerActivity.this, "my_news_close_click");
                }
                toggleNotice(index, accountInfo);
            }

            @Override
            public void onDeleteClick() {
                EventAgentWrapper.onEvent(AccountManagerActivity.this, "my_account_delete_click");
                showDeleteDialog(accountInfo, index);
                accountDialog.dismiss();
            }
        });
        accountDialog.setNoticeState(accountInfo.is_notice);
        accountDialog.show();
    }

    private void toggleNotice(final int index, final BindAccountInfo info) {
        ModelRequestListener<BindAccountData> listener = new ModelRequestListener<BindAccountData>() {
            @Override
            public void onAsyncResponse(BindAccountData response) {

            }

            @Override
            public void onResponse(BindAccountData response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                // On success the dialog takes the notice state now stored at index in the adapter
                // list and that row is refreshed with payload 0; the size check skips all of this
                // if the list has shrunk below index.
                List<BindAccountInfo> bindAccounts = adapter.getAccountList();
                if (bindAccounts != null && bindAccounts.size() > index) {
                    accountDialog.setNoticeState(bindAccounts.get(index).is_notice);
                    adapter.notifyItemChanged(index, 0);
                    // Type 2 marks the posted object as a notice change; the unbind path posts its
                    // object with type 1.
                    info.type = 2;
                    EventBusManager.getInstance().getBus().post(info);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BindAccountData response) {
                // Restored before the finishing check so the object holds the old value even when
                // the screen has closed.
                info.is_notice ^= 1;
                if (isFinishing()) {
                    return;
                }
                ToastUtils.show(AccountManagerActivity.this, msg);
            }
        };
        // Flips is_notice between 0 and 1 locally before sending, so the request carries the new
        // value. A failed request flips it back.
        info.is_notice ^= 1;
        HttpRequest request = new ModelRequest<>(0, HttpConstant.Account.SET_NOTICE, listener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("uid", info.user_info.uid);
        request.addGetParameter("is_notice", String.valueOf(info.is_notice));
        HttpClient.addRequest(request);
    }

    private void showDeleteDialog(final BindAccountInfo accountInfo, final int position) {
        // The unbind request always sends this uid, while the confirmation text shows display_uid
        // when set and uid otherwise.
        String uid = accountInfo.user_info.uid;
        final CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(R.string.ro, TextUtils.isEmpty(accountInfo.user_info.display_uid) ? uid : accountInfo.user_info.display_uid));
        dialog.confirmButton.setTextColor(getResources().getColor(R.color.yg));
        dialog.cancelButton.setTextColor(getResources().getColor(R.color.yg));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onCLickOk() {
                // The overlay stays up until the unbind response arrives; a null response or a
                // failure hides it without changing the list.
                dialog.dismiss();
                showBlackLoading();

                ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (response == null) {
                            hideBlackLoading();
                            return;
                        }
                        // Removes the row only if position is still in range, then notifies a
                        // changed range from position so later rows rebind with their shifted
                        // positions; e.g. deleting position 1 of four leaves three rows and
                        // rebinds from position 1.
                        if (adapter.getAccountList() != null) {
                            int size = adapter.getAccountList().size();
                            if (size > position) {
                                adapter.getAccountList().remove(position);
                                adapter.notifyItemRemoved(position);
                                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                            }
                        }
                        accountInfo.type = 1;
                        EventBusManager.getInstance().getBus().post(accountInfo);
                        // Chooses the list or empty view from what remains after the removal.
                        if (adapter.getAccountList().size() > 0) {
                            showAccountList();
                        } else {
                            showEmpty();
                        }
                        hideBlackLoading();
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                        if (isFinishing()) {
                            return;
                        }
                        hideBlackLoading();
                        ToastUtils.show(AccountManagerActivity.this, msg);
                    }
                };
                HttpRequest request = new ModelRequest<>(0, HttpConstant.Account.UNBIND, listener);
                request.addGetParameter("token", UserUtilsLite.getToken());
                request.addGetParameter("uid", uid);
                HttpClient.addRequest(request);
            }

            @Override
            public void onClickCancel() {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
