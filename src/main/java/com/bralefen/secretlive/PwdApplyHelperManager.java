package com.bralefen.secretlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

/**
 * Answers the viewers who ask the anchor for the password of the running password live (the
 * password-application entry of the message panel): shows the live's password and copies it for
 * sending. A live without a password says so instead.
 */
public class PwdApplyHelperManager {
    private final Activity activity;
    private final SecretLiveBean secretLiveBean;
    private AlertDialog dialog;

    public PwdApplyHelperManager(Activity activity, SecretLiveBean secretLiveBean) {
        this.activity = activity;
        this.secretLiveBean = secretLiveBean;
    }

    /** Whether the live is behind a password that can be handed on. */
    boolean hasPassword() {
        return secretLiveBean != null && secretLiveBean.type == SecretLiveBean.TYPE_PASSWORD
                && secretLiveBean.password != null && !secretLiveBean.password.isEmpty();
    }

    public void showApplyDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.golive_pwd_apply_title);
        if (hasPassword()) {
            final String password = secretLiveBean.password;
            builder.setMessage(activity.getString(R.string.golive_pwd_apply_message, password))
                    .setPositiveButton(R.string.golive_pwd_apply_copy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(ClipData.newPlainText("password", password));
                                ToastUtils.showToast(activity, activity.getString(R.string.golive_pwd_apply_copied));
                            }
                        }
                    })
                    .setNegativeButton(R.string.golive_pwd_apply_close, null);
        } else {
            builder.setMessage(R.string.golive_pwd_apply_none).setPositiveButton(R.string.golive_pwd_apply_close, null);
        }
        dialog = builder.show();
    }
}
