/*
 * Screen that collects a nickname and sends it to the server as the JSON body {"nickname": ...}
 * through UserNetHelper.modifyUser with a null callback. This class handles the outcome only as a
 * UserBean posted on the shared EventBus. onEventMainThread filters that event by type 6, hides
 * the loading view, and then either finishes with RESULT_OK or shows an error toast. The screen
 * registers on the bus in onCreate, registers again in onResume if needed, and unregisters only in
 * onDestroy.
 */
package com.bralefen.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SetNickNameActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText nickNameEdit;
    private View loadingView;
    private TextView submitButton;

    /**
     * Mirrors the field's text after every change. It stays null until the first edit, and
     * submitNickName treats null the same as empty.
     */
    private String nickName;
    private TextWatcher nickNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {

            nickName = str.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        // Removes the first newline. Deleting from the Editable fires the watcher again, so each
        // further newline is removed on a later pass, and onTextChanged refreshes nickName each
        // time.
        @Override
        public void afterTextChanged(Editable str) {
            String tmp = str.toString();
            if (tmp.indexOf('\n') >= 0) {
                str.delete(tmp.indexOf('\n'), tmp.indexOf('\n') + 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.du);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initView();
    }

    private void initView() {
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        hideLoading();
        findViewById(R.id.b8q).setVisibility(View.GONE);

        submitButton = (TextViewWithFont) findViewById(R.id.e3w);
        submitButton.setOnClickListener(this);
        nickNameEdit = (EditTextWithFont) findViewById(R.id.ag6);
        nickNameEdit.addTextChangedListener(nickNameWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e3w:
                submitNickName();
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty names get a toast and nothing is sent. Otherwise the loading view stays
     * visible until a type-6 event arrives.
     */
    private void submitNickName() {
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cnp));
        } else {
            showLoading();
            sendNickName();
        }
    }

    private void sendNickName() {
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserNetHelper.modifyUser(json.toString(), null);
    }

    /**
     * The back key does nothing here. Within this class, the screen closes only through finish()
     * after a reply with errno 0.
     */
    @Override
    public void onBackPressed() {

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
     * Ignores events once the activity is finishing. errno 1106 and 1110 show fixed local
     * messages, while 1124 and any other nonzero code show the server's errmsg.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (this.isFinishing()) {
            return;
        }
        switch (userBean.type) {
            case 6:
                hideLoading();
                if (userBean.errno == 0) {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.cp3));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (userBean.errno == 1106) {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.cod));
                } else if (userBean.errno == 1124) {
                    ToastUtils.showToast(this, userBean.errmsg);
                } else if (userBean.errno == 1110) {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.coe));
                } else {
                    ToastUtils.showToast(this, userBean.errmsg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

}
