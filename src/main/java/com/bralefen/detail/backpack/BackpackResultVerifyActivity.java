/*
 * Asks for confirmation before a backpack item is used, taking a BackpackResultVerifyBean from the
 * intent's "data" extra. onCreate copies the nested dialog's title, message and button texts into
 * fields, then initView finds the views and pushes those fields through the setters. OK calls
 * BackpackManager.useItem with the bean's use data and item, cancel sends a cancel event, and both
 * then finish. Like the OK result activity, it registers with BackpackActivityCloseManager so it
 * can be closed from outside.
 */
package com.bralefen.detail.backpack;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.BackpackResultDialogBean;
import com.bralefen.detail.gift.model.backpack.BackpackResultVerifyBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.ixvavan.kuaiya.R;

public class BackpackResultVerifyActivity extends BaseFragmentActivity implements View.OnClickListener {

    public TextView okButton;
    public TextView cancelButton;
    public TextView titleView;
    public TextView messageView;

    private String title;
    private String message;
    private String okText;
    private String cancelText;

    private BackpackResultVerifyBean verifyBean;

    private void initView() {
        okButton = findViewById(R.id.eg2);
        cancelButton = findViewById(R.id.e38);
        titleView = findViewById(R.id.eh2);
        messageView = findViewById(R.id.e40);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The setters run only after the views are found, so the texts stored in onCreate reach
        // them.
        setTitle(title);
        setMessage(message);
        setOkText(okText);
        setCancelText(cancelText);
    }

    public void setCancelText(String text) {
        // Empty text is ignored, leaving the button's layout text and the stored field unchanged.
        if (!TextUtils.isEmpty(text)) {
            cancelText = text;
            cancelButton.setText(cancelText);
        }
    }

    public void setMessage(String message) {
        // Before the views exist the call does nothing, not even storing the message in the field.
        if (messageView == null) {
            return;
        }
        this.message = message;
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setOkText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.okText = text;
            okButton.setText(okText);
        }
    }

    public void setTitle(String title) {
        if (titleView == null) {
            return;
        }
        this.title = title;
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setDefaultWindowStyle(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        try {
            Intent intent = getIntent();
            verifyBean = intent.getParcelableExtra("data");
        } catch (Exception e) {
        }
        // The dialog texts come from the nested dialog bean, so without it there is nothing to
        // show and the activity finishes.
        if (verifyBean == null || verifyBean.backpackResultData == null || verifyBean.backpackResultData.dialog == null) {
            super.onCreate(bundle);
            finish();
            return;
        }
        BackpackResultDialogBean dialogData = verifyBean.backpackResultData.dialog;
        title = dialogData.title;
        message = dialogData.msg;
        okText = dialogData.ok_txt;
        cancelText = dialogData.cancel_txt;
        setContentView(R.layout.qe);
        initView();
        BackpackActivityCloseManager.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        BackpackActivityCloseManager.unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e38:
                // The cancel event records the user id, the item id as a string, and the title and
                // message that were shown.
                EventAgentWrapper.sendBackpackCancel(AppEnvLite.getContext(), verifyBean.backpackUseBean.userid,
                        String.valueOf(verifyBean.backpackItem.item_id), title, message);
                finish();
                break;
            case R.id.eg2:
                // The item is used through BackpackManager, and the activity closes right away
                // without waiting for a result.
                BackpackManager.useItem(verifyBean.backpackUseBean, verifyBean.backpackItem);
                finish();
                break;
            default:
                break;
        }
    }

}
