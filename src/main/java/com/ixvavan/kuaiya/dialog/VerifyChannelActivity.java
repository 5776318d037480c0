package com.ixvavan.kuaiya.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.io.Serializable;

/**
 * Shown after a live ends when the server has a verification notice for the live's channel
 * (/feed/verifyNotice): asks the anchor to verify and opens the notice's page on consent.
 */
public class VerifyChannelActivity extends Activity {

    /** The notice: the page where the anchor verifies. */
    public static class VerifyNotice implements Serializable {
        public String url;
    }

    /** The answer of /feed/verifyNotice; no notice when the channel needs no verification. */
    public static class VerifyInfo extends BaseBean {
        public VerifyNotice veriti_notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VerifyNotice notice = (VerifyNotice) getIntent().getSerializableExtra("verifyNotice");
        if (notice == null || TextUtils.isEmpty(notice.url)) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.verify_channel_message)
                .setPositiveButton(R.string.verify_channel_go, (dialog, which) -> JumpUtils.H5Inner.create(notice.url).start(this))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
