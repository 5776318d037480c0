/*
 * Confirm or cancel dialog for leaving a group, with an optional message area that stays hidden
 * until setContent is called. The constructor inflates the layout through resetStyle, which binds
 * the two buttons to onClick. A tap only notifies the ExitDialogDismissListener, and the dialog
 * never dismisses itself from a button.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qihoo.qchatkit.R;

public class ExitGroupChatDialog extends Dialog implements View.OnClickListener {

    private LinearLayout contentLayout;
    private TextView tv_content;
    private TextView tv_confirm;
    private TextView tv_cancel;


    /**
     * Stored by setContent but not reapplied by init, so a later resetStyle hides the message
     * again.
     */
    private String content;

    private Context context;

    private ExitDialogDismissListener exitDialogDismissListener;

    public ExitGroupChatDialog(@NonNull Context context) {
        super(context, R.style.QCCustomDialog);
        this.context = context;
        resetStyle();
    }
    private void init(){
         contentLayout = (LinearLayout) findViewById(R.id.exit_tv_content_layout);
         tv_content = (TextView) findViewById(R.id.exit_tv_content);
         tv_confirm = (TextView) findViewById(R.id.exit_tv_single_confirm);
         tv_cancel = (TextView) findViewById(R.id.exit_tv_single_cancel);
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        //隐藏显示content布局
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has already cancelled the dialog.
        if (exitDialogDismissListener != null){
            exitDialogDismissListener.onBackPressed();
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        // The dialog stays open after either callback, so the listener must dismiss it.
        if (id == R.id.exit_tv_single_confirm) {
            if (exitDialogDismissListener != null)
                exitDialogDismissListener.onCLickOk();

        } else if (id == R.id.exit_tv_single_cancel) {
            if (exitDialogDismissListener != null)
                exitDialogDismissListener.onClickCancel();

        }
    }

    public void resetStyle(){
        setContentView(R.layout.chat_group_dialog_exit);
        init();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setConfirmText(String content){
        // Changes only the confirm label; cancel has no matching setter.
        tv_confirm.setText(content);
    }

    public void setContent(String contentstr) {
        content = contentstr;
        if (tv_content != null){
            tv_content.setText(contentstr);
        }
        // The message area is shown even for null or empty text, unlike CustomDialog.setContent,
        // which hides it.
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void setContentSize(float size_f) {
        // The size is taken in scaled pixels (sp).
        if (tv_content != null)
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,size_f);
    }


    public void setExitDialogDismissListener(ExitDialogDismissListener exitDialogDismissListener) {
        this.exitDialogDismissListener = exitDialogDismissListener;
    }

    @Override
    public void show() {
        // A failure to show is swallowed and never reaches the caller.
        try{
            super.show();
        }catch (Exception ex){}
    }

    /**
     * OK and cancel must be implemented; back defaults to doing nothing.
     */
    public abstract static class ExitDialogDismissListener {
        public abstract void onCLickOk();

        public abstract void onClickCancel();

        public void onBackPressed(){};
    }
}
