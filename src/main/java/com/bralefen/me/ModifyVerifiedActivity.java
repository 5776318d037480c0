/*
 * Lets the user edit their real name, credentials, phone, nickname and signature, then send that
 * data on to code validation. onCreate prefills the fields from cached profile values and asks the
 * server for the stored verified info, which arrives later as an event. A valid save tap builds a
 * VerifiedInfoBean, sends a profile update first if the nickname or signature changed, and then
 * requests a verification code for the phone. Once the code is sent, ValidateCodeActivity opens
 * with the bean. A successful result from it closes this screen with RESULT_OK.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.ValidateCodeActivity;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.qihoo.qchatkit.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyVerifiedActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TopBarView topBar;
    private View loadingView;
    private EditText realNameInput;
    private EditText credentialsInput;
    private EditText phoneInput;
    private EditText nicknameInput;
    private EditText signatureInput;
    /**
     * Raw text of the phone field, updated by phoneWatcher on every edit; this is its only source,
     * since nothing fills the phone field.
     */
    private String mobile;
    /**
     * Null until a save tap passes every check; that tap fills it and startValidateCodeActivity
     * sends it on.
     */
    private VerifiedInfoBean verifiedInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ixvavan.kuaiya.R.layout.qw);
        // EventBus throws if the same object registers twice, hence the check; onClick uses the
        // same guard because the code-sent branch unregisters.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initView();
        // The reply comes back as a type 24 UserBean event handled in onEventMainThread.
        UserHttpManager.getInstance().getVerifiedInfo(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by startValidateCodeActivity, so only a successful
        // validation closes this screen and passes RESULT_OK up to its caller.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Replies can arrive after finish() has been called, so they are dropped here.
        if (isFinishing()) {
            return;
        }
        switch (userBean.type) {
            // verified info loaded
            case 24:
                if (userBean.errno == 0 && userBean.verifiedInfo != null) {
                    showVerifiedInfo(userBean.verifiedInfo);
                }
                break;
            // verification code request finished
            case 5:
                hideLoading();
                if (userBean.errno == 0) {
                    ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.ccw));
                    startValidateCodeActivity();
                    // Unregistering stops further user events while the code screen is open;
                    // onClick registers again if the user returns and saves once more.
                    if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                        EventBusManager.getInstance().getEventBus().unregister(this);
                    }
                } else {
                    ToastUtils.showToast(this, userBean.errmsg);
                }
                break;
            // profile update finished
            case 26:
                if (userBean.errno == 0) {
                    // The profile change is stored, so the chain goes on as it does when nothing
                    // changed: it requests the verify code, whose result returns as type 5.
                    UserNetHelper.getMobileCode(getFullMobile(), "verify", UserUtils.getInstance().getUserId(), UserUtils.getInstance().getToken(), null);
                } else {
                    hideLoading();
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bb3));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen at once; only the dialog's confirm button calls finish().
        final BindDialogManager dialog = new BindDialogManager(this);
        dialog.showDialog(BindDialogManager.BindType.Logout, StringUtils.getString(com.ixvavan.kuaiya.R.string.ban), "", new BindDialogManager.ButtonClickListener() {
            @Override
            public void onCancelClick() {
                dialog.dismissDialog();
            }

            @Override
            public void onConfirmClick() {
                dialog.dismissDialog();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_right_btn:
                // The checks run in order, and the first one that fails shows its toast and
                // returns, so no request is sent and loading is never shown.
                if (!HttpUtilsLite.isNetworkAvailable(this)) {
                    ToastUtils.showToast(this, this.getString(com.qihoo.qchat.R.string.network_disabled));
                    return;
                }

                String realName = realNameInput.getText().toString();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.b9x));
                    return;
                }
                String credentials = credentialsInput.getText().toString();
                if (TextUtils.isEmpty(credentials)) {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.b9w));
                    return;
                }

                String nickname = nicknameInput.getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bb2));
                    return;
                }
                String signature = signatureInput.getText().toString();
                if (TextUtils.isEmpty(signature)) {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bcc));
                    return;
                }

                // mobile stays null until the user types in the phone field, so an untouched field
                // fails here.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bbf));
                    return;
                }

                // A new bean on each valid tap, so a retry never carries values from an earlier
                // attempt.
                verifiedInfo = new VerifiedInfoBean();
                verifiedInfo.credentials = credentials;
                verifiedInfo.realname = realName;
                verifiedInfo.mobile = getFullMobile();
                verifiedInfo.nickname = nickname;
                verifiedInfo.signature = signature;
                if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                    EventBusManager.getInstance().getEventBus().register(this);
                }
                showLoading();
                JSONObject extendAction = new JSONObject();
                try {
                    // Only fields that differ from the cached profile are added. Example: same
                    // nickname but new signature gives extendAction one key, so the update path is
                    // taken.
                    if (!UserUtilsLite.getNickname().equals(nickname)) {
                        extendAction.put("nickname", nickname);
                    }
                    if (!UserUtilsLite.getSignature().equals(signature)) {
                        extendAction.put("signature", signature);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both branches end in getMobileCode: here directly, or through the type 26 event
                // once the update succeeds.
                if (extendAction.length() > 0) {
                    UserHttpManager.getInstance().updateNickname(nickname, null);
                } else {
                    UserNetHelper.getMobileCode(getFullMobile(), "verify", UserUtils.getInstance().getUserId(), UserUtils.getInstance().getToken(), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The top bar's left button goes through the same confirm dialog as the back key.
     */
    public void onClickTopLeftListener(View v) {
        onBackPressed();
    }

    // prefixes the default area code unless the number already has one
    private String getFullMobile() {
        // Example: with mobile "12345" this returns the default area code followed by "12345"; a
        // value such as "+4412345" is returned unchanged.
        if (TextUtils.isEmpty(mobile) || !mobile.startsWith("+")) {
            return StringUtilsLite.getDefaultAreaCode() + mobile;
        }
        return mobile;
    }

    private void initView() {
        loadingView = findViewById(R.id.loading_view);
        // Only loadingView is touched, so this can run before the other views are looked up.
        hideLoading();

        topBar = findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bah));
        topBar.rightButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.co8));
        topBar.rightButton.setOnClickListener(this);

        realNameInput = findViewById(com.ixvavan.kuaiya.R.id.agl);
        credentialsInput = findViewById(com.ixvavan.kuaiya.R.id.agc);
        phoneInput = findViewById(com.ixvavan.kuaiya.R.id.agj);
        // Nothing calls setText on the phone field, so mobile changes only when the user types.
        phoneInput.addTextChangedListener(phoneWatcher);
        nicknameInput = findViewById(com.ixvavan.kuaiya.R.id.agh);
        signatureInput = findViewById(com.ixvavan.kuaiya.R.id.agr);


        // Cached values show at once; the type 24 reply later replaces them through
        // showVerifiedInfo.
        realNameInput.setText(UserUtilsLite.getRealName());
        credentialsInput.setText(UserUtilsLite.getCredentials());
        nicknameInput.setText(UserUtilsLite.getNickname());
        signatureInput.setText(UserUtilsLite.getSignature());
    }

    private void startValidateCodeActivity() {
        Intent intent = new Intent(this, ValidateCodeActivity.class);
        intent.putExtra("verifiedInfoBean", verifiedInfo);
        intent.putExtra("type", 2);
        // The result comes back to onActivityResult under request code 1001.
        startActivityForResult(intent, 1001);
    }

    private void hideLoading() {
        // Null check guards against a layout without a loading view.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The phone field is left alone, so mobile keeps whatever the user typed.
     */
    private void showVerifiedInfo(VerifiedInfoBean verifiedInfo) {
        realNameInput.setText(verifiedInfo.realname);
        credentialsInput.setText(verifiedInfo.credentials);
        nicknameInput.setText(verifiedInfo.nickname);
        signatureInput.setText(verifiedInfo.signature);
    }

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged runs on every edit, including deletions, so mobile always matches the
            // field.
            mobile = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
