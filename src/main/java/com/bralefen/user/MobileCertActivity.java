package com.bralefen.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.auth.JIguangAuthor;
import com.rallavel.lib.asocial.auth.JgLoginInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One-tap login with the phone number of this SIM ("mobile cert"): the login screen opens it
 * once the carrier has told the masked number (login_data_security_phone) and who checked it
 * (mobile_cert_operator). A tap asks the carrier service for the login token and activates the
 * account with it (source jg_verify); the screen answers RESULT_OK once logged in. "Use another
 * number", or a failed carrier answer, goes back with RESULT_CANCELED so the text-code login
 * can be used.
 */
public class MobileCertActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView loginButton;
    private TextView otherButton;
    private int loginType;
    private boolean waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        loginType = intent.getIntExtra("login_type", 0);
        String phone = intent.getStringExtra("login_data_security_phone");
        String operator = intent.getStringExtra("mobile_cert_operator");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding * 3, padding, padding);
        root.setBackgroundResource(R.color.beans_dialog_background);
        addText(root, getString(R.string.beans_mobile_cert_title), 16, R.color.beans_dialog_title);
        addText(root, TextUtils.isEmpty(phone) ? "" : phone, 24, R.color.beans_dialog_title);
        if (!TextUtils.isEmpty(operator)) {
            addText(root, getString(R.string.beans_mobile_cert_operator, operator), 12, R.color.beans_dialog_cancel);
        }
        loginButton = addText(root, getString(R.string.beans_mobile_cert_login), 16, R.color.beans_dialog_ok);
        otherButton = addText(root, getString(R.string.beans_mobile_cert_other), 14, R.color.beans_dialog_text);
        loginButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        setContentView(root);
        EventBusManager.getInstance().getDefaultBus().register(this);
    }

    private TextView addText(LinearLayout root, CharSequence text, int sizeSp, int colorRes) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(getResources().getColor(colorRes));
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            if (!waiting) {
                waiting = true;
                new JIguangAuthor().loginAuth(AuthManager.AuthChannel.JG_MOBILE_CERT);
            }
        } else if (v == otherButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** The carrier's answer: 6000 carries the login token (as the message). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JgLoginInfo info) {
        if (info == null || info.channel != AuthManager.AuthChannel.JG_MOBILE_CERT || isFinishing()) {
            return;
        }
        if (info.code == JgLoginInfo.CODE_SUCCESS) {
            UserRequestActiveParams params = new UserRequestActiveParams();
            params.rid = String.valueOf(info.code);
            params.source = "jg_verify";
            params.code = info.message;
            params.loginType = loginType;
            UserNetHelper.activeUser(params, null);
        } else {
            waiting = false;
            ToastUtils.showToast(this, getString(R.string.beans_mobile_cert_failed));
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** The activation's answer (type 1): logged in, or the error to show. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (bean == null || bean.type != 1 || !waiting || isFinishing()) {
            return;
        }
        waiting = false;
        if (bean.errno == 0) {
            setResult(RESULT_OK);
            finish();
        } else if (!TextUtils.isEmpty(bean.errmsg)) {
            ToastUtils.showToast(this, bean.errmsg);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
        super.onDestroy();
    }
}
