/*
 * Offers three delete reasons plus cancel and forwards each tap to a DeleteDialogDismissListener.
 * The constructor inflates the layout via resetStyle and binds all four views to onClick. No tap
 * dismisses the dialog, so closing it after a choice is left to the listener.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qihoo.qchatkit.R;

public class DeletePersonChatDialog extends Dialog implements View.OnClickListener {

    private TextView delete_reason_one;
    private TextView delete_reason_two;
    private TextView delete_reason_three;
    private TextView delete_cancel;

    private Context context;

    /**
     * Optional; taps do nothing while it is null.
     */
    private DeleteDialogDismissListener deleteDialogDismissListener;

    public DeletePersonChatDialog(@NonNull Context context) {
        super(context, R.style.QCCustomDialog);
        this.context = context;
        resetStyle();
    }
    /**
     * Must follow setContentView so the lookups find the views of the current layout.
     */
    private void init(){
         delete_reason_one = (TextView) findViewById(R.id.delete_reason_one);
         delete_reason_two = (TextView) findViewById(R.id.delete_reason_two);
         delete_reason_three = (TextView) findViewById(R.id.delete_reason_three);
         delete_cancel = (TextView) findViewById(R.id.delete_cancel);
        delete_reason_one.setOnClickListener(this);
        delete_reason_two.setOnClickListener(this);
        delete_reason_three.setOnClickListener(this);
        delete_cancel.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog when it is cancelable, and the listener is told
        // afterwards.
        super.onBackPressed();
        if (deleteDialogDismissListener != null){
            deleteDialogDismissListener.onBackPressed();
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        // None of these branches calls dismiss, so the dialog stays open after the callback
        // returns.
        if (id == R.id.delete_reason_one) {
            if (deleteDialogDismissListener != null)
                deleteDialogDismissListener.onClickReasonOne();

        }else if (id == R.id.delete_reason_two) {
            if (deleteDialogDismissListener != null)
                deleteDialogDismissListener.onClickReasonTwo();

        }else if (id == R.id.delete_reason_three) {
            if (deleteDialogDismissListener != null)
                deleteDialogDismissListener.onClickReasonThree();

        }else if (id == R.id.delete_cancel) {
            if (deleteDialogDismissListener != null)
                deleteDialogDismissListener.onClickCancel();
        }
    }

    /**
     * Re-inflates and rebinds the views; the listener is kept because it lives in a field, not in
     * the views.
     */
    public void resetStyle(){
        setContentView(R.layout.chat_delete_dialog);
        init();
    }


    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setDeleteDialogDismissListener(DeleteDialogDismissListener deleteDialogDismissListener) {
        this.deleteDialogDismissListener = deleteDialogDismissListener;
    }

    @Override
    public void show() {
        // A failure to show is swallowed and never reaches the caller.
        try {
            super.show();
        }catch (Exception e){}
    }

    /**
     * All four tap callbacks are required; back defaults to doing nothing.
     */
    public abstract static class DeleteDialogDismissListener {
        public abstract void onClickReasonOne();

        public abstract void onClickReasonTwo();

        public abstract void onClickReasonThree();

        public abstract void onClickCancel();

        public void onBackPressed(){};
    }
}
