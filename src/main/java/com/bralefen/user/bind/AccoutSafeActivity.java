/*
 * Shows the account-and-security screen, where phone, WeChat ("wx"), Weibo ("sina") and QQ
 * bindings are listed and can be bound, unbound or changed, and where a password can be set or
 * changed. onCreate wires the views, shows the loading view and requests the bind list. Server
 * replies arrive as UserBean events on the main thread, and onEventMainThread switches on
 * result.type to update the shared state: bindList, the three bound flags and the per-source
 * BindBean fields. onActivityResult keeps that state in step after the phone or password screens
 * return. Clicks only toast until a bind list has loaded, and unbinding is refused while only one
 * binding remains.
 */
package com.bralefen.user.bind;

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
import com.bralefen.user.ModifyPwdActivity;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.SetPwdActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.BindBean;
import com.bralefen.user.bean.UserBean;
import com.ixvavan.kuaiya.user.safety.AccountProtection;
import com.ixvavan.kuaiya.user.safety.KuaiyaSafetyCenter;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.ixvavan.kuaiya.user.bind.GenghuanhaomaActivity;

/**
 * 账号与安全
 */
public class AccoutSafeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TopBarView topBar;
    private View loadingView;

    /**
     * Shown only while no phone is known; refreshBindViews hides it and shows changePhoneButton
     * with the formatted number instead.
     */
    private TextView bindPhoneButton;
    private TextView changePhoneButton;
    /**
     * Phone number with the getMbCode prefix stripped when it came from the bind list. An empty
     * value means no phone is known, and the password, safety-center and change-phone extras are
     * then left out.
     */
    private String mobileNumber = "";
    private RelativeLayout passwordLayout;
    private TextView passwordLabel;
    private TextView passwordStatusView;
    private View safetyCenterButton;
    private View safetyCenterDivider;
    private View accountProtectionButton;

    private TextView wxNameView;
    private TextView sinaNameView;
    private TextView qqNameView;

    private TextView wxBindButton;
    private TextView sinaBindButton;
    private TextView qqBindButton;

    private BindDialogManager bindDialogManager;

    /**
     * These flags decide, on click, whether a channel button opens the unbind confirmation or
     * starts authorisation. Types 21 and 20 set them and type 22 clears them.
     */
    private boolean sinaBound;
    private boolean wxBound;
    private boolean qqBound;

    /**
     * Per-source bindings. The unbind request reads rid and source from these, so a null bean
     * means confirming an unbind sends nothing.
     */
    private BindBean mobileBind;
    private BindBean wxBind;
    private BindBean sinaBind;
    private BindBean qqBind;
    /**
     * Every binding the server reported, plus local additions. Its size gates canUnbind and
     * showUnbindSuccess. It stays null until a type 21 reply carries a non-null list, which is
     * also when dataLoaded turns true.
     */
    private ArrayList<BindBean> bindList;

    /**
     * Set only by a successful type 21 reply with a bind list. Until then onClick returns before
     * any branch that touches bindList.
     */
    private boolean dataLoaded = false;

    private AuthManager authManager;

    private Object authLock = new Object();

    /**
     * Creates the AuthManager lazily with a double-checked lock on authLock. onActivityResult then
     * forwards Weibo and QQ results to the same instance that started the flow.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (authLock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return authManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second registration, which greenrobot EventBus rejects for a
        // subscriber that is already registered.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        setContentView(R.layout.am);

        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        // The loading view starts hidden and is shown again just before the bind list request
        // below.
        hideLoading();

        topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.cm8));

        changePhoneButton = (TextView) findViewById(R.id.my);

        bindPhoneButton = (TextView) findViewById(R.id.mx);
        bindPhoneButton.setOnClickListener(this);
        changePhoneButton.setOnClickListener(this);

        passwordStatusView = (TextView) findViewById(R.id.c0);

        passwordLayout = (RelativeLayout) findViewById(R.id.c_p);
        passwordLayout.setOnClickListener(this);
        passwordLabel = (TextView) findViewById(R.id.c_r);

        safetyCenterButton = findViewById(R.id.c1);
        safetyCenterDivider = findViewById(R.id.c2);
        accountProtectionButton = findViewById(R.id.bz);

        accountProtectionButton.setOnClickListener(this);
        safetyCenterButton.setOnClickListener(this);

        wxNameView = (TextView) findViewById(R.id.eza);
        sinaNameView = (TextView) findViewById(R.id.ez_);
        qqNameView = (TextView) findViewById(R.id.cyl);

        wxBindButton = (TextView) findViewById(R.id.f1c);
        sinaBindButton = (TextView) findViewById(R.id.eyt);
        qqBindButton = (TextView) findViewById(R.id.cyi);

        wxBindButton.setOnClickListener(this);
        sinaBindButton.setOnClickListener(this);
        qqBindButton.setOnClickListener(this);
        // Every bind button starts in the pink unbound style; the type 21 handler restyles the
        // ones that turn out to be bound.
        bindPhoneButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
        bindPhoneButton.setTextColor(this.getResources().getColor(com.qihoo.qchatkit.R.color.pink_btn_text_color));
        wxBindButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
        wxBindButton.setTextColor(this.getResources().getColor(com.qihoo.qchatkit.R.color.pink_btn_text_color));
        sinaBindButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
        sinaBindButton.setTextColor(this.getResources().getColor(com.qihoo.qchatkit.R.color.pink_btn_text_color));
        qqBindButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
        qqBindButton.setTextColor(this.getResources().getColor(com.qihoo.qchatkit.R.color.pink_btn_text_color));
        bindDialogManager = new BindDialogManager(this);

        // The loading view stays up until a type 21 event calls hideLoading.
        showLoading();
        loadBindStatus();

        View helpButton = findViewById(R.id.c4);
        helpButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the device-check status is current after returning from the
        // password or safety screens.
        refreshPasswordStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes back from the phone bind screen and the change-phone screen. A
        // returned "mobile" extra creates the phone binding if it is missing and adds it to
        // bindList, so canUnbind counts it. The raw extra is stored without prefix stripping.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("mobile")) {
                    String mbile = mobileNumber = data.getStringExtra("mobile");
                    if (mobileBind == null) {
                        mobileBind = new BindBean();
                        bindList.add(mobileBind);
                    }
                    mobileBind.rid = mbile;
                    mobileBind.source = "mobile";
                }

                refreshBindViews();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                refreshBindViews();
            }
        }

        // These codes are checked in a separate if, so Weibo and QQ authorisation results are
        // always handed to AuthManager, whatever happened above.
        if (requestCode == 32973) {
            getAuthManager().onWeiboAuthResult(requestCode, resultCode, data);
        } else if (requestCode == 11101) {
            getAuthManager().onQqAuthResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Blocks every action, the help button included, until the bind list has loaded, because
        // several branches read bindList.
        if (!dataLoaded) {
            ToastUtils.showToast(this, getString(R.string.bk8));
            return;
        }
        switch (v.getId()) {
            case R.id.c4:
                openHelpPage();
                break;

            // type 1 opens RegisterActivity for phone binding; its result is handled under request
            // 100.
            case R.id.mx:
                Intent bindIntent = new Intent(this, RegisterActivity.class);
                bindIntent.putExtra("type", 1);
                startActivityForResult(bindIntent, 100);
                break;

            case R.id.my:
                openChangeBindPhone();
                break;

            case R.id.c1:
                openSafetyCenter();
                break;

            case R.id.bz:
                openAccountProtection();
                break;

            case R.id.c_p:
                // With a password, ModifyPwdActivity opens with type 2 and the known phone, and no
                // result is awaited. Without one, SetPwdActivity opens under request 101 so the
                // row can refresh.
                if (UserUtils.isHasPass()) {
                    Intent modifyIntent = new Intent(this, ModifyPwdActivity.class);
                    modifyIntent.putExtra("type", 2);
                    if (!TextUtils.isEmpty(mobileNumber)) {
                        modifyIntent.putExtra("mobile", mobileNumber);
                    }
                    startActivity(modifyIntent);
                } else {
                    Intent setIntent = new Intent(this, SetPwdActivity.class);
                    startActivityForResult(setIntent, 101);
                }
                break;

            // Each channel follows the same pattern. When bound, it asks canUnbind and then
            // confirms with index 0 (wx), 1 (sina) or 2 (qq). When unbound, it starts
            // authorisation through the shared authListener.
            case R.id.f1c:
                if (wxBound) {
                    if (canUnbind()) {
                        confirmUnbind(0);
                    }
                } else {
                    getAuthManager().auth(AuthManager.AuthChannel.WEIXIN, authListener);
                }
                break;

            case R.id.eyt:
                if (sinaBound) {
                    if (canUnbind()) {
                        confirmUnbind(1);
                    }
                } else {
                    getAuthManager().auth(AuthManager.AuthChannel.WEIBO, authListener);
                }
                break;

            case R.id.cyi:
                if (qqBound) {
                    if (canUnbind()) {
                        confirmUnbind(2);
                    }
                } else {
                    getAuthManager().auth(AuthManager.AuthChannel.QQ, authListener);
                }
                break;
        }
    }

    /**
     * Authorisation callbacks are shared by all three channels. A success hands openId and
     * accessToken to bindMobile with no callback, so any outcome can only come back as an event.
     */
    private AuthListener authListener = new AuthListener() {
        @Override
        public void onAuthSuccess(String openId, String accessToken, AuthManager.AuthChannel channel) {
            // Callbacks can arrive after the user leaves the screen; a finishing activity ignores
            // them.
            if (isFinishing()) {
                return;
            }

            // A channel outside the three cases leaves the source empty, and it is still sent.
            String sourceValue = "";
            switch (channel) {
                case WEIBO:
                    sourceValue = "sina";
                    break;
                case WEIXIN:
                    sourceValue = "wx";
                    break;
                case QQ:
                    sourceValue = "qq";
                    break;
                default:
                    break;
            }
            UserHttpManager.getInstance().bindMobile(openId, sourceValue, accessToken, "", "", "",
                    "", null);
        }

        @Override
        public void onAuthFailed(String code, String message, AuthManager.AuthChannel channel) {
            if (isFinishing()) {
                return;
            }

            // Only a "503" failure shows the returned message; other failures and cancels just
            // hide the loading view.
            hideLoading();

            if ("503".equals(code)) {
                ToastUtils.showToast(AccoutSafeActivity.this, message);
            }
        }

        @Override
        public void onCancel() {
            if (isFinishing()) {
                return;
            }

            hideLoading();
        }
    };

    /**
     * Chooses the confirmation text by index: 0 wx, 1 sina, 2 qq. Any other value gives an empty
     * message. Confirming sends bindRid with the stored bean's rid and source; the unbind outcome
     * is handled by the type 22 event branch.
     */
    private void confirmUnbind(final int unbindType) {
        String message = "";
        if (unbindType == 0) {
            message = StringUtils.getString(R.string.cpn);
        } else if (unbindType == 1) {
            message = StringUtils.getString(R.string.cpm);
        } else if (unbindType == 2) {
            message = StringUtils.getString(R.string.cpl);
        }
        bindDialogManager.showDialog(BindDialogManager.BindType.UnBind, message, "", new BindDialogManager.ButtonClickListener() {

            @Override
            public void onConfirmClick() {
                if (unbindType == 0) {
                    if (wxBind != null) {
                        UserHttpManager.getInstance().bindRid(wxBind.rid, wxBind.source, null);
                    }
                } else if (unbindType == 1) {
                    if (sinaBind != null) {
                        UserHttpManager.getInstance().bindRid(sinaBind.rid, sinaBind.source, null);
                    }
                } else if (unbindType == 2) {
                    if (qqBind != null) {
                        UserHttpManager.getInstance().bindRid(qqBind.rid, qqBind.source, null);
                    }
                }
            }

            @Override
            public void onCancelClick() {
                // BindDialogManager has already dismissed the dialog before calling this, so this
                // second dismiss does nothing.
                bindDialogManager.dismissDialog();
            }
        });
    }

    /**
     * Receives every UserBean posted to the bus and handles each type its cases list. isFinishing
     * stops view updates after the user has left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean result) {
        if (isFinishing()) {
            return;
        }

        switch (result.type) {
            // Type 21 carries the full bind list. bindList is replaced by the server list, and
            // each known source sets its flag, bean, name and bound-style button. Flags are only
            // set true here, never cleared. A success with a null list leaves dataLoaded false, so
            // clicks stay blocked.
            case 21:
                hideLoading();
                if (result.errno == 0) {
                    if (result.binds != null) {
                        dataLoaded = true;
                        bindList = result.binds;
                        for (BindBean bean : result.binds) {
                            if ("sina".equals(bean.source)) {
                                sinaBound = true;
                                sinaBind = bean;
                                if (bean != null && !TextUtils.isEmpty(bean.name)) {
                                    sinaNameView.setText(bean.name);
                                }
                                sinaBindButton.setText(StringUtils.getString(R.string.cpo));
                                sinaBindButton.setBackgroundResource(R.drawable.a7_);
                            } else if ("wx".equals(bean.source)) {
                                wxBound = true;
                                wxBind = bean;
                                if (bean != null && !TextUtils.isEmpty(bean.name)) {
                                    wxNameView.setText(bean.name);
                                }
                                wxBindButton.setText(StringUtils.getString(R.string.cpo));
                                wxBindButton.setBackgroundResource(R.drawable.a7_);
                            } else if ("qq".equals(bean.source)) {
                                qqBound = true;
                                qqBind = bean;
                                if (bean != null && !TextUtils.isEmpty(bean.name)) {
                                    qqNameView.setText(bean.name);
                                }
                                qqBindButton.setText(StringUtils.getString(R.string.cpo));
                                qqBindButton.setBackgroundResource(R.drawable.a7_);
                            } else if ("mobile".equals(bean.source)) {
                                mobileBind = bean;
                                mobileNumber = bean.rid;
                                // Strips the getMbCode prefix. For example, with a 3-character
                                // prefix and a rid of that prefix plus 11 digits, substring(3)
                                // keeps just the 11 digits.
                                if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.startsWith(UserUtils.getInstance().getMbCode())) {
                                    mobileNumber = mobileNumber.substring(UserUtils.getInstance().getMbCode().length());
                                }
                                // Called from inside the loop, so it runs once for each phone
                                // entry.
                                refreshBindViews();
                            }
                        }

                    }
                } else {
                    if (destroyed) {
                        return;
                    }
                    ToastUtils.showToast(this, getString(R.string.bk8));
                }
                break;
            // Type 20 reports a bind attempt. On success the first entry of result.binds becomes
            // that channel's bean, and all entries are appended to bindList. loadBindStatus then
            // refetches, and the type 21 reply replaces bindList with the server's list.
            case 20:
                if (result.errno == 0) {
                    if ("wx".equals(result.source)) {
                        wxBound = true;
                        wxBind = result.binds.get(0);
                        bindList.addAll(result.binds);
                        wxBindButton.setText(StringUtils.getString(R.string.cpo));
                        wxBindButton.setBackgroundResource(R.drawable.a7_);
                    } else if ("sina".equals(result.source)) {
                        sinaBound = true;
                        sinaBind = result.binds.get(0);
                        bindList.addAll(result.binds);
                        sinaBindButton.setText(StringUtils.getString(R.string.cpo));
                        sinaBindButton.setBackgroundResource(R.drawable.a7_);
                    } else if ("qq".equals(result.source)) {
                        qqBound = true;
                        qqBind = result.binds.get(0);
                        bindList.addAll(result.binds);
                        qqBindButton.setText(StringUtils.getString(R.string.cpo));
                        qqBindButton.setBackgroundResource(R.drawable.a7_);
                    }

                    loadBindStatus();
                } else if (result.errno == 1115 || result.errno == 1116 || result.errno == 1117) {
                    if (destroyed) {
                        return;
                    }
                    bindDialogManager.showDialog(BindDialogManager.BindType.BindFail,
                            getString(R.string.bfs), result.errmsg,
                            new BindDialogManager.ButtonClickListener() {
                                @Override
                                public void onConfirmClick() {
                                }

                                @Override
                                public void onCancelClick() {
                                    bindDialogManager.dismissDialog();
                                }
                            });
                } else {
                    if (destroyed) {
                        return;
                    }
                    ToastUtils.showToast(this, result.errmsg);
                }
                break;

            // Type 22 reports an unbind. On success the channel flag is cleared and its bean is
            // removed from bindList, which shrinks the count canUnbind checks. The button and
            // default label are also restored before the success dialog.
            case 22:
                if (result.errno == 0) {
                    if ("wx".equals(result.source)) {
                        wxBound = false;
                        bindList.remove(wxBind);
                        wxBindButton.setText(StringUtils.getString(R.string.cmj));
                        wxBindButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
                        wxNameView.setText("微信");
                    } else if ("sina".equals(result.source)) {
                        sinaBound = false;
                        bindList.remove(sinaBind);
                        sinaBindButton.setText(StringUtils.getString(R.string.cmj));
                        sinaBindButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
                        sinaNameView.setText("微博");
                    } else if ("qq".equals(result.source)) {
                        qqBound = false;
                        bindList.remove(qqBind);
                        qqBindButton.setText(StringUtils.getString(R.string.cmj));
                        qqBindButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
                        qqNameView.setText("QQ");
                    }

                    if (destroyed) {
                        return;
                    }
                    showUnbindSuccess();
                } else {
                    if (destroyed) {
                        return;
                    }
                    ToastUtils.showToast(this, result.errmsg);
                }
                break;

            // Both types close the screen.
            case 44:
            case 45:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Returns false when bindList holds one binding or none, for example only wx bound. It then
     * offers to bind a phone instead, and confirming opens RegisterActivity under request 100. The
     * result is used for the guard clause alone.
     */
    private boolean canUnbind() {
        if (bindList.size() <= 1) {
            bindDialogManager.showDialog(BindDialogManager.BindType.UnBindFail, StringUtils.getString(R.string.cpj),
                    StringUtils.getString(R.string.cmi), new BindDialogManager.ButtonClickListener() {
                        @Override
                        public void onConfirmClick() {
                            bindDialogManager.dismissDialog();
                            Intent bindIntent = new Intent(AccoutSafeActivity.this, RegisterActivity.class);
                            bindIntent.putExtra("type", 1);
                            startActivityForResult(bindIntent, 100);
                        }

                        @Override
                        public void onCancelClick() {
                            bindDialogManager.dismissDialog();
                        }
                    });
            return false;
        }
        return true;
    }

    private void loadBindStatus() {
        // Fire-and-forget request; the screen updates only when an event arrives.
        UserHttpManager.getInstance().getBinds(null);
    }

    private void refreshPasswordStatus() {
        // When the device check is on, a status text and left icon are shown; otherwise only the
        // right arrow remains.
        if (UserUtils.isCheckDevice()) {
            passwordStatusView.setText(StringUtils.getString(R.string.com));
            passwordStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.auh, 0, R.drawable.ax, 0);
        } else {
            passwordStatusView.setText("");
            passwordStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes only for the top bar's left button id; other views passed in are ignored.
     */
    public void onClickTopLeftListener(View view) {
        if (view.getId() == com.qihoo.qchatkit.R.id.top_bar_left_btn) {
            finish();
        }
    }

    private void showUnbindSuccess() {
        // Runs only when exactly one binding remains, to name the last one. For example, after
        // unbinding qq with only the phone left, it picks the phone text. An unknown source gives
        // a null message.
        if (bindList.size() != 1) {
            return;
        }
        BindBean bindBean = bindList.get(0);
        String message = null;
        if ("wx".equals(bindBean.source)) {
            message = StringUtils.getString(R.string.cob);
        } else if ("sina".equals(bindBean.source)) {
            message = StringUtils.getString(R.string.coa);
        } else if ("qq".equals(bindBean.source)) {
            message = StringUtils.getString(R.string.co_);
        } else if ("mobile".equals(bindBean.source)) {
            message = StringUtils.getString(R.string.co9);
        }
        bindDialogManager.showDialog(BindDialogManager.BindType.UnBindSuc, StringUtils.getString(R.string.cpi),
                message, new BindDialogManager.ButtonClickListener() {

                    @Override
                    public void onConfirmClick() {
                    }

                    @Override
                    public void onCancelClick() {
                        bindDialogManager.dismissDialog();
                    }
                });
    }

    /**
     * Toggles the screen between the phone-known and no-phone layouts. Writing mobileNumber back
     * into mobileBind.rid means the rid holds the number without its prefix after a type 21 reply.
     */
    private void refreshBindViews() {
        if (mobileBind != null && !TextUtils.isEmpty(mobileNumber)) {
            mobileBind.rid = mobileNumber;

            findViewById(R.id.c_q).setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);

            changePhoneButton.setVisibility(View.VISIBLE);
            changePhoneButton.setText(Utils.formatPhoneNumber(mobileNumber));
            changePhoneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0);
            changePhoneButton.setEnabled(true);

            // Both branches show the same buttons; only the password row label differs.
            if (UserUtils.isHasPass()) {
                passwordLabel.setText(StringUtils.getString(R.string.co2));
                changePhoneButton.setVisibility(View.VISIBLE);
                bindPhoneButton.setVisibility(View.GONE);
            } else {
                passwordLabel.setText(StringUtils.getString(R.string.cp2));
                changePhoneButton.setVisibility(View.VISIBLE);
                bindPhoneButton.setVisibility(View.GONE);
            }

            safetyCenterButton.setVisibility(View.VISIBLE);
            safetyCenterDivider.setVisibility(View.VISIBLE);
            findViewById(R.id.mw).setVisibility(View.VISIBLE);
        } else {
            bindPhoneButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
            bindPhoneButton.setTextColor(this.getResources().getColor(com.qihoo.qchatkit.R.color.pink_btn_text_color));
            bindPhoneButton.setText(StringUtils.getString(R.string.cmj));
            bindPhoneButton.setVisibility(View.VISIBLE);
            changePhoneButton.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            findViewById(R.id.c_q).setVisibility(View.GONE);

            safetyCenterButton.setVisibility(View.GONE);
            safetyCenterDivider.setVisibility(View.GONE);
            findViewById(R.id.mw).setVisibility(View.GONE);
        }
    }

    private void openChangeBindPhone() {
        // Uses request 100 too, so a returned "mobile" extra is handled the same way as a first
        // phone bind.
        Intent intent = new Intent(this, GenghuanhaomaActivity.class);
        if (!TextUtils.isEmpty(mobileNumber)) {
            intent.putExtra("mobile", mobileNumber);
        }
        startActivityForResult(intent, 100);
    }

    private void openHelpPage() {
        JumpUtils.H5Inner.create(H5UrlConstants.ACCOUNT_SAFE_HELP).open(this);
    }

    private void openSafetyCenter() {
        Intent intent = new Intent(this, KuaiyaSafetyCenter.class);
        if (!TextUtils.isEmpty(mobileNumber)) {
            intent.putExtra("mobile", mobileNumber);
        }
        startActivity(intent);
    }

    private void openAccountProtection() {
        Intent intent = new Intent(this, AccountProtection.class);
        if (!TextUtils.isEmpty(mobileNumber)) {
            // Passes only a flag that a phone is known, not the number itself.
            intent.putExtra("bind", true);
        }
        startActivity(intent);
    }
}
