package com.bralefen.me.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ixvavan.kuaiya.R;

/**
 * The actions on one bound account, as a sheet at the bottom: turn its message notices on or off
 * (the label follows setNoticeState), remove it, or cancel.
 */
public class AccountManagerDialog extends AppCompatDialog {

    public interface OnAccountManagerDialogListener {

        void onCancelClick();

        void onNoticeClick();

        void onDeleteClick();
    }

    private final TextView noticeView;
    private OnAccountManagerDialogListener listener;

    public AccountManagerDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_manager_dialog_me);
        noticeView = (TextView) findViewById(R.id.account_notice_me);
        noticeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNoticeClick();
            }
        });
        findViewById(R.id.account_delete_me).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteClick();
            }
        });
        findViewById(R.id.account_cancel_me).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancelClick();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setListener(OnAccountManagerDialogListener listener) {
        this.listener = listener;
    }

    /** @param isNotice 1 when the account's notices are on (the action then turns them off) */
    public void setNoticeState(int isNotice) {
        noticeView.setText(isNotice == 1 ? R.string.account_notice_off_me : R.string.account_notice_on_me);
    }
}
