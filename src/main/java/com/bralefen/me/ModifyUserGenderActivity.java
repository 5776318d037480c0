/*
 * Lets the user pick a gender and save it to the server after confirming. The current gender is
 * read when the activity is constructed, and the radio group starts on it. The save button is
 * enabled only while the choice differs from that starting value. Saving shows a confirmation
 * dialog whose OK button sends the change. The reply arrives as a UserBean on the event bus:
 * success refreshes the user info and closes the screen with RESULT_OK, and failure shows the
 * server's message.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserGenderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TopBarView topBar;
    private RadioGroup genderGroup;
    private CustomDialogNew confirmDialog;
    /**
     * Gender when the screen opened; the baseline for enabling save.
     */
    private String originalGender;
    /**
     * Holds "M" or "F" once the user picks; until then, whatever value was stored.
     */
    private String selectedGender;

    public ModifyUserGenderActivity() {
        originalGender = UserUtilsLite.getGender();
        selectedGender = originalGender;
    }

    /**
     * F or M, in any case, checks its radio button; any other value clears the group.
     */
    private void selectGender(String gender) {
        if ("F".equalsIgnoreCase(gender)) {
            genderGroup.check(R.id.czz);
        } else if ("M".equalsIgnoreCase(gender)) {
            genderGroup.check(R.id.czx);
        } else {
            genderGroup.clearCheck();
        }
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBar.setRightButtonVisible(true);
        topBar.titleView.setText(StringUtils.getString(R.string.c_u));
        topBar.titleView.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.save));
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setOnClickListener(this);
        // Save starts disabled until a different gender is chosen.
        topBar.rightButton.setEnabled(false);
        genderGroup = (RadioGroup) findViewById(R.id.d7f);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other id, such as -1 when the group is cleared, leaves selectedGender
                // unchanged.
                switch (checkedId) {
                    case R.id.czx:
                        selectedGender = "M";
                        break;
                    case R.id.czz:
                        selectedGender = "F";
                        break;
                }
                // Example: with original "M", tapping the F button sets selectedGender to "F",
                // which differs, so save is enabled; tapping M again disables it.
                if (!TextUtils.isEmpty(selectedGender)
                        && !TextUtils.equals(originalGender, selectedGender)) {
                    topBar.rightButton.setEnabled(true);
                } else {
                    topBar.rightButton.setEnabled(false);
                }
            }
        });
        // Checking the starting button fires the listener above, but selectedGender still equals
        // originalGender, so save stays disabled.
        selectGender(selectedGender);
    }

    private void submitGender() {
        // Without a network only a toast is shown and nothing is sent.
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showRes(this, com.qihoo.qchat.R.string.network_disabled);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("gender", selectedGender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null is passed as the second argument; this screen reacts to results only in
        // onEventMainThread.
        UserNetHelper.modifyUser(json.toString(), null);
    }

    private void showConfirmDialog() {
        // The dialog is created once and reused; its texts and listener are set again on each
        // show.
        if (confirmDialog == null) {
            confirmDialog = new CustomDialogNew(this);
        }
        // The localized gender name fills the message; any value other than F or M leaves it
        // empty.
        String gender = "";
        if (TextUtils.equals(selectedGender, "F")) {
            gender = StringUtils.getString(R.string.cx_);
        } else if (TextUtils.equals(selectedGender, "M")) {
            gender = StringUtils.getString(R.string.b8q);
        }
        confirmDialog.setMessage(StringUtils.getString(R.string.baj, gender));
        confirmDialog.setCancelText(StringUtils.getString(com.qihoo.qchatkit.R.string.cancel));
        confirmDialog.setOkText(StringUtils.getString(R.string.bag));
        confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // Only OK submits; the cancel and Trigger callbacks do nothing.
                submitGender();
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object value) {

            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.top_bar_right_btn:
                // 保存性别
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    public void onClickTopLeftListener(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and guarded by isRegistered, since EventBus rejects
        // registering the same subscriber twice.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean data) {
        // Events arriving while the screen is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        // Only UserBean events of type 6 are handled. errno 0 takes the success path: refresh the
        // user info, show a toast, return RESULT_OK and finish.
        if (data.type == 6) {
            if (data.errno == 0) {
                UserUtils.refreshUserInfo();
                ToastUtils.showText(this, StringUtils.getString(R.string.bak));
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils.showText(this, data.errmsg);
            }
        }
    }
}
