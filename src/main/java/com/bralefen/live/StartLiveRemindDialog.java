/*
 * Confirm-or-cancel dialog that reports its buttons and back press to a
 * CustomDialogNew.DismissListener.
 */
package com.bralefen.live;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;
import com.qihoo.qchatkit.R;

public class StartLiveRemindDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView confirmButton;
    private Context context;
    private CustomDialogNew.DismissListener dismissListener = null;

    /**
     * Content and buttons are set up in the constructor, so they exist before show().
     */
    public StartLiveRemindDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initView();
    }


    public void bindViews() {
        confirmButton = findViewById(com.ixvavan.kuaiya.R.id.start_live_remind_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.text_cancel);
        cancelButton.setOnClickListener(this);
    }


    public void initView() {
        setContentView(com.ixvavan.kuaiya.R.layout.dialog_start_live_remind);
        bindViews();
    }

    public void setDismissListener(CustomDialogNew.DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Confirm, cancel and a back-press cancel all pass here, so Trigger(null) runs before the
     * window closes.
     */
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.Trigger(null);
        }
        super.dismiss();
    }

    /**
     * When the dialog is cancelable, the default back handling cancels it, which runs dismiss()
     * and Trigger first; the listener's onBackPressed comes after.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (dismissListener != null) {
            dismissListener.onBackPressed();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case com.ixvavan.kuaiya.R.id.start_live_remind_confirm:
                // onCLickOk runs before dismiss(), so the listener hears the confirm before
                // Trigger.
                if (dismissListener != null) {
                    dismissListener.onCLickOk();
                }
                dismiss();
                break;
            case R.id.text_cancel:
                dismiss();
                break;
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Any exception from showing is swallowed, so the dialog may simply not appear.
     */
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }
}
