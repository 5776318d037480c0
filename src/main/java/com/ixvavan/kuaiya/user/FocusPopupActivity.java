/*
 * Shows a two-button notice dialog and keeps the activity open only while that dialog is showing.
 * The dialog's title and text come from the launching intent's "msgTitle" and "msg" extras.
 * showPopup builds the dialog from onCreate, and again from onNewIntent, so a later intent
 * replaces the dialog on screen. Confirming logs an event and opens StartLiveNotificationActivity,
 * while cancelling logs a different event. The dismiss listener attached after show ties closing
 * the dialog to finishing the activity.
 */
package com.ixvavan.kuaiya.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.me.StartLiveNotificationActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class FocusPopupActivity extends BaseActivity {

    private String msgTitle;
    private String msg;

    CustomDialogNew noticeDialog;


    private void showPopup(Intent intent) {
        if (intent != null) {
            try {
                // getStringExtra yields null for an absent extra, so either text may be null here.
                msg = intent.getStringExtra("msg");
                msgTitle = intent.getStringExtra("msgTitle");

                // Each call builds a new dialog and overwrites the field; a dialog shown earlier
                // by onNewIntent is dismissed first without finishing the activity.
                if (noticeDialog != null) {
                    noticeDialog.setOnDismissListener((DialogInterface.OnDismissListener) null);
                    noticeDialog.dismiss();
                }
                noticeDialog = new CustomDialogNew(this);
                noticeDialog.setTitleText(msgTitle);
                noticeDialog.setContentText(msg);
                noticeDialog.setShowCancel(true);
                noticeDialog.setOkText(StringUtils.getString(R.string.cax));
                noticeDialog.setCancelText(StringUtils.getString(R.string.cbf));

                noticeDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onClickCancel() {
                        EventAgentWrapper.onEvent(FocusPopupActivity.this, "notice_later");
                    }

                    @Override
                    public void onCLickOk() {
                        EventAgentWrapper.onEvent(FocusPopupActivity.this, "notice_goset");
                        Intent intent = new Intent(FocusPopupActivity.this, StartLiveNotificationActivity.class);
                        startActivity(intent);
                        // Dismissing here goes through the listener set after show, so opening the
                        // settings screen also finishes this popup.
                        noticeDialog.dismiss();
                    }

                    @Override
                    public void Trigger(Object obj) {

                    }

                });

                noticeDialog.show();
                // Whenever this dialog closes, the activity finishes, since the popup is its only
                // content.
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPopup(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving its activity.
        noticeDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPopup(intent);
    }
}
