/*
 * Asks the user for a nickname and saves it with a user-info request whose reply comes back as a
 * UserBean event of type 6. Success shows a toast and finishes with RESULT_OK, and every other
 * error code only shows a toast. Back presses are ignored, so a successful save is the only exit
 * shown here. The text watcher copies the field into nickname and removes newlines as they are
 * typed.
 */
package com.ixvavan.kuaiya.user;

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
    private TextView saveView;
    private EditText nicknameEdit;
    /**
     * This stays null until the first edit, and saveNickname rejects that case.
     */
    private String nickname;
    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nickname = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Strips any newline so Enter cannot put a line break into the nickname.
            String content = s.toString();
            int newlineIndex = content.indexOf('\n');
            if (newlineIndex >= 0) {
                // Each deletion re-enters the watcher, so pasted text with several newlines loses
                // one per pass until none remain.
                s.delete(newlineIndex, newlineIndex + 1);
            }
        }
    };
    private View loadingView;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this page
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc);
        // Registered here and again in onResume if needed. Replies arrive until the page is
        // destroyed.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This re-registers if the subscriber was dropped while the page was in the background.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, UserBean events are no longer delivered.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing()) {
            return;
        }
        // Only type 6 is handled, and every other UserBean type is ignored.
        switch (bean.type) {
            case 6:
                hideLoading();
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.ccm, new Object[0]));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Errors 1106 and 1110 show fixed local strings. Errors 1124 and all others
                    // show the server message.
                    if (bean.errno == 1106) {
                        ToastUtils.showToast(this, StringUtils.getString(R.string.cby, new Object[0]));
                    } else if (bean.errno == 1124) {
                        ToastUtils.showToast(this, bean.errmsg);
                    } else if (bean.errno == 1110) {
                        ToastUtils.showToast(this, StringUtils.getString(R.string.cbz, new Object[0]));
                    } else {
                        ToastUtils.showToast(this, bean.errmsg);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d8u:
                saveNickname();
                break;
        }
    }

    private void initView() {
        loadingView = findViewById(R.id.bjl);
        hideLoading();
        findViewById(R.id.axd).setVisibility(View.GONE);
        saveView = (TextViewWithFont) findViewById(R.id.d8u);
        saveView.setOnClickListener(this);
        nicknameEdit = (EditTextWithFont) findViewById(R.id.a9a);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
    }

    private void saveNickname() {
        // A null or empty nickname only shows a toast, with no request and no loading view.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cbb, new Object[0]));
            return;
        }
        showLoading();
        requestUpdateNickname();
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

    private void requestUpdateNickname() {
        // The body is a JSON object with a single "nickname" key. It is sent as a string, and the
        // reply arrives through onEventMainThread.
        JSONObject obj = new JSONObject();
        try {
            obj.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserNetHelper.setUserInfo(obj.toString(), null);
    }
}
