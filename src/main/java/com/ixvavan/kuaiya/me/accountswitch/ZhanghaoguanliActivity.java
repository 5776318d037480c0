/*
 * Shows the accounts bound to the signed-in user and lets the user unbind one or switch its
 * notifications on or off. loadAccounts requests the bound list using the user's token, drops the
 * entry whose uid matches the current user, and fills the adapter. Tapping a row's more action
 * calls back into showAccountManagerDialog, which leads either to an unbind request through a
 * confirm dialog or to a notice toggle. Both actions edit the adapter's shared list, post the
 * changed BindAccountInfo on the event bus with type 1 for unbind or 2 for notice, and pick among
 * the content, empty, error and loading views.
 */
package com.ixvavan.kuaiya.me.accountswitch;

import com.bralefen.me.accountswitch.AccountManagerAdapter;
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

public class ZhanghaoguanliActivity extends BaseActivity implements AccountManagerAdapter.OnAccountManagerMoreListener {

	/**
	 * Created on first use in showAccountManagerDialog and then reused; toggleNotice's response
	 * also updates its notice state.
	 */
	AccountManagerDialog accountManagerDialog;
	AccountManagerAdapter adapter;
	private TextView hintText;
	private ViewError errorView;
	private ViewLoading loadingView;
	private ViewEmpty emptyView;
	private BlackBGViewLoading blackBgLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ag);
		TopBarView topBarView = findViewById(R.id.d5g);
		topBarView.titleView.setText(StringUtils.getString(R.string.dc));
		hintText = findViewById(R.id.dgy);
		errorView = findViewById(R.id.aav);
		loadingView = findViewById(R.id.bjl);
		emptyView = findViewById(R.id.aac);
		emptyView.setEmptyText(StringUtils.getString(R.string.bcw));
		blackBgLoadingView = findViewById(R.id.chq);
		// The view with id cdu reloads the whole list, switching back to the loading view first.
		findViewById(R.id.cdu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadAccounts();
			}
		});
		adapter = new AccountManagerAdapter();
		RecyclerView recyclerView = findViewById(R.id.ck2);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		// The adapter calls this activity's showAccountManagerDialog with the row's info and
		// position.
		adapter.setOnAccountManagerMoreListener(this);
		loadAccounts();
	}

	private void loadAccounts() {
		showLoading();
		ModelRequestListener<BindAccountData> listener = new ModelRequestListener<BindAccountData>() {

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, BindAccountData response) {
				// Callbacks arrive after the request finishes, so each one checks isFinishing
				// before touching views.
				if (isFinishing()) return;
				showError();
			}

			@Override
			public void onResponse(BindAccountData response) {
				if (isFinishing()) {
					showContent();
					return;
				}
				// A null response returns without changing the views, so the loading view stays
				// visible.
				if (response == null) {
					return;
				}
				List<BindAccountInfo> datas = response.list;
				if (datas != null && datas.size() > 0) {
					// the currently logged-in account is not listed
					for (BindAccountInfo info : datas) {
						if (info.uid.equals(UserUtilsLite.getUid())) {
							datas.remove(info);
							// Breaking right after the removal stops the for-each loop before its
							// iterator would throw ConcurrentModificationException on the changed
							// list.
							break;
						}
					}
					if (datas.size() > 0) {
						adapter.setData(datas);
						showContent();
					}else {
						showEmpty();
					}
				}else {
					showEmpty();
				}
				
			}

			@Override
			public void onAsyncResponse(BindAccountData response) {
				
			}
		};
		// Queued on HttpClient; the listener above receives the parsed BindAccountData or the
		// error.
		ModelRequest<BindAccountData> request = new ModelRequest<BindAccountData>(0, HttpConstant.Account.BIND_ACCOUNT_LIST, listener);
		request.addGetParameter("token", UserUtilsLite.getToken());
		HttpClient.addRequest(request);
	}

	public void showLoading() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	public static void start(Activity activity) {
		Intent mIntent = new Intent(activity, ZhanghaoguanliActivity.class);
		activity.startActivity(mIntent);
	}

	/**
	 * Unlike the other state helpers, this one also shows hintText, which none of them hide again.
	 */
	final void showContent() {
		hintText.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示解绑的确认dialog
	 * 
	 * @param info
	 * @param position
	 */
	private void showDeleteConfirmDialog(final BindAccountInfo info, final int position) {

		final String uid = info.user_info.uid;
		final CustomDialogNew cdn = new CustomDialogNew(ZhanghaoguanliActivity.this);
		// TextUtils.isEmpty treats null and "" alike, so the dialog falls back to the raw uid when
		// display_uid is missing.
		cdn.setContent(StringUtils.getString(R.string.p0, TextUtils.isEmpty(info.user_info.display_uid) ? uid : info.user_info.display_uid));
		cdn.confirmButton.setTextColor(getResources().getColor(R.color.q1));
		cdn.cancelButton.setTextColor(getResources().getColor(R.color.q1));
		cdn.setDismissListener(new CustomDialogNew.DismissListener() {

			@Override
			public void onClickCancel() {
				// Cancel only closes the dialog; no request is sent.
				cdn.cancel();
			}

			@Override
			public void onCLickOk() {
				// The dialog closes first, and the full-screen loading view covers the list until
				// a callback hides it.
				cdn.dismiss();
				showBlackBgLoading();
				ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

					@Override
					public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
						if (isFinishing())
							return;
						hideBlackBgLoading();
						ToastUtils.showToast(ZhanghaoguanliActivity.this, errmsg);
					}

					@Override
					public void onResponse(BaseBean response) {
						if (isFinishing())
							return;
						if (response == null) {
							hideBlackBgLoading();
							return;
						}
						// The position was captured when the menu opened, so the row is removed
						// only if that index still exists in the list.
						if (adapter.getData() != null) {
							int sizeItem = adapter.getData().size();
							if (sizeItem > position) {
								adapter.getData().remove(position);
								adapter.notifyItemRemoved(position);
								// Rows after the removed one are rebound so they see their new
								// positions; with 3 rows and position 1, the old row 2 is rebound
								// as row 1.
								adapter.notifyItemRangeChanged(position, adapter.getItemCount());// 更新数据
							}
						}
						// Type 1 tags the posted info as an unbind.
						info.type = 1;
						EventBusManager.getInstance().getEventBus().post(info);
						// The view chosen depends on what is left, so removing the last row shows
						// the empty view.
						if (adapter.getData().size() > 0) {
							showContent();
						} else {
							showEmpty();
						}
						hideBlackBgLoading();

					}

					@Override
					public void onAsyncResponse(BaseBean response) {
					}
				};
				ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(0, HttpConstant.Account.UNBIND_ACCOUNT, listener);
				request.addGetParameter("token", UserUtilsLite.getToken());
				// The uid sent here comes from info.user_info, while loadAccounts filters the
				// current user by info.uid.
				request.addGetParameter("uid", uid);
				HttpClient.addRequest(request);

			}

			@Override
			public void Trigger(Object o) {
			}

		});
		cdn.show();
	}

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
	
	final void showBlackBgLoading() {
		if (blackBgLoadingView != null) blackBgLoadingView.setVisibility(View.VISIBLE);
	}

	final void hideBlackBgLoading() {
		if (blackBgLoadingView != null) blackBgLoadingView.setVisibility(View.GONE);
	}
	
	@Override
	public void showAccountManagerDialog(final BindAccountInfo info, final int position) {
		// A new listener is set on every call, so the reused dialog's buttons act on the info and
		// position of the row just tapped.
		if (accountManagerDialog == null) {
			accountManagerDialog = new AccountManagerDialog(ZhanghaoguanliActivity.this);
		}
		accountManagerDialog.setOnAccountManagerDialogListener(new AccountManagerDialog.OnAccountManagerDialogListener() {

			@Override
			public void onCancelClick() {
				accountManagerDialog.cancel();
			}

			@Override
			public void onDeleteClick() {
				EventAgentWrapper.onEvent(ZhanghaoguanliActivity.this, "my_account_delete_click");
				// The confirm dialog opens before the menu dialog is dismissed.
				showDeleteConfirmDialog(info, position);
				accountManagerDialog.dismiss();
			}

			@Override
			public void onNoticeClick() {
				accountManagerDialog.dismiss();
				// The flag is read before toggleNotice flips it, so 0 logs the open event and 1
				// logs the close event.
				switch (info.is_notice) {
				case 0:
					EventAgentWrapper.onEvent(ZhanghaoguanliActivity.this, "my_news_open_click");
					break;
				case 1:
					EventAgentWrapper.onEvent(ZhanghaoguanliActivity.this, "my_news_close_click");
					break;
				}
				toggleNotice(position, info);
			}
		});
		// Syncs the dialog's notice control with the row's current flag before it is shown.
		accountManagerDialog.setNoticeState(info.is_notice);
		accountManagerDialog.show();
	}
	
	private void toggleNotice(final int position, final BindAccountInfo info) {

		ModelRequestListener<BindAccountData> listener = new ModelRequestListener<BindAccountData>() {

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, BindAccountData response) {
				// the request did not go through, so the local flip is undone
				info.is_notice ^= 1;
				if (isFinishing()) return;
				ToastUtils.showToast(ZhanghaoguanliActivity.this, errmsg);
			}

			@Override
			public void onResponse(BindAccountData response) {
				if (isFinishing()) return;
				if (response == null) return;
				List<BindAccountInfo> datas = adapter.getData();
				if (datas == null) return;
				if (datas.size() > position) {
					// Takes the flag from the row at position, not from info; when info is that
					// row's object, it already holds the flipped value.
					accountManagerDialog.setNoticeState(datas.get(position).is_notice);
					// Payload 0 asks for a partial rebind of just this row.
					adapter.notifyItemChanged(position, 0);
					// Type 2 tags the posted info as a notice change.
					info.type = 2;
					EventBusManager.getInstance().getEventBus().post(info);
				}
			}

			@Override
			public void onAsyncResponse(BindAccountData response) {
				
			}
		};
		// the flag is flipped locally before the request is sent
		info.is_notice ^= 1;
		ModelRequest<BindAccountData> request = new ModelRequest<BindAccountData>(0, HttpConstant.Account.SET_NOTICE, listener);
		request.addGetParameter("token", UserUtilsLite.getToken());
		request.addGetParameter("uid", info.user_info.uid);
		request.addGetParameter("is_notice", String.valueOf(info.is_notice));
		HttpClient.addRequest(request);
	
	}
}
