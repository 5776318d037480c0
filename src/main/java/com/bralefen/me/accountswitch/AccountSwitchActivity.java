/*
 * Shows the accounts bound to the signed-in user and switches to one of them. onCreate reads the
 * "dialog" extra, which picks the theme, layout and close animation, then loadAccounts fetches the
 * list into an AccountAdapter. A tapped row goes to onAccountSelected, which sends the switch
 * request and replaces the stored user in a background JobWorker task before showSwitchSuccess
 * ends the switch; the switching flag blocks overlapping switches. Adding an account and
 * re-logging in go through LoginAndRegisterActivity, whose results reload the list, and event-bus
 * messages remove rows, update notice state or close the dialog.
 */
package com.bralefen.me.accountswitch;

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
import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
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
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.sentrylibrary.SentryManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class AccountSwitchActivity extends BaseActivity implements AccountAdapter.OnSwitchAccountListener,LiveFinishManager.LiveFinishObserver {

    private TopBarView topBar;
    private AccountAdapter adapter;
    private ViewError errorView;
    private BlackBGViewLoading blackLoading;
    private ViewLoading loadingView;
    /**
     * Set before a switch request goes out. It is cleared on failure, on a null response, or two
     * seconds after a successful switch, and while set, further row taps are ignored.
     */
    private boolean switching=false;
    //关闭页面时使用的动画
    private int enterAnim;
    /**
     * Both stay 0 in dialog mode, where finish skips overridePendingTransition.
     */
    private int exitAnim;

    //是否以弹窗形式展示
    private boolean dialogMode = false;

    /**
     * Runs after the background switch job completes. It waits 2000 ms, then redraws all rows,
     * shows the success toast and hides the overlay, and only then clears switching, so a second
     * selection is refused for the whole delay.
     */
    private void showSwitchSuccess() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemRangeChanged(0,adapter.getItemCount(),0);
                ToastUtils.showToast(AccountSwitchActivity.this, StringUtils.getString(R.string.ce6));
                hideSwitchingView();
                switching =false;
                //切换成功后,退出弹窗
                if (dialogMode){
                    AccountSwitchActivity.this.onBackPressed();
                }
            }
        },2000);
    }

    private void hideErrorView() {
        if(errorView!=null&&errorView.getVisibility()== View.VISIBLE){
            errorView.setVisibility(View.GONE);
        }
    }

    private void hideSwitchingView() {
        if(blackLoading!=null){
            blackLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the bound-account list with the current token. isShowSwitchSuccessView adds the
     * success toast after loading, and isQuit closes the page only in dialog mode. onCreate and
     * the refresh button pass (false,false), a successful add-account passes (false,true) and a
     * successful re-login passes (true,true).
     */
    private void loadAccounts(final boolean isShowSwitchSuccessView, final boolean isQuit) {
        showLoading();
        ModelRequestListener<BindAccountData> listener = new ModelRequestListener<BindAccountData>() {

            @Override
            public void onAsyncResponse(BindAccountData response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BindAccountData errData) {
                // Callbacks arriving after the activity has started finishing are dropped, so the
                // views of a closing page are not touched.
                if(isFinishing()){return;}
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                showErrorView();
            }

            @Override
            public void onResponse(BindAccountData response) {
                if(isFinishing()){return;}
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                if(response==null){
                    return;
                }
                hideErrorView();
                List<BindAccountInfo> list = response.list;
                // The manage button appears only with two or more accounts; for example, a
                // one-account list hides it.
                topBar.rightButton.setVisibility(list!=null&&list.size()>1?View.VISIBLE:View.GONE);
                // A null or empty list shows the signed-in user alone as a one-row list rather
                // than an empty page.
                if(list==null||list.size()<=0){
                    showCurrentAccountOnly();
                }else{
                    // The max-id cache is merged with the fresh list before the adapter receives
                    // it.
                    MessageMaxIdCacheManager.getInstance().updateMaxIdCache(list);
                    adapter.setAccounts(list);
                }
                if(isShowSwitchSuccessView){
                    ToastUtils.showToast(AccountSwitchActivity.this, StringUtils.getString(R.string.ce6));
                }
                //退出activity
                if (isQuit){
                    if(dialogMode)
                        AccountSwitchActivity.this.onBackPressed();
                }
            }
        };
        ModelRequest request = new ModelRequest(0, HttpConstant.Account.BIND_ACCOUNT_LIST, listener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    /**
     * Builds a single entry from UserUtils.getCurrentUser with is_notice set to 1.
     */
    private void showCurrentAccountOnly() {
        List<BindAccountInfo> list=new ArrayList<>();
        BindAccountInfo info=new BindAccountInfo();
        info.is_notice=1;
        info.user_info= UserUtils.getCurrentUser();
        list.add(info);
        adapter.setAccounts(list);
    }

    private void showErrorView() {
        if(errorView!=null&&errorView.getVisibility()==View.GONE){
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void showSwitchingView() {
        if(blackLoading!=null){
            blackLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown when a switch fails with errno 1701. Confirming opens the login page with login_type 3
     * under request code 2, whose result onActivityResult handles; cancelling just closes the
     * dialog.
     */
    private void showRelogDialog(String message) {
        final CustomDialogNew dialog=new CustomDialogNew(this);
        dialog.setTitleText(StringUtils.getString(R.string.b53));
        dialog.setContent(message);
        dialog.confirmButton.setTextColor(getResources().getColor(R.color.yg));
        dialog.cancelButton.setTextColor(getResources().getColor(R.color.yg));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void Trigger(Object result) {
            }

            @Override
            public void onCLickOk() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("login_type", 3);
                LoginAndRegisterActivity.startWithThrottle(AccountSwitchActivity.this, intent, 2);
            }

            @Override
            public void onClickCancel() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public static void start(Activity activity) {
        Intent intent=new Intent(activity, AccountSwitchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Passes the flag as the "dialog" extra that onCreate reads before choosing a theme; start
     * omits the extra, so the page opens in full-page mode.
     */
    public static void startAsDialog(Activity activity,boolean dialogMode){
        Intent intent = new Intent(activity,AccountSwitchActivity.class);
        intent.putExtra("dialog",dialogMode);
        activity.startActivity(intent);
    }

    public void hideLoading() {
        if(loadingView!=null){
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * In full-page mode this plays the close animations read from the theme in onCreate; in dialog
     * mode the default transition is kept.
     */
    @Override
    public void finish() {
        super.finish();
        if (!dialogMode){
            overridePendingTransition(enterAnim,exitAnim);
        }
    }

    public void showLoading() {
        if(loadingView!=null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击item，切换账号
     * @param uid
     */
    @Override
    public void onAccountSelected(String uid) {
        // A tap while a switch is in progress is ignored.
        if(switching){return;}
        switching =true;
        // Posts a MinisizeWatchInfo with state 0 on the local bus before the switch request is
        // sent.
        MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
        minisizeWatchInfo.setState(0);
        EventBusManager.getInstance().getLocalBus().post(minisizeWatchInfo);
        showSwitchingView();
        ModelRequestListener<AuchorMeBean> listener =new ModelRequestListener<AuchorMeBean>() {

            @Override
            public void onAsyncResponse(AuchorMeBean response) {
                // All result handling happens here, with UI changes posted through runOnUiThread;
                // onResponse is left empty.
                if(isFinishing()){return;}
                // A null body ends the switch without any message: the overlay is hidden and
                // switching is reset.
                if(response==null){
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideSwitchingView();
                            switching =false;
                        }
                    });
                    return;
                }
                if(response!=null) {
                    // The user-state replacement runs as a JobWorker task, and its onComplete
                    // hands over to showSwitchSuccess.
                    JobWorker.submit(new JobWorker.Task<Object>(){

                        @Override
                        public Object doInBackground() throws IOException, JSONException {
                            //通知别的模块
                            EventBusManager.getInstance().getGlobalBus().post(new SwitchAccountEvent(1));
                            TreasureBoxManager.getInstance().reset();
                            DynamicPublishManager.getInstance().reset();
                            AccountManager.getInstance().clearAccountData();
                            UserHttpManager.saveUser(response);
                            UserUtils.saveUserInfo(response);
                            SentryManager.setUser(response.uid,response.nickname);
                            UserUtils.setNew(response.isnew);
                            UserUtils.setNewbie(response.newbiew);
                            UserUtils.setHasPass(response.haspass);
                            UserUtils.setHasMb(response.hasmb);
                            EventAgentWrapper.setUid(response.uid);
                            UserNetHelper.setNearbyDefaultTab();
                            UserBean bean = new UserBean(15);
                            bean.errno = response.errno;
                            bean.anchorBean = response;
                            EventBusManager.getInstance().getGlobalBus().post(bean);
                            ImApi.getInstance().setServerTime(((BaseBean) response).time);
                            BaseApplication.getInstance().updateUserData(true);
                            FaceuListManager.getInstance().fetchFaceuConfig(null);
                            VideoUtil.requestTaskNumber();
                            FreeTimeManager.getInstance().refresh();
                            MainStartUp.getInstance().onUserChanged();
                            // The child-mode check runs only in full-page mode and is posted to
                            // the UI thread from this background task.
                            if (!dialogMode)
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChildModeDialogHelper.Companion.getInstance(AccountSwitchActivity.this).checkAndShow();
                                    }
                                });
                            return super.doInBackground();
                        }

                        @Override
                        public void onComplete(Object result) {
                            showSwitchSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AuchorMeBean errData) {
                // A failure hides the overlay and allows another switch. errno 1701 in the error
                // body opens the re-login dialog with the server message, any other errno shows
                // the message as a toast, and a null error body shows nothing.
                if(isFinishing()){return;}
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSwitchingView();
                    }
                });
                switching =false;
                if(errData==null){return;}
                if(errData.errno==1701){
                    showRelogDialog(errmsg);
                }else{
                    ToastUtils.showToast(AccountSwitchActivity.this, errmsg);
                }
            }

            @Override
            public void onResponse(AuchorMeBean response) {
            }
        };

        // Sends the target uid together with the current token, need=knight and the accepted
        // agreement version.
        ModelRequest request = new ModelRequest(0, HttpConstant.Account.SWITCH_ACCOUNT, listener);
        request.addGetParameter("uid", uid);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("need", "knight");
        request.addGetParameter("agreement_version",String.valueOf(PrivatePolicyManager.getAgreementVersion()));
        HttpClient.addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is add-account (from onAddAccount) and 2 is re-login (from
        // showRelogDialog).
        if(requestCode==1){
            // After an account is added, dialog mode simply closes. The full page reloads the list
            // with isQuit=true, which has no effect outside dialog mode, so the page stays open.
            if(resultCode==RESULT_OK){
                if (dialogMode){
                    finish();
                }else{
                    loadAccounts(false,true);
                }
            }else if(resultCode==RESULT_CANCELED){
                // A cancelled login may carry an errorMsg extra, which is shown as a toast.
                if(data!=null&&data.hasExtra("errorMsg")){
                    String errorMsg=data.getStringExtra("errorMsg");
                    ToastUtils.showToast(this, errorMsg);
                }

            }
        }else if(requestCode==2){
            if(resultCode==RESULT_CANCELED){
                // For a cancelled re-login, errno 1708 shows errorMsg in a confirm dialog instead
                // of a toast. Other errnos toast errorMsg when present, and with no errorno extra
                // nothing is shown.
                if(data!=null && data.hasExtra("errorno")) {
                    int errno=data.getIntExtra("errorno",0);
                    if(errno== 1708) {
                        if(data.hasExtra("errorMsg")) {
                            String errMsg=data.getStringExtra("errorMsg");
                            final CustomDialogConfirm dialog = new CustomDialogConfirm(this);
                            dialog.setContent(errMsg);
                            dialog.setButtonText(StringUtils.getString(R.string.qm));
                            dialog.show();
                        }
                    }else if(data.hasExtra("errorMsg")){
                        String errorMsg=data.getStringExtra("errorMsg");
                        ToastUtils.showToast(this, errorMsg);
                    }
                }
            }else if(resultCode==RESULT_OK) {
                // A successful re-login reloads the list with the success toast and closes the
                // page when in dialog mode.
                loadAccounts(true,true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Records an analytics event, then leaves through onBackPressed.
     */
    public void onClickClose(View v){
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_CloseAccount");
        onBackPressed();
    }

    public void onClickDialogAddAccount(View v){
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_AddAccount");
        onAddAccount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions here are swallowed, so if setFlags throws, dialogMode stays false and the
        // page opens in full-page mode.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogMode = getIntent().getBooleanExtra("dialog",false);
        }catch (Exception e){

        }

        //读取主题中的关闭动画，供finish时使用
        if (!dialogMode){
            // The theme is set before super.onCreate so that it applies to the window; dialog mode
            // keeps its default theme.
            super.setTheme(R.style.wj);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Reads the theme's windowAnimationStyle, then the close enter and exit animations
            // from that style. A missing attribute yields 0 for each.
            TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
            int windowAnimationStyleResId = a.getResourceId(0, 0);
            a.recycle();

            TypedArray windowAnimations = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation,android.R.attr.activityCloseExitAnimation});
            enterAnim = windowAnimations.getResourceId(0, 0);
            exitAnim = windowAnimations.getResourceId(1, 0);
            windowAnimations.recycle();
        }

        super.onCreate(savedInstanceState);
        // the account manager posts removed and changed accounts (BindAccountInfo) to this list
        EventBusManager.getInstance().getEventBus().register(this);
        // Only dialog mode registers with LiveFinishManager, so only then does onFinish close the
        // page; onDestroy removes the observer in both modes.
        if (dialogMode){
            LiveFinishManager.getInstance().addObserver(this);
            setContentView(R.layout.m0);
        }else{
            setContentView(R.layout.al);
        }

        setSwipeBackEnabled(false);

        topBar= (TopBarView) findViewById(R.id.dyr);
        topBar.titleView.setText(StringUtils.getString(R.string.dd));
        topBar.rightButton.setText(StringUtils.getString(R.string.dc));
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(v.getContext(), "my_account_manage_click");
                AccountManagerActivity.start(AccountSwitchActivity.this);
            }
        });
        // Stays hidden until a loaded list has more than one account.
        topBar.rightButton.setVisibility(View.GONE);
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        blackLoading= (BlackBGViewLoading) findViewById(R.id.d6b);
        blackLoading.setLoadingText("正在切换");
        loadingView= (ViewLoading) findViewById(com.qihoo.qchatkit.R.id.loading_view);
        loadingView.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
        errorView= (ViewError) findViewById(com.qihoo.qchatkit.R.id.error_view);
        // The error view's refresh button reloads the list with no toast and no exit.
        findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccounts(false,false);
            }
        });

        RecyclerView rv= (RecyclerView) findViewById(com.qihoo.qchatkit.R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives dialogMode, and this activity serves as its
        // OnSwitchAccountListener.
        adapter=new AccountAdapter(dialogMode);
        adapter.setOnSwitchAccountListener(this);
        rv.setAdapter(adapter);

        loadAccounts(false,false);
    }

    //注销直播结束监听
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LiveFinishManager.getInstance().removeObserver(this);
        EventBusManager.getInstance().getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindAccountInfo info) {
        if(isFinishing()){
            return;
        }
        List<BindAccountInfo> list=adapter.getAccounts();
        if(adapter!=null&&list!=null){
            for(int i=0;i<list.size();i++){
                if(info.user_info.uid.equals(list.get(i).user_info.uid)){
                    if(info.type==1){
                        list.remove(i);
                        adapter.notifyItemRemoved(i);
                        // Rebinds the rows from i onward so that positions captured at bind time
                        // match the shortened list.
                        adapter.notifyItemRangeChanged(i,adapter.getItemCount());
                        // Rechecks the more-than-one rule, so removing down to a single account
                        // hides the manage button.
                        topBar.rightButton.setVisibility(list.size()>1?View.VISIBLE:View.GONE);
                    }else if(info.type==2){
                        list.get(i).is_notice=info.is_notice;
                        adapter.notifyItemChanged(i, 1);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onAddAccount() {
        // Nothing happens until the account list has loaded. With 7 or more accounts a toast
        // refuses; otherwise the login page opens with login_type 1 under request code 1.
        if(adapter!=null&&adapter.getAccounts()!=null){
            if(adapter.getAccounts().size()>=7){
                ToastUtils.showToast(this, StringUtils.getString(R.string.c0r));
            }else{
                Intent intent = new Intent();
                intent.putExtra("login_type", 1);
                LoginAndRegisterActivity.startWithThrottle(this, intent, 1);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SwitchAccountEvent switchAccountEvent) {
        if(isFinishing()) {
            return;
        }
        // Only a type 2 event acts here, closing the page and only in dialog mode; other types are
        // ignored.
        if(switchAccountEvent.type==2){
            if(dialogMode){
                finish();
            }
        }
    }
}
