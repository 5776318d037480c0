/*
 * Shows the accounts bound to the current login and lets the user switch to one, add one through
 * the login screen, or open account management. onCreate picks a full-screen page layout or a
 * dialog layout from the "dialog" intent extra. It then loads the bound-account list with the
 * current token and hands it to the adapter, which calls back into onSwitchAccount and
 * onAddAccount. A successful switch rewrites the stored user state on a background job and
 * notifies many managers. After a fixed delay it rebinds the rows and clears the switching flag,
 * which blocks overlapping switches. In dialog mode the screen closes itself after a switch, a
 * finished live, or a type 2 switch event.
 */
package com.ixvavan.kuaiya.me.accountswitch;

import com.bralefen.me.accountswitch.MessageMaxIdCacheManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.me.accountswitch.AccountAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.event.SwitchAccountEvent;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.embroidered.FreeTimeManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finish.LiveFinishManager;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.main.startup.MainStartUp;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.TreasureBoxManager;
import com.bralefen.me.bean.BindAccountData;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.user.LoginAndRegisterActivity;
import com.lidroid.xutils.BaseBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Serves as the adapter's switch and add listener and as a LiveFinishManager observer. The
 * observer is added only in dialog mode but removed in onDestroy in both modes.
 */
public class ZhanghaoqiehuanActivity extends BaseActivity  implements AccountAdapter.OnSwitchAccountListener,LiveFinishManager.LiveFinishObserver{

    private BlackBGViewLoading blackBgLoadingView;
    private AccountAdapter accountAdapter;
    /**
     * Set when a switch request starts. It is cleared on failure, on a null response body, or 2000
     * ms after success. While it is true, further onSwitchAccount calls return at once.
     */
    private boolean switching = false;
    /**
     * Close animation resources are read from the theme in onCreate only in page mode. In dialog
     * mode they stay 0 and finish does not use them.
     */
    private int closeEnterAnim;
    private int closeExitAnim;
    private ViewLoading loadingView;
    private ViewError errorView;
    private TopBarView topBar;
    /**
     * Read from the "dialog" intent extra. startDialog sets it explicitly, while start leaves it
     * at the default false.
     */
    private boolean isDialogMode = false;

