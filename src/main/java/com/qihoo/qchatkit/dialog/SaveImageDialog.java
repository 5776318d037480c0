/*
 * Shows a dialog built from the chat_save_image_dialog layout, with a content row and a cancel
 * row, and passes taps and the back key to one optional listener. The constructor inflates the
 * layout and binds both rows, so the views exist before show() is called. Taps never close the
 * dialog themselves; the listener decides what follows.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qihoo.qchatkit.R;

public class SaveImageDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tv_cancel, tv_content;

    private SaveDialogDismissListener saveDialogDismissListener;

    public SaveImageDialog(@NonNull Context context) {
        super(context, R.style.QCCustomDialog);
        this.context = context;
        resetStyle();
    }

    //初始化
    private void init() {
        // Must run after setContentView, since findViewById only searches the layout that was just
        // inflated.
        tv_content = (TextView) findViewById(R.id.save_tv_content);
        tv_cancel = (TextView) findViewById(R.id.save_tv_single_cancel);

        tv_cancel.setOnClickListener(this);
        tv_content.setOnClickListener(this);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The superclass handles the back key first, which cancels the dialog, and only then is
        // the listener told; with no listener nothing more happens.
        if (saveDialogDismissListener != null) {
            saveDialogDismissListener.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view id and any other id is ignored; neither branch dismisses the
        // dialog.
        int id = v.getId();
        if (id == R.id.save_tv_single_cancel) {
            if (saveDialogDismissListener != null) {
                saveDialogDismissListener.onClickCancel();
            }
        } else if (id == R.id.save_tv_content) {
            if (saveDialogDismissListener != null) {
                saveDialogDismissListener.onCLickOk();
            }
        }
    }

    /**
     * Calling this again inflates the layout anew and rebinds both click listeners to the new
     * views.
     */
    public void resetStyle() {
        setContentView(R.layout.chat_save_image_dialog);
        init();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setSaveDialogDismissListener(SaveDialogDismissListener saveDialogDismissListener) {
        this.saveDialogDismissListener = saveDialogDismissListener;
    }

    @Override
    public void show() {
        // Any exception from Dialog.show is swallowed, so a failed show leaves the dialog hidden
        // with no error reported.
        try {

            super.show();
        } catch (Exception ex) {

        }
    }

    /**
     * An abstract class rather than an interface, so onBackPressed can keep an empty default while
     * both click callbacks must be implemented.
     */
    public static abstract class SaveDialogDismissListener {
        public abstract void onCLickOk();

        public abstract void onClickCancel();

        public void onBackPressed() {
        }
    }
}
