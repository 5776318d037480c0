/*
 * Shows which login methods are bound to the account and lets the user bind or unbind Weibo,
 * WeChat and QQ, add or change a mobile number, set or change the password, and open the safety
 * screens. onCreate registers for EventBus and asks UserHttpManager for the bind list. Server
 * replies arrive as UserBean events in onEventMainThread, which fills bindList, the per-platform
 * BindBean fields and the bound flags. onClick reads that state to choose between authorizing and
 * unbinding. onActivityResult feeds mobile-number changes and third-party authorization results
 * back into the same state.
 */
package com.ixvavan.kuaiya.user.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.BindBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.user.ModifyPwdActivity;
import com.ixvavan.kuaiya.user.RegisterActivity;
import com.ixvavan.kuaiya.user.SetPwdActivity;
import com.ixvavan.kuaiya.user.safety.AccountProtection;
import com.ixvavan.kuaiya.user.safety.KuaiyaSafetyCenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Clicks from every row and button come to one onClick, so each listener set in onCreate has to
 * match a case there.
 */
public class AccoutSafeActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TopBarView topBar;
    private TextView qqButton;
    private TextView weiboButton;
    private TextView wechatButton;
    private View loadingView;

    private TextView mobileText;
    private View mobileRow;
    private TextView mobileStatusLabel;
    private View mobileDivider;
    private RelativeLayout passwordRow;
    private TextView phoneBindText;
    private View accountProtectionView;

    /**
     * Every binding the server reported, plus any added here. It is null until the first
     * successful list event. Its size decides whether an unbind is allowed and whether the success
     * dialog is shown.
     */
    private ArrayList<BindBean> bindList;
    /**
     * These flags decide whether a platform button starts authorization or asks to unbind. Only
     * the bind and unbind events change them.
     */
    private boolean weiboBound;
    private boolean wechatBound;
    private boolean qqBound;

    /**
     * Kept by reference so the unbind event can drop them from bindList with remove(). Their rid
     * and source are sent with unbindSns.
     */
    private BindBean mobileBind;
    private BindBean wechatBind;
    private BindBean sinaBind;
    private BindBean qqBind;

    /**
     * Stored without the region prefix. An empty value is treated as "no mobile bound" by
     * refreshMobileState and by the screens opened from here.
     */
    private String mobileNumber = "";

    private TextView bindMobileButton;

    private TextView weiboNameText;
    private TextView wechatNameText;
    private TextView qqNameText;

    private AuthManager authManager;
    /**
     * Guards only the lazy creation in getAuthManager.
     */
    private Object lock = new Object();

    private BindDialogManager bindDialogManager;

    /**
     * Set only when a list event succeeds with non-null binds. Until then onClick rejects every
     * click, so no handler sees a null bindList.
     */
    private boolean dataLoaded = false;

    /**
     * Turns a finished third-party login into a bind request. The outcome does not come back here;
     * it arrives later as event type 20 in onEventMainThread.
     */
    private AuthListener authListener = new AuthListener() {
        @Override
        public void onAuthSuccess(String message, String access_token, AuthManager.AuthChannel channel) {
            // Authorization can finish after the screen is closing, and touching the views then
            // would be pointless.
            if (isFinishing()) {
                return;
            }
            String source = "";
            // These source strings must match the ones compared against event.source and
            // BindBean.source elsewhere in this class. A channel outside the three cases sends an
            // empty source.
            switch (channel) {
                case WEIBO:
                    source = "sina";
                    break;
                case WEIXIN:
                    source = "wx";
                    break;
                case QQ:
                    source = "qq";
                    break;
            }
            // The null last argument means no direct callback; the result reaches this screen only
            // through the event bus.
            UserHttpManager.getInstance().bindSns(message, source, access_token, "", "", "", "", null);
        }

        @Override
        public void onCancel() {
            if (isFinishing()) {
                return;
            }
            // Clears the loading view when the user backs out of the third-party login. Nothing is
            // reset otherwise.
            hideLoading();
        }

        @Override
        public void onAuthFailed(String errorMessage, String type, AuthManager.AuthChannel channel) {
            if (isFinishing()) {
                return;
            }
            hideLoading();
            // A toast appears only for this one error value, and it shows the type string as its
            // text. Any other failure just hides the loading view.
            if ("503".equals(errorMessage)) {
                ToastUtils.showToast(AccoutSafeActivity.this, type);
            }
        }
    };
    /**
     * Request 100 returns from RegisterActivity or GenghuanhaomaActivity with the new number, and
     * 101 returns from SetPwdActivity. The third-party checks below stand apart from that chain,
     * so they run for any request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    if(intent.hasExtra("mobile")) {
                        mobileNumber = intent.getStringExtra("mobile");
                        // A newly bound mobile is added to bindList so canUnbind counts it. For
                        // example, a list holding only a WeChat binding grows to two entries, and
                        // that binding can then be removed.
                        if (mobileBind == null) {
                            mobileBind = new BindBean();
                            bindList.add(mobileBind);
                        }

                        mobileBind.rid = mobileNumber;
                        mobileBind.source = "mobile";
                    }
                    refreshMobileState();
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The number is unchanged, but UserUtils.isHasPass may have flipped after a
                // password was set, and that flip picks the label text.
                refreshMobileState();
            }
        }
        // hand third-party authorization results back to the auth manager
        if (requestCode == 32973) {
            getAuthManager()
                    .handleWeiboResult(requestCode, resultCode, intent);
        } else if (requestCode == 11101) {
            getAuthManager()
                    .handleQqResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The top-bar back button does not pass through this method (see onClickTopLeftListener),
        // so it still works before loading finishes.
        if (!dataLoaded) {
            ToastUtils.showToast(this, getString(R.string.bcf));
            return;
        }
        switch (v.getId()) {
            case R.id.jq:
                // Type 1 with request 100 comes back through onActivityResult, where the "mobile"
                // extra is stored.
                Intent it = new Intent(this, RegisterActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, 100);
                break;
            case R.id.jr:
                openChangeMobile();
                break;
            case R.id.c4:
                openH5Help();
                break;
            case R.id.bpx: {
                // With a password, ModifyPwdActivity opens and nothing waits for its result.
                // Without one, SetPwdActivity opens with request 101 so the mobile row can be
                // relabelled afterwards.
                if (UserUtils.isHasPass()) {
                    Intent intent = new Intent(this, ModifyPwdActivity.class);
                    intent.putExtra("type", 2);
                    if (!TextUtils.isEmpty(mobileNumber)) {
                        intent.putExtra("mobile", mobileNumber);
                    }
                    startActivity(intent);
                }
                else{
                    Intent it1 = new Intent(this, SetPwdActivity.class);
                    startActivityForResult(it1, 101);
                }
            }
            break;
            case R.id.bz:
                openAccountProtection();
                break;
            case R.id.c1:
                openSafetyCenter();
                break;
            case R.id.dum:
                // These ints feed showUnbindConfirm and must match its mapping: 1 for Weibo here,
                // 0 for WeChat and 2 for QQ below.
                if (weiboBound) {
                    if (canUnbind()) {
                        showUnbindConfirm(1);
                    }
                } else {
                    getAuthManager()
                            .authorize(AuthManager.AuthChannel.WEIBO, authListener);
                }
                break;
            case R.id.dwv:
                if (wechatBound) {
                    if (canUnbind()) {
                        showUnbindConfirm(0);
                    }
                } else {
                    getAuthManager()
                            .authorize(AuthManager.AuthChannel.WEIXIN, authListener);
                }
                break;
            case R.id.cae:
                if (qqBound) {
                    if (canUnbind()) {
                        showUnbindConfirm(2);
                    }

                } else {
                    getAuthManager()
                            .authorize(AuthManager.AuthChannel.QQ, authListener);
                }
                break;
        }
    }

    // 返回值：true可以解绑，false不能解绑
    private boolean canUnbind() {
        // An account must keep at least one binding. With only one entry left, the user is offered
        // the mobile-binding flow (request 100) instead of an unbind. For example, [wx] alone is
        // blocked, while [wx, mobile] is allowed.
        if (bindList.size() <= 1) {
            bindDialogManager.show(BindDialogManager.BindType.UnBindFail,
                    StringUtils.getString(R.string.cd3), StringUtils.getString(R.string.ca6),
                    new BindDialogManager.ButtonClickListener() {
                        @Override
                        public void onCancelClick() {
                            bindDialogManager.dismiss();
                        }

                        @Override
                        public void onConfirmClick() {
                            bindDialogManager.dismiss();
                            Intent it = new Intent(AccoutSafeActivity.this, RegisterActivity.class);
                            it.putExtra("type", 1);
                            startActivityForResult(it, 100);
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates the manager on first use so screens that never authorize do not build one. The same
     * instance must take both authorize and the handle*Result calls so the pending login can be
     * matched.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (lock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return authManager;
    }

    /**
     * Fire-and-forget request; the answer arrives as event type 21.
     */
    private void loadBindList() {
        UserHttpManager.getInstance().getBindList(null);
    }

    /**
     * Bound from the layout rather than through setOnClickListener. Only the back id closes the
     * screen.
     */
    public void onClickTopLeftListener(View v) {
        if (v.getId() == R.id.d5t) {
            finish();
        }
    }

    private void openAccountProtection() {
        Intent intent = new Intent(this, AccountProtection.class);
        if (!TextUtils.isEmpty(mobileNumber)) {
            intent.putExtra("bind", true);
        }
        startActivity(intent);
    }

    private void openSafetyCenter() {
        Intent intent = new Intent(this, KuaiyaSafetyCenter.class);
        if (!TextUtils.isEmpty(mobileNumber)) {
            intent.putExtra("mobile", mobileNumber);
        }
        startActivity(intent);
    }

    private void openH5Help() {
        JumpUtils.H5Inner.with(H5UrlConstants.SAFETY_HELP_URL)
                .start(this);
    }

    /**
     * Request 100 is reused because this screen returns the same "mobile" extra as registration.
     */
    private void openChangeMobile() {
        Intent it = new Intent(this, GenghuanhaomaActivity.class);
        if (!TextUtils.isEmpty(mobileNumber)) {
            it.putExtra("mobile", mobileNumber);
        }
        startActivityForResult(it, 100);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the mobile and password rows from mobileBind and mobileNumber. Both must be present
     * to count as bound; for example, a "mobile" entry with an empty rid still shows the bind
     * button.
     */
    private void refreshMobileState(){
        boolean mobile;
        // Copying the number back into rid keeps the entry in bindList matching the shown number
        // after a change.
        if (mobileBind == null || TextUtils.isEmpty(mobileNumber) ) {
            mobile = false;
        } else {
            mobile = true;
            mobileBind.rid = mobileNumber;
        }

        if (mobile){
            findViewById(R.id.bpy).setVisibility(View.VISIBLE);
            passwordRow.setVisibility(View.VISIBLE);
            mobileText.setVisibility(View.VISIBLE);
            mobileText.setText(Utils.formatPhoneNumber(mobileNumber));
            mobileText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.as, 0);
            mobileText.setEnabled(true);
            // The two branches differ only in the label text. Both show the number and hide the
            // bind button.
            if (UserUtils.isHasPass()) {
                mobileStatusLabel.setText(StringUtils.getString(R.string.cbn));
                mobileText.setVisibility(View.VISIBLE);
                bindMobileButton.setVisibility(View.GONE);
            } else {
                mobileStatusLabel.setText(StringUtils.getString(R.string.ccl));
                mobileText.setVisibility(View.VISIBLE);
                bindMobileButton.setVisibility(View.GONE);
            }
            mobileRow.setVisibility(View.VISIBLE);
            mobileDivider.setVisibility(View.VISIBLE);
            findViewById(R.id.jp).setVisibility(View.VISIBLE);
        }else{
            // Not-bound state: the bind button is restyled and every mobile and password view is
            // hidden.
            bindMobileButton.setBackgroundResource(R.drawable.yg);
            bindMobileButton.setTextColor(getResources().getColor(R.color.wo));
            bindMobileButton.setText(StringUtils.getString(R.string.ca7));
            bindMobileButton.setVisibility(View.VISIBLE);
            mobileText.setVisibility(View.GONE);
            passwordRow.setVisibility(View.GONE);
            findViewById(R.id.bpy).setVisibility(View.GONE);
            mobileRow.setVisibility(View.GONE);
            mobileDivider.setVisibility(View.GONE);
            findViewById(R.id.jp).setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after a successful unbind and only when exactly one binding remains, telling the user
     * which one it is. For example, removing wx from [wx, mobile] leaves [mobile] and picks the
     * mobile string.
     */
    private void showUnbindSuccess() {
        // With two or more entries left no dialog appears. An unrecognised source leaves item
        // null.
        if (bindList.size() == 1) {
            BindBean bindBean = bindList.get(0);
            String item = null;
            if ("wx".equals(bindBean.source)) {
                item = StringUtils.getString(R.string.cbw);
            } else if ("sina".equals(bindBean.source)) {
                item = StringUtils.getString(R.string.cbv);
            } else if ("qq".equals(bindBean.source)) {
                item = StringUtils.getString(R.string.cbu);
            } else if ("mobile".equals(bindBean.source)) {
                item = StringUtils.getString(R.string.cbt);
            }

            bindDialogManager.show(BindDialogManager.BindType.UnBindSuc,
                    StringUtils.getString(R.string.cd2), item, new BindDialogManager.ButtonClickListener() {
                        @Override
                        public void onCancelClick() {
                            bindDialogManager.dismiss();
                        }

                        @Override
                        public void onConfirmClick() {

                        }

                    });
        }
    }

    /**
     * Reads the device-check state from UserUtils each time, so the row reflects changes made on
     * other screens.
     */
    private void refreshPhoneBinding() {
        if(UserUtils.isCheckDevice()){
            phoneBindText.setText(StringUtils.getString(R.string.cc7));
            phoneBindText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.akw, 0, R.drawable.as, 0);
        }else{
            phoneBindText.setText("");
            phoneBindText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.as, 0);
        }
    }

    // type: 0 wechat, 1 weibo, 2 qq
    private void showUnbindConfirm(final int type) {
        // An unknown type shows an empty message, and confirming it sends nothing.
        String content = "";
        if (type == 0) {
            content = StringUtils.getString(R.string.cd7);
        } else if (type == 1) {
            content = StringUtils.getString(R.string.cd6);
        } else if (type == 2) {
            content = StringUtils.getString(R.string.cd5);
        }
        // Confirming only sends the request. The bind state changes later, when event type 22
        // arrives.
        bindDialogManager.show(BindDialogManager.BindType.UnBind, content, "",
                new BindDialogManager.ButtonClickListener() {
                    @Override
                    public void onCancelClick() {
                        bindDialogManager.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        // A null BindBean means the platform was never recorded here, so nothing
                        // is sent.
                        if (type == 0) {
                            if (wechatBind != null) {
                                UserHttpManager.getInstance()
                                        .unbindSns(wechatBind.rid,wechatBind.source, null);
                            }
                        } else if (type == 1) {
                            if (sinaBind != null) {
                                UserHttpManager.getInstance()
                                        .unbindSns(sinaBind.rid,sinaBind.source, null);
                            }
                        } else if (type == 2) {
                            if (qqBind != null) {
                                UserHttpManager.getInstance()
                                        .unbindSns(qqBind.rid,qqBind.source, null);
                            }
                        }
                    }
                });
    }

    /**
     * Registration comes before loadBindList so the list event cannot arrive while this screen is
     * not subscribed. The isRegistered check avoids a double registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        setContentView(R.layout.ak);

        loadingView = findViewById(R.id.bjl);
        // The view starts hidden and is shown just before the list request.
        hideLoading();

        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.c_v));

        mobileText = (TextView) findViewById(R.id.jr);

        bindMobileButton = (TextView) findViewById(R.id.jq);
        bindMobileButton.setOnClickListener(this);

        mobileText.setOnClickListener(this);

        phoneBindText = (TextView)findViewById(R.id.c0);

        passwordRow = (RelativeLayout) findViewById(R.id.bpx);
        passwordRow.setOnClickListener(this);
        mobileStatusLabel = (TextView) findViewById(R.id.bpz);
        mobileRow = findViewById(R.id.c1);
        mobileDivider = findViewById(R.id.c2);

        accountProtectionView = findViewById(R.id.bz);
        accountProtectionView.setOnClickListener(this);

        mobileRow.setOnClickListener(this);

        wechatNameText = (TextView)findViewById(R.id.duy);
        weiboNameText = (TextView)findViewById(R.id.dux);
        qqNameText = (TextView)findViewById(R.id.cah);

        wechatButton = (TextView) findViewById(R.id.dwv);
        wechatButton.setOnClickListener(this);

        weiboButton = (TextView) findViewById(R.id.dum);
        weiboButton.setOnClickListener(this);

        qqButton = (TextView) findViewById(R.id.cae);
        qqButton.setOnClickListener(this);

        bindMobileButton.setBackgroundResource(R.drawable.yg);
        bindMobileButton.setTextColor(getResources().getColor(R.color.wo));

        wechatButton.setBackgroundResource(R.drawable.yg);
        wechatButton.setTextColor(getResources().getColor(R.color.wo));
        weiboButton.setBackgroundResource(R.drawable.yg);
        weiboButton.setTextColor(getResources().getColor(R.color.wo));
        qqButton.setBackgroundResource(R.drawable.yg);
        qqButton.setTextColor(getResources().getColor(R.color.wo));

        bindDialogManager = new BindDialogManager(this);

        // The indicator stays up until event type 21 arrives, success or failure.
        showLoading();
        loadBindList();

        findViewById(R.id.c4).setOnClickListener(this);
    }

    /**
     * Unregistering in onDestroy stops events from reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Runs on the main thread, so view updates here are allowed. Events may arrive for requests
     * made by other screens, which is why isFinishing and isPaused are checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        if (isFinishing()) {
            return;
        }
        // Types 44 and 45 just close the screen.
        switch (event.type) {
            case 44:
            case 45:
                finish();
                break;

            // Type 21 carries the bind list and replaces bindList with it. The flags and BindBean
            // fields are only set to true here and never cleared, so a platform missing from a
            // reload keeps its earlier state.
            case 21:
                hideLoading();
                // A successful reply with null binds does nothing: the screen stays unloaded and
                // clicks keep being rejected.
                if (event.errno == 0) {
                    if (event.binds != null) {
                        dataLoaded = true;
                        bindList = event.binds;
                        for (BindBean bindBean : bindList) {
                            if ("sina".equals(bindBean.source)) {
                                weiboBound = true;
                                sinaBind = bindBean;
                                if(sinaBind!=null && !TextUtils.isEmpty(sinaBind.name)){
                                    weiboNameText.setText(sinaBind.name);
                                }
                                weiboButton.setText(StringUtils.getString(R.string.cd8));
                                weiboButton.setBackgroundResource(R.drawable.a2f);
                            }else if ("wx".equals(bindBean.source)) {
                                wechatBound = true;
                                wechatBind = bindBean;
                                if( wechatBind!=null && !TextUtils.isEmpty(wechatBind.name)){
                                    wechatNameText.setText(wechatBind.name );
                                }
                                wechatButton.setText(StringUtils.getString(R.string.cd8));
                                wechatButton.setBackgroundResource(R.drawable.a2f);
                            } else if ("qq".equals(bindBean.source)) {
                                qqBound = true;
                                qqBind = bindBean;
                                if(qqBind!=null&&!TextUtils.isEmpty(qqBind.name)){
                                    qqNameText.setText(qqBind.name);
                                }
                                qqButton.setText(StringUtils.getString(R.string.cd8));
                                qqButton.setBackgroundResource(R.drawable.a2f);
                            } else if ("mobile".equals(bindBean.source)) {
                                mobileBind = bindBean;
                                mobileNumber = mobileBind.rid;
                                // Strips the region prefix from the stored rid. For example, a
                                // two-character code followed by eleven digits leaves the eleven
                                // digits. When there is no prefix, the rid is used unchanged.
                                if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.startsWith(UserUtils.getInstance().getMobileCode())) {
                                    mobileNumber = mobileNumber.substring(UserUtils.getInstance()
                                            .getMobileCode()
                                            .length());
                                }
                                refreshMobileState();
                            }
                        }
                    }
                } else {
                    // isPaused is inherited state; when set, the error toast is skipped for a
                    // screen in the background.
                    if (isPaused) {
                        return;
                    }
                    ToastUtils.showToast(AccoutSafeActivity.this, getString(R.string.bcf));
                }
                break;
            // Type 20 answers a bind started from authListener. On success, the first entry of
            // event.binds is taken as the new binding, so the list must not be empty.
            case 20:
                if (event.errno == 0) {
                    if ("wx".equals(event.source)) {
                        wechatBound = true;
                        wechatBind = event.binds.get(0);
                        bindList.addAll(event.binds);
                        wechatButton.setText(StringUtils.getString(R.string.cd8));
                        wechatButton.setBackgroundResource(R.drawable.a2f);
                    } else if ("sina".equals(event.source)) {
                        weiboBound = true;
                        sinaBind = event.binds.get(0);
                        bindList.addAll(event.binds);
                        weiboButton.setText(StringUtils.getString(R.string.cd8));
                        weiboButton.setBackgroundResource(R.drawable.a2f);
                    } else if ("qq".equals(event.source)) {
                        qqBound = true;
                        qqBind = event.binds.get(0);
                        bindList.addAll(event.binds);
                        qqButton.setText(StringUtils.getString(R.string.cd8));
                        qqButton.setBackgroundResource(R.drawable.a2f);
                    }
                    // The full list is reloaded after a local update; event 21 then replaces
                    // bindList, including the entries just added. The return skips the break.
                    loadBindList();
                    return;
                } else if (event.errno==1115 ||
                        event.errno==1116 ||
                        event.errno==1117) {
                    if (isPaused) {
                        return;
                    }
                    // These three error codes get a dialog showing the server message; any other
                    // failure gets a toast. The confirm button does nothing, and the dialog stays
                    // open until it is cancelled.
                    bindDialogManager.show(BindDialogManager.BindType.BindFail,
                            getString(R.string.b9_),
                            event.errmsg, new BindDialogManager.ButtonClickListener() {
                                @Override
                                public void onCancelClick() {
                                    bindDialogManager.dismiss();
                                }

                                @Override
                                public void onConfirmClick() {
                                }
                            });
                } else {
                    if (isPaused) {
                        return;
                    }
                    ToastUtils.showToast(AccoutSafeActivity.this, event.errmsg);
                }
                break;

            // Type 22 answers an unbind. The view and list are updated before the isPaused check,
            // so the state stays right even when the dialog is skipped.
            case 22:
                if (event.errno == 0) {
                    if ("wx".equals(event.source)) {
                        wechatBound = false;
                        // Removal works by reference. If the BindBean field is not the object held
                        // in the list, nothing is removed and the size checks count it still.
                        bindList.remove(wechatBind);
                        wechatButton.setText(StringUtils.getString(R.string.ca7));
                        wechatButton.setBackgroundResource(R.drawable.yg);
                        wechatNameText.setText("\u5fae\u4fe1");
                    } else if ("sina".equals(event.source)) {
                        weiboBound = false;
                        bindList.remove(sinaBind);
                        weiboButton.setText(StringUtils.getString(R.string.ca7));
                        weiboButton.setBackgroundResource(R.drawable.yg);
                        weiboNameText.setText("\u5fae\u535a");
                    } else if ("qq".equals(event.source)) {
                        qqBound = false;
                        bindList.remove(qqBind);
                        qqButton.setText(StringUtils.getString(R.string.ca7));
                        qqButton.setBackgroundResource(R.drawable.yg);
                        qqNameText.setText("QQ");
                    }
                    // Only the success dialog is skipped while paused.
                    if (isPaused) {
                        return;
                    }
                    showUnbindSuccess();
                } else {
                    if (isPaused) {
                        return;
                    }
                    ToastUtils.showToast(AccoutSafeActivity.this, event.errmsg);
                }
                break;
        }
    }

    /**
     * Refreshed on each resume because the device-check state can change on the safety screens
     * opened from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPhoneBinding();
    }

}