    private void showBlackLoading() {
        if (blackBgLoadingView != null) {
            blackBgLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideBlackLoading() {
        if (blackBgLoadingView != null) {
            blackBgLoadingView.setVisibility(View.GONE);
        }
    }

    private void hideError() {
        if (errorView != null) {
            if (errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reached from the job's onComplete once the new user's data is stored. For 2000 ms the
     * overlay stays up and switching stays true, so taps on other accounts are ignored. After
     * that, every row is rebound with payload 0, the success toast shows and the overlay is
     * hidden.
     */
    private void onSwitchFinished() {

        // 延迟2s完成切换
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                accountAdapter.notifyItemRangeChanged(0, accountAdapter.getItemCount(), 0);

                ToastUtils.showToast(ZhanghaoqiehuanActivity.this, StringUtils.getString(R.string.c5j));

                hideBlackLoading();
                switching = false;

                // A dialog closes itself once the switch is shown as done, while the page stays
                // open.
                if (isDialogMode) {
                    onBackPressed();
                }
            }
        }, 2000);

    }

    private void showError() {
        if (errorView != null) {
            if (errorView.getVisibility() == View.GONE) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 服务器未返回账号列表时，只显示当前用户
    private void showCurrentUserOnly() {
        List<BindAccountInfo> accounts = new ArrayList<>();
        BindAccountInfo info = new BindAccountInfo();
        // The single row comes from the locally stored current user with is_notice set to 1. This
        // keeps the list from being empty after a response with no accounts.
        info.is_notice = 1;
        info.user_info = UserUtils.getCurrentUser();
        accounts.add(info);
        accountAdapter.setData(accounts);
    }

    /**
     * The theme's close animation is applied only in page mode; in dialog mode no transition is
     * overridden.
     */
    @Override
    public void finish() {
        super.finish();
        if (!isDialogMode) {
            overridePendingTransition(closeEnterAnim, closeExitAnim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from onAddAccount and code 2 from the re-login dialog; both open
        // LoginAndRegisterActivity.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // After an account is added, a dialog simply closes. The page instead reloads
                    // the list with no toast and no auto close.
                    if (isDialogMode) {
                        finish();
                        return;
                    }
                    loadAccounts(false, true);
                } else if (resultCode == RESULT_CANCELED) {
                    if (data != null && data.hasExtra("errorMsg")) {
                        ToastUtils.showToast(ZhanghaoqiehuanActivity.this, data.getStringExtra("errorMsg"));
                    }
                }
            }
            break;

            case 2: { // 从LoginAndRegisterActivity返回的结果
                if (resultCode == RESULT_CANCELED) {
                    if (data != null && data.hasExtra("errorno")) {
                        int code = data.getIntExtra("errorno", 0);
                        // Error number 1708 is shown in a confirm dialog with a single button, and
                        // any other number as a toast. A cancel with no errorno extra shows
                        // nothing.
                        if (code == 1708) {
                            if (data.hasExtra("errorMsg")) {
                                String msg = data.getStringExtra("errorMsg");
                                CustomDialogConfirm customDialogConfirm = new CustomDialogConfirm(this);
                                customDialogConfirm.setContent(msg);
                                customDialogConfirm.setButtonText(StringUtils.getString(R.string.nz));
                                customDialogConfirm.show();
                            }
                        } else {
                            if (data.hasExtra("errorMsg")) {
                                ToastUtils.showToast(ZhanghaoqiehuanActivity.this, data.getStringExtra("errorMsg"));
                            }
                        }
                    }
                } else if (resultCode == RESULT_OK) {
                    // A successful re-login reloads the list and shows the success toast. The
                    // screen closes after that reload only in dialog mode.
                    loadAccounts(true, true);
                }
            }
            break;

            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClickClose(View v) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_CloseAccount");
        onBackPressed();
    }

    public void onClickDialogAddAccount(View v) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_AddAccount");
        onAddAccount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag and the mode are set before super.onCreate. If either step throws,
        // the exception is swallowed and the screen stays in page mode.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isDialogMode = getIntent().getBooleanExtra("dialog", false);
        } catch (Exception e) {

        }

        // The page theme is set before super.onCreate and setContentView. Its windowAnimationStyle
        // is then read, with 0 as the fallback when it is missing.
        if (!isDialogMode) {
            super.setTheme(R.style.u5);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
            int windowAnimationStylestart = a.getResourceId(0, 0);
            a.recycle();

            // Indices 0 and 1 of this lookup match the two requested attributes, close-enter then
            // close-exit.
            a = getTheme().obtainStyledAttributes(windowAnimationStylestart, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
            closeEnterAnim = a.getResourceId(0, 0);
            closeExitAnim = a.getResourceId(1, 0);
            a.recycle();
        }

        super.onCreate(savedInstanceState);

        // Only the dialog registers for live-finish notices, so an ended live closes it through
        // onFinish.
        if (isDialogMode) {
            LiveFinishManager.getInstance().addObserver(this);
            setContentView(R.layout.jb);
        } else {
            setContentView(R.layout.aj);
        }

        initViews(false);

        topBar = findViewById(R.id.d5g);
        topBar.titleView.setText(StringUtils.getString(R.string.dd));


        topBar.rightButton.setText(StringUtils.getString(R.string.dc));

        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(v.getContext(), "my_account_manage_click");
                ZhanghaoguanliActivity.start(ZhanghaoqiehuanActivity.this);
            }
        });

        // The manage button starts hidden and appears only after a load returns more than one
        // account, or stays in step as rows are removed.
        topBar.rightButton.setVisibility(View.GONE);

        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhanghaoqiehuanActivity.this.onBackPressed();
            }
        });

        blackBgLoadingView = (BlackBGViewLoading) findViewById(R.id.chc);
        blackBgLoadingView.setLoadingText("\u6b63\u5728\u5207\u6362");

        loadingView = findViewById(R.id.bjl);
        loadingView.setBackgroundColor(ZhanghaoqiehuanActivity.this.getResources().getColor(R.color.a2z));

        errorView = findViewById(R.id.aav);

        // Tapping this view retries the list load with no success toast and no auto close.
        findViewById(R.id.cdu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccounts(false, false);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.ck2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        accountAdapter = new AccountAdapter(isDialogMode);
        recyclerView.setAdapter(accountAdapter);
        accountAdapter.setOnSwitchAccountListener(ZhanghaoqiehuanActivity.this);

        loadAccounts(false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LiveFinishManager.getInstance().removeObserver(this);
    }

    /**
     * Applies a change to one bound account, posted on the event bus and matched by uid, by
     * editing the adapter's list in place. Type 1 removes the row, rebinds the rows after it so
     * their positions update, and rechecks the manage button. Type 2 copies is_notice into the row
     * and rebinds it with payload 1. Any other type, or a uid not in the list, changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindAccountInfo accountInfo) {
        if (isFinishing()) {
            return;
        }

        List<BindAccountInfo> accutantInfos = accountAdapter.getData();

        if (accountAdapter == null || accutantInfos == null) {
            return;
        }

        for (int i = 0; i < accutantInfos.size(); i++) {
            if (accountInfo.user_info.uid.equals(accutantInfos.get(i).user_info.uid)) {
                if (accountInfo.type == 1) {
                    accutantInfos.remove(i);
                    accountAdapter.notifyItemRemoved(i);
                    accountAdapter.notifyItemRangeChanged(i, accountAdapter.getItemCount());
                    topBar.rightButton.setVisibility(accutantInfos.size() > 1 ? View.VISIBLE : View.GONE);
                } else if (accountInfo.type == 2) {
                    accutantInfos.get(i).is_notice = accountInfo.is_notice;
                    accountAdapter.notifyItemChanged(i, 1);
                }
                // Returning after the first match means the loop never continues over indices that
                // shifted after a removal.
                return;
            }
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ZhanghaoqiehuanActivity.class);
        activity.startActivity(intent);
    }

    // 添加账号
    @Override
    public void onAddAccount() {
        if (accountAdapter == null || accountAdapter.getData() == null) {
            return;
        }

        int count = accountAdapter.getData().size();
        // With 7 or more rows, adding is refused with a toast. For example, 6 rows still opens the
        // login screen with login_type 1 under request code 1.
        if (count >= 7) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.brt));
        } else {
            Intent intent = new Intent();
            intent.putExtra("login_type", 1);
            LoginAndRegisterActivity.startForResult(ZhanghaoqiehuanActivity.this, intent, 1);
        }
    }

    /**
     * Used when a switch fails with errno 1701. OK opens the login screen with login_type 3 under
     * request code 2, which onActivityResult handles; Cancel only cancels the dialog.
     */
    private void showLoginConfirmDialog(String message) {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setTitleText(StringUtils.getString(R.string.axw));
        dialog.setContent(message);
        dialog.cancelButton.setTextColor(getResources().getColor(R.color.q1));
        dialog.okButton.setTextColor(getResources().getColor(R.color.q1));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("login_type", 3);
                LoginAndRegisterActivity.startForResult(ZhanghaoqiehuanActivity.this, intent, 2);
            }

            @Override
            public void onClickCancel() {
                dialog.cancel();
            }

            @Override
            public void Trigger(Object param) {
            }
        });
        dialog.show();
    }

    /**
     * Unlike start, this passes the mode through the "dialog" extra that onCreate reads before
     * choosing theme and layout.
     */
    public static void startDialog(Activity activity, boolean isDialogMode) {
        Intent intent = new Intent(activity, ZhanghaoqiehuanActivity.class);
        intent.putExtra("dialog", isDialogMode);
        activity.startActivity(intent);
    }

    /**
     * Loads the accounts bound to the current token. logined adds the success toast after a good
     * response. isNeedFinish closes the screen after it, but only in dialog mode. All handling
     * happens in onResponse; onAsyncResponse is left empty.
     */
    private void loadAccounts(final boolean logined, final boolean isNeedFinish) {

        showLoading();

        ModelRequestListener listener = new ModelRequestListener<BindAccountData>() {

            @Override
            public void onFailure(HttpError error, int errno, final String msg, BindAccountData response) {

                if (isFinishing()) {
                    return;
                }

                // The spinner is hidden on the UI thread, and the error view is then shown in its
                // place.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                showError();
            }

            @Override
            public void onResponse(final BindAccountData bindAccountData) {
                if (isFinishing()) {
                    return;
                }

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });

                // A null body only hides the spinner, leaving the error view and the list as they
                // were.
                if (bindAccountData == null) {
                    return;
                }

                hideError();
                List<BindAccountInfo> accountList = bindAccountData.list;
                // The manage button needs at least two accounts; a list of 1 keeps it hidden.
                topBar.rightButton.setVisibility(accountList != null && accountList.size() > 1 ? View.VISIBLE : View.GONE);

                if (accountList != null && accountList.size() > 0) {
                    // A non-empty list is saved in MessageMaxIdCacheManager before the adapter
                    // shows it. An empty or missing list falls back to the current user alone.
                    MessageMaxIdCacheManager.getInstance().saveAccounts(accountList);
                    accountAdapter.setData(accountList);
                } else {
                    showCurrentUserOnly();
                }

                if (logined) {
                    ToastUtils.showToast(ZhanghaoqiehuanActivity.this, StringUtils.getString(R.string.c5j));
                }

                if (isNeedFinish && isDialogMode) {
                    onBackPressed();
                }
            }

            @Override
            public void onAsyncResponse(BindAccountData bindAccountData) {

            }
        };

        HttpRequest request = new ModelRequest(0, HttpConstant.Account.BIND_ACCOUNT_LIST, listener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }
    @Override
    public void onSwitchAccount(final String uid) {

        if (switching) {
            return;
        }
        switching = true;
        MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
        minisizeWatchInfo.setType(0);
        EventBusManager.getInstance().getLocalBus().post(minisizeWatchInfo);
        showBlackLoading();
        ModelRequestListener listener = new ModelRequestListener<AuchorMeBean>() {


            @Override
            public void onResponse(final AuchorMeBean auchorMeBean2) {
            }

            @Override
            public void onAsyncResponse(final AuchorMeBean auchorMeBean) {
                if (isFinishing()) {
                    return;
                } else if (auchorMeBean == null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideBlackLoading();
                            switching = false;
                        }
                    });
                    return;
                }

                if (auchorMeBean != null) {
                    // The state rewrite runs as a JobWorker task, and its onComplete starts the
                    // delayed finish.
                    JobWorker.submit(new JobWorker.Task<Object>() {
                        @Override
                        public Object doInBackground() throws IOException, JSONException {

                            // A type 1 SwitchAccountEvent goes out on the global bus first. Three
                            // managers are then cleared before the new user's fields are saved.
                            EventBusManager.getInstance().getGlobalBus().post(new SwitchAccountEvent(1));
                            TreasureBoxManager.getInstance().clear();

                            DynamicPublishManager.getInstance().clear();

                            AccountManager.getInstance().clear();
                            UserHttpManager.saveUser(auchorMeBean);
                            UserUtils.saveUserInfo(auchorMeBean);
                            UserUtils.setIsNew(auchorMeBean.isnew);
                            UserUtils.setNewbie(auchorMeBean.newbiew);

                            UserUtils.setHasPassword(auchorMeBean.haspass);
                            UserUtils.setHasMobile(auchorMeBean.hasmb);

                            if (auchorMeBean.sun_task != null) {
                                UserUtils.setSun(auchorMeBean.sun_task.sun);
                            }

                            // A UserBean built with 15 carries the new bean and its errno on the
                            // global bus.
                            UserBean userBean = new UserBean(15);
                            userBean.anchorBean = auchorMeBean;
                            userBean.errno = userBean.anchorBean.errno;
                            EventBusManager.getInstance().getGlobalBus().post(userBean);

                            // The IM layer takes its server time from the time field the bean
                            // inherits from BaseBean.
                            ImApi.getInstance().setServerTime(((BaseBean) auchorMeBean).time);
                            BaseApplication.getInstance().updateUserData(true);
                            FaceuListManager.getInstance().loadFaceuList((FaceuListManager.LoadFaceuListener) null);
                            FreeTimeManager.getInstance().refresh();
                            MainStartUp.getInstance().reload();
                            // The child-mode dialog is shown on the UI thread only in page mode,
                            // because a dialog closes right after the switch.
                            if(!isDialogMode){
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChildModeDialogHelper.Companion.from(ZhanghaoqiehuanActivity.this).show();
                                    }
                                });
                            }
                            return super.doInBackground();
                        }

                        @Override
                        public void onComplete(Object result) {
                            onSwitchFinished();
                        }
                    });
                }
            }

            @Override
            public void onFailure(final HttpError error, final int errno, final String msg, final AuchorMeBean bean) {

                if (isFinishing()) {
                    return;
                }

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideBlackLoading();
                    }
                });

                switching = false;
                if (bean == null) {
                    return;
                }

                if (bean.errno == 1701) {
                    showLoginConfirmDialog(msg);
                } else {
                    ToastUtils.showToast(ZhanghaoqiehuanActivity.this, msg);
                }
            }
        };

        // uid and token go as query parameters, and need=knight goes in the request body.
        HttpRequest request = new ModelRequest(0, HttpConstant.Account.SWITCH_ACCOUNT, listener);
        request.addGetParameter("uid", uid);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addPostParameter("need", "knight");
        HttpClient.addRequest(request);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SwitchAccountEvent switchAccountEvent) {
        if (isFinishing()) {
            return;
        }
        if (switchAccountEvent.type == 2) {
            if (isDialogMode) {
                finish();
            }
        }
    }
}
