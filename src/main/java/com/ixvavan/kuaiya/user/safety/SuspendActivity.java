/*
 * Runs a phone-verified form that either freezes an account (number plus SMS code) or unfreezes it
 * (number, SMS code and a new password), chosen by the "status" and "mobile" intent extras read in
 * initViews. Three TextWatchers copy each field into mobileText, passwordText and codeText and
 * recompute which buttons are enabled, so every enablement check reads those cached strings rather
 * than the views. Sending a code starts a 60-second countdown driven by WeakHandler messages, and
 * the code request's outcome comes back as a UserBean event on EventBus. Each submit posts a
 * request and, on success, shows a non-cancelable dialog whose confirm posts a UserBean event and
 * finishes the activity.
 */
package com.ixvavan.kuaiya.user.safety;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.location.Location;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.lidroid.xutils.BaseBean;
import com.qihoo.qpush.report.StatAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuspendActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Request code for the area-code picker; onActivityResult only accepts results carrying this
     * value.
     */
    private static final int REQUEST_CODE_AREA_LIST = 102;
    /**
     * The only message the handler is sent; handleMessage does not check msg.what, so every
     * message delivered counts as one tick.
     */
    private static final int MESSAGE_WHAT_SECOND_REFRESH = 0;
    /**
     * Countdown length in ticks; each tick is scheduled 1000 ms after the previous one, so the
     * button stays locked for about a minute.
     */
    private static final int DEFAULT_COUNTDOWN_SECONDS = 60;

    private TextView titleView;
    private EditText mobileInput;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView passwordToggle;
    private TextView clearMobileView;
    private TextView clearPasswordView;
    private TextView clearCodeView;
    private TextView sendCodeButton;
    private Button freezeButton;
    private Button unfreezeButton;
    private View unfreezeLayout;
    private View passwordErrorView;
    private View loadingView;
    private View areaCodeSelector;
    private TextView areaCodeView;
    /**
     * Raw "status" extra; besides picking the screen mode it is passed to getMobileCode as the
     * code request's purpose.
     */
    private String status;
    /**
     * Either the literal "login", which leaves the number editable, or a number that is prefilled
     * and locked.
     */
    private String intentMobile;
    /**
     * Cached field texts, written only by the TextWatchers; they stay null until the field first
     * changes, which TextUtils.isEmpty treats as empty.
     */
    private String mobileText;
    private String codeText;
    private String passwordText;
    /**
     * Holds only the most recent submit request so onDestroy can cancel it; a later submit
     * replaces the reference.
     */
    private HttpTask requestTask;
    private View customerServiceView;
    private UserUtils userUtils;

    private void initViews() {
        titleView = findViewById(R.id.d40);
        TopBarView topBarView = findViewById(R.id.d0);
        passwordErrorView = findViewById(R.id.ca6);
        freezeButton = findViewById(R.id.p9);
        areaCodeSelector = findViewById(R.id.coy);
        areaCodeView = findViewById(R.id.coz);
        areaCodeSelector.setOnClickListener(this);
        mobileInput = findViewById(R.id.bpt);
        sendCodeButton = findViewById(R.id.ct_);
        sendCodeButton.setOnClickListener(this);
        unfreezeLayout = findViewById(R.id.ca5);
        passwordInput = findViewById(R.id.ca4);
        // Watchers are attached before the prefill further down, so setText(intentMobile) fires
        // mobileWatcher and fills mobileText, enabling the send-code button without user input.
        mobileInput.addTextChangedListener(mobileWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        codeInput = findViewById(R.id.a0k);
        codeInput.addTextChangedListener(codeWatcher);
        clearMobileView = findViewById(R.id.a04);
        clearMobileView.setOnClickListener(this);
        clearPasswordView = findViewById(R.id.a06);
        clearPasswordView.setOnClickListener(this);
        clearCodeView = findViewById(R.id.zu);
        clearCodeView.setOnClickListener(this);
        passwordToggle = findViewById(R.id.ca7);
        passwordToggle.setOnClickListener(this);
        freezeButton.setOnClickListener(this);
        // Both submit buttons start disabled; only updateSubmitButtons, run from the watchers,
        // enables them.
        freezeButton.setEnabled(false);
        unfreezeButton = findViewById(R.id.pl);
        unfreezeButton.setOnClickListener(this);
        unfreezeButton.setEnabled(false);
        Intent intent = getIntent();
        status = intent.getStringExtra("status");
        intentMobile = intent.getStringExtra("mobile");
        // A status other than "freeze" or "unfreeze" changes neither title nor button visibility
        // and leaves isFrozen false, so the three-field rule applies.
        if (status.equals("freeze")) {
            isFrozen = true;
            titleView.setText(StringUtils.getString(R.string.cat, new Object[0]));
            freezeButton.setVisibility(View.VISIBLE);
            unfreezeButton.setVisibility(View.GONE);
        } else if (status.equals("unfreeze")) {
            isFrozen = false;
            titleView.setText(StringUtils.getString(R.string.cd_, new Object[0]));
            freezeButton.setVisibility(View.GONE);
            unfreezeButton.setVisibility(View.VISIBLE);
            unfreezeLayout.setVisibility(View.VISIBLE);
        }
        if (intentMobile.equals("login")) {
            mobileInput.setEnabled(true);
            mobileInput.setHint(StringUtils.getString(R.string.cbc, new Object[0]));
            freezeButton.setEnabled(false);
            unfreezeButton.setEnabled(false);
        } else {
            mobileInput.setEnabled(false);
            mobileInput.setText(intentMobile);
            // Clears the label's compound drawables to match the click listener removed on the
            // next line.
            areaCodeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            areaCodeSelector.setOnClickListener(null);
        }
        customerServiceView = findViewById(R.id.d0i);
        customerServiceView.setOnClickListener(this);
        loadingView = findViewById(R.id.bjl);
        // Consume all touches while the loading overlay is shown
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void openCustomerService() {
        KefuUtils.openKefu();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A locked number field never shows its clear button, even when it holds text.
     */
    private void updateClearMobileVisibility() {
        if (!mobileInput.isEnabled()) {
            clearMobileView.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(mobileText)) {
            clearMobileView.setVisibility(View.GONE);
        } else {
            clearMobileView.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearPasswordVisibility() {
        if (TextUtils.isEmpty(passwordText)) {
            clearPasswordView.setVisibility(View.GONE);
        } else {
            clearPasswordView.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearCodeVisibility() {
        if (TextUtils.isEmpty(codeText)) {
            clearCodeView.setVisibility(View.GONE);
        } else {
            clearCodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares against the shared PasswordTransformationMethod instance; after swapping, the
     * selection is moved back to the end so the cursor does not jump.
     */
    private void togglePasswordVisibility() {
        if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.length());
            passwordToggle.setBackgroundResource(R.drawable.a0h);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.length());
            passwordToggle.setBackgroundResource(R.drawable.a0g);
        }
    }

    /**
     * Fails fast with a toast when offline. The countdown starts as soon as the request is issued;
     * if the server rejects it, the type 5 UserBean event resets the countdown.
     */
    private void sendVerifyCode() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        // With no status the code request is skipped, but the countdown still runs.
        if (!TextUtils.isEmpty(status)) {
            UserNetHelper.getMobileCode(getFullMobile(), status, areaName, areaCode, null);
        }
        startCountdown();
    }

    /**
     * Removes the pending tick first so no late message can decrement after the reset and restart
     * the display.
     */
    private void resetCountdown() {
        handler.removeMessages(MESSAGE_WHAT_SECOND_REFRESH);
        isCountingDown = false;
        countdownSeconds = DEFAULT_COUNTDOWN_SECONDS;
        sendCodeButton.setText(StringUtils.getString(R.string.cch, new Object[0]));
        sendCodeButton.setEnabled(true);
        sendCodeButton.setTextColor(getResources().getColorStateList(R.color.z_));
        sendCodeButton.setBackgroundResource(R.drawable.a7x);
    }

    /**
     * Removing any queued tick before scheduling a new one keeps one tick chain alive, so repeated
     * starts never make the countdown run at double speed.
     */
    private void startCountdown() {
        countdownSeconds = DEFAULT_COUNTDOWN_SECONDS;
        isCountingDown = true;
        handler.removeMessages(MESSAGE_WHAT_SECOND_REFRESH);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setBackgroundResource(R.drawable.a7v);
        sendCodeButton.setText(StringUtils.getString(R.string.cc_, new Object[]{String.valueOf(countdownSeconds)}));
        sendCodeButton.setTextColor(getResources().getColor(R.color.a0d));
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SECOND_REFRESH, 1000L);
    }

    /**
     * While counting down, the locked styling wins regardless of the number; when idle, the button
     * is enabled only if mobileText is non-empty.
     */
    private void updateSendCodeButton() {
        if (isCountingDown) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.a7v);
            sendCodeButton.setTextColor(getResources().getColor(R.color.a0d));
            return;
        }
        if (!TextUtils.isEmpty(mobileText)) {
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setEnabled(false);
        }
        sendCodeButton.setBackgroundResource(R.drawable.a7x);
        sendCodeButton.setTextColor(getResources().getColorStateList(R.color.z_));
    }

    /**
     * Freeze mode needs number and code; otherwise number, password and code are all required.
     * Password strength is not checked here; a weak password only sets the "weak" flag on submit.
     */
    private void updateSubmitButtons() {
        if (isFrozen) {
            if (!TextUtils.isEmpty(mobileText) && !TextUtils.isEmpty(codeText)) {
                freezeButton.setEnabled(true);
            } else {
                freezeButton.setEnabled(false);
            }
        } else if (!TextUtils.isEmpty(mobileText) && !TextUtils.isEmpty(passwordText) && !TextUtils.isEmpty(codeText)) {
            freezeButton.setEnabled(true);
            unfreezeButton.setEnabled(true);
        } else {
            freezeButton.setEnabled(false);
            unfreezeButton.setEnabled(false);
        }
    }

    private void openAreaCodeList() {
        startActivityForResult(new Intent(this, PhoneNumberListActivity.class), REQUEST_CODE_AREA_LIST);
    }

    /**
     * Example: startCountdown shows 60 and schedules a tick; the first tick shows 59, and so on,
     * until the 60th tick reaches 0 and resetCountdown runs. The final updateSendCodeButton then
     * applies idle styling based on mobileText, so an emptied number keeps the button disabled.
     */
    @Override
    public void handleMessage(Message msg) {
        countdownSeconds--;
        if (countdownSeconds <= 0) {
            resetCountdown();
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(StringUtils.getString(R.string.cc_, new Object[]{String.valueOf(countdownSeconds)}));
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SECOND_REFRESH, 1000L);
            isCountingDown = true;
        }
        updateSendCodeButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks and other request codes; a picked bean updates both area fields
        // before the label is redrawn.
        if (requestCode == REQUEST_CODE_AREA_LIST && resultCode == Activity.RESULT_OK && data != null) {
            PhoneNumberBean bean = data.getParcelableExtra("bean");
            if (bean != null) {
                areaName = bean.zh;
                areaCode = bean.codes;
                updateAreaCodeLabel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each registered view id to its action; the clear buttons only empty the field,
        // and the watchers then refresh the cached text and button states.
        switch (v.getId()) {
            case R.id.a04: {
                mobileInput.setText("");
            }
            break;
            case R.id.a06: {
                passwordInput.setText("");
            }
            break;
            case R.id.ca7: {
                togglePasswordVisibility();
            }
            break;
            case R.id.zu: {
                codeInput.setText("");
            }
            break;
            case R.id.coy: {
                openAreaCodeList();
            }
            break;
            case R.id.d5t:
            case R.id.d5w: {
                onBackPressed();
            }
            break;
            case R.id.d0i: {
                openCustomerService();
            }
            break;
            case R.id.ct_: {
                sendVerifyCode();
            }
            break;
            case R.id.p9: {
                submitFreeze();
            }
            break;
            case R.id.pl: {
                submitUnfreeze();
            }
            break;
        }
    }

    /**
     * A number typed with a leading "+" is sent as is; otherwise the area code is prefixed, e.g.
     * areaCode "86" and mobileText "123" give "86123".
     */
    private String getFullMobile() {
        if (!TextUtils.isEmpty(mobileText) && mobileText.startsWith("+")) {
            return mobileText;
        }
        return (TextUtils.isEmpty(areaCode) ? "" : areaCode) + mobileText;
    }

    /**
     * Shows name and code separated by a space, e.g. areaName "A" and areaCode "1" give "A 1".
     */
    private void updateAreaCodeLabel() {
        areaCodeView.setText(areaName + " " + areaCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is guarded so it is not repeated, and it happens before the views are built
        // so code-request events can be received.
        if (!EventBusManager.getInstance().getSubscribeBus().isRegistered(this)) {
            EventBusManager.getInstance().getSubscribeBus().register(this);
        }
        setContentView(R.layout.eu);
        userUtils = UserUtils.getInstance();
        initViews();
        // Profile values replace the field defaults only after initViews, then the label is drawn
        // once with them.
        areaCode = userUtils.getMbCode();
        areaName = userUtils.getMbRegion();
        updateAreaCodeLabel();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and cancelling the in-flight request stop later callbacks from touching
        // this destroyed activity's views.
        if (EventBusManager.getInstance().getSubscribeBus().isRegistered(this)) {
            EventBusManager.getInstance().getSubscribeBus().unregister(this);
        }
        if (requestTask != null) {
            requestTask.cancel();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Only type 5 events are handled; on a nonzero errno the countdown is reset so the user
        // can request again at once, and an empty errmsg falls back to a fixed string.
        if (userBean.type == 5) {
            if (userBean.errno == 0) {
                ToastUtils.showToast(this, getString(R.string.c4a));
            } else {
                resetCountdown();
                ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.c4_) : userBean.errmsg);
            }
        }
    }

    /**
     * Cannot be dismissed by back or outside touch, so confirm is the only exit; it posts a type
     * 44 UserBean on the post bus and then finishes.
     */
    private void showFreezeResultDialog() {
        CustomDialogConfirm dialog = new CustomDialogConfirm(this);
        dialog.setTitleText(StringUtils.getString(R.string.cau, new Object[0]));
        dialog.setContent(StringUtils.getString(R.string.ccg, new Object[0]));
        dialog.setConfirmText(StringUtils.getString(R.string.cap, new Object[0]));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDismissListener(new CustomDialogConfirm.DismissListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirmWithTag(Object confirmTag) {
            }

            @Override
            public void onConfirm() {
                UserBean event = new UserBean();
                event.type = 44;
                EventBusManager.getInstance().getPostBus().post(event);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the freeze dialog, but the confirm posts a type 45 event.
     */
    private void showUnfreezeResultDialog() {
        asContext();
        CustomDialogConfirm dialog = new CustomDialogConfirm(this);
        dialog.setTitleText(StringUtils.getString(R.string.cda, new Object[0]));
        dialog.setContent(StringUtils.getString(R.string.ca9, new Object[0]));
        dialog.setConfirmText(StringUtils.getString(R.string.cap, new Object[0]));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDismissListener(new CustomDialogConfirm.DismissListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirmWithTag(Object confirmTag) {
            }

            @Override
            public void onConfirm() {
                UserBean event = new UserBean();
                event.type = 45;
                EventBusManager.getInstance().getPostBus().post(event);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shows the blocking overlay until a response or failure arrives. The password is hashed with
     * MD5 before sending, while the strength flag is computed from the plain text.
     */
    private void submitUnfreeze() {
        showLoading();
        ModelRequestListener<AuchorMeBean> listener = new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onResponse(AuchorMeBean liveBean) {
                hideLoading();
                if (liveBean != null) {
                    // Registers the returned uid with the statistics agents first, then stores the
                    // user, marks a bound phone with "mobile" as the source, refreshes user data
                    // and syncs the IM server time.
                    StatAgent.setUserId(BaseApplication.getContext(), liveBean.uid);
                    EventAgentWrapper.setUid(liveBean.uid);
                    EventAgentWrapper.onActiveSucessEvent(BaseApplication.getContext(), "mobile");
                    if (liveBean != null) {
                        UserHttpManager.saveUser(liveBean);
                        UserUtils.saveUserInfo(liveBean);
                        UserUtils.setHasMb(true);
                        UserUtils.setSource("mobile");
                        // Stores the number as typed, without the area-code prefix that
                        // getFullMobile adds to the request.
                        UserUtils.setPhoneNumber(mobileText);
                        UserHttpManager.updateUserData2(true);
                        ImApi.getInstance().setServerTime(liveBean.time);
                    }
                    showUnfreezeResultDialog();
                }
            }

            @Override
            public void onAsyncResponse(AuchorMeBean liveBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AuchorMeBean liveBean) {
                hideLoading();
                // Errno 1104 triggers a logout only when logged in; otherwise it falls through to
                // the generic toast.
                if (errno == 1104 && UserUtilsLite.isLoggedIn()) {
                    UserBean.needAuth = true;
                    UserBean.tokenFail = true;
                    UserHttpManager.getInstance().logout(errno);
                } else if (errno == 1145) {
                    ToastUtils.showToast(asContext(), StringUtils.getString(R.string.cc1, new Object[0]));
                } else {
                    // On errno 1109 the code field is cleared, which also disables submit through
                    // codeWatcher, before the server message is shown.
                    if (errno == 1109) {
                        codeInput.setText(null);
                    }
                    ToastUtils.showToast(asContext(), errmsg);
                }
            }
        };
        ModelRequest<AuchorMeBean> request = new ModelRequest<AuchorMeBean>(1, HttpConstant.USER.UNFREEZE, listener);
        request.addPostParameter("mobile", getFullMobile());
        request.addPostParameter("code", codeText);
        request.addPostParameter("password", MD5Util.getMD5(passwordText));
        // "N" for a strong password, "Y" otherwise.
        request.addPostParameter("weak", ValidateUtils.isPasswordStrong(passwordText) ? "N" : "Y");
        // Area name and code are sent only when non-empty.
        if (!TextUtils.isEmpty(areaName)) {
            request.addPostParameter("mbregion", areaName);
        }
        if (!TextUtils.isEmpty(areaCode)) {
            request.addPostParameter("mbcode", areaCode);
        }
        // Current coordinates from Location are sent as strings.
        request.addPostParameter("lng", String.valueOf(Location.getLongitude()));
        request.addPostParameter("lat", String.valueOf(Location.getLatitude()));
        requestTask = HttpClient.send(request);
    }

    /**
     * Same flow as submitUnfreeze but without password or location parameters, and on success it
     * only shows the freeze dialog.
     */
    private void submitFreeze() {
        showLoading();
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean data) {
                hideLoading();
                if (data != null) {
                    showFreezeResultDialog();
                }
            }

            @Override
            public void onAsyncResponse(BaseBean data) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean data) {
                hideLoading();
                // Unlike the unfreeze path, errno 1104 gets no logout here and is shown as a
                // generic toast.
                if (errno == 1145) {
                    ToastUtils.showToast(asContext(), StringUtils.getString(R.string.cc1, new Object[0]));
                } else {
                    if (errno == 1109) {
                        codeInput.setText(null);
                    }
                    ToastUtils.showToast(asContext(), errmsg);
                }
            }
        };
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.USER.FREEZE, listener);
        request.addPostParameter("mobile", getFullMobile());
        request.addPostParameter("code", codeText);
        if (!TextUtils.isEmpty(areaName)) {
            request.addPostParameter("mbregion", areaName);
        }
        if (!TextUtils.isEmpty(areaCode)) {
            request.addPostParameter("mbcode", areaCode);
        }
        requestTask = HttpClient.send(request);
    }

    /**
     * Lets the anonymous listeners pass the activity as a Context, since this inside them refers
     * to the listener.
     */
    private Context asContext() {
        return this;
    }

    /**
     * Set from status in initViews; true selects the two-field freeze rule in updateSubmitButtons.
     */
    private boolean isFrozen = false;
    /**
     * Defaults only until onCreate replaces them with the profile values or the picker supplies
     * new ones.
     */
    private String areaCode = StringUtilsLite.getDefaultAreaCode();
    private String areaName = StringUtilsLite.getDefaultAreaName();
    /**
     * Delivers scheduled ticks to handleMessage through the IHandler interface this activity
     * implements.
     */
    private WeakHandler handler = new WeakHandler(this);
    private int countdownSeconds = DEFAULT_COUNTDOWN_SECONDS;
    /**
     * Read by updateSendCodeButton so text changes cannot re-enable the button mid-countdown.
     */
    private boolean isCountingDown = false;

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, then refreshes submit buttons, the clear button and
            // the send-code button in turn.
            mobileText = mobileInput.getText().toString();
            updateSubmitButtons();
            updateClearMobileVisibility();
            updateSendCodeButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordText = passwordInput.getText().toString();
            // The hint is shown only for a non-empty password that fails the strength check;
            // INVISIBLE keeps its layout space so the form does not shift.
            if (!TextUtils.isEmpty(passwordText)) {
                if (!ValidateUtils.isPasswordStrong(passwordText)) {
                    passwordErrorView.setVisibility(View.VISIBLE);
                } else {
                    passwordErrorView.setVisibility(View.INVISIBLE);
                }
            } else {
                passwordErrorView.setVisibility(View.INVISIBLE);
            }
            updateSubmitButtons();
            updateClearPasswordVisibility();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the submit buttons and the clear button depend on the code text, so the
            // send-code button is not refreshed here.
            codeText = codeInput.getText().toString();
            updateSubmitButtons();
            updateClearCodeVisibility();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
