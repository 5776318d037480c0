/*
 * Shows a bottom option list of two or three text items plus a cancel entry, and reports each tap
 * to one DialogDismissListener. The constructor inflates the layout through resetStyle, which
 * binds the views and routes all four clicks to onClick. setItemContent then fills the rows, and
 * the third row and its divider appear only when the third text is non-empty. An item tap notifies
 * the listener before dismissing, while cancel dismisses first and then notifies.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qihoo.qchatkit.R;

public class BottomListOptDialog extends Dialog implements View.OnClickListener {

    private TextView tvItem1;
    private TextView tvItem2;
    private TextView tvItem3;
    private TextView tvCancel;
    /**
     * Divider that is shown and hidden together with the third item.
     */
    private View vItem3;

    /**
     * Optional; every callback is skipped while it is null.
     */
    private DialogDismissListener dialogDismissListener;

    private Context context;

    public BottomListOptDialog(@NonNull Context context) {
        super(context, R.style.QCCustomDialog);
        this.context = context;
        resetStyle();
    }
    /**
     * Must run after setContentView, because findViewById only finds views of the current layout.
     */
    private void init(){
         tvItem1 = (TextView) findViewById(R.id.tv_item_1);
         tvItem2 = (TextView) findViewById(R.id.tv_item_2);
         tvItem3 = (TextView) findViewById(R.id.tv_item_3);
         vItem3 = findViewById(R.id.v_item_3);
         tvCancel = (TextView) findViewById(R.id.tv_cancel);
         tvItem1.setOnClickListener(this);
         tvItem2.setOnClickListener(this);
         tvItem3.setOnClickListener(this);
         tvCancel.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog first, so the listener is told about back only
        // after the dialog is already closing.
        super.onBackPressed();
        if (dialogDismissListener != null){
            dialogDismissListener.onBackPressed();
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        if (id == R.id.tv_item_1) {
            if (dialogDismissListener != null)
                dialogDismissListener.onClickItem1();
            dismiss();
        }else if (id == R.id.tv_item_2) {
            if (dialogDismissListener != null)
                dialogDismissListener.onClickItem2();
            dismiss();
        }else if (id == R.id.tv_item_3) {
            if (dialogDismissListener != null)
                dialogDismissListener.onClickItem3();
            dismiss();
        }else if (id == R.id.tv_cancel) {
            dismiss();
            if (dialogDismissListener != null)
                dialogDismissListener.onClickCancel();
        }
    }

    /**
     * Public so callers can re-inflate; texts set earlier are not kept and must be set again.
     */
    public void resetStyle(){
        setContentView(R.layout.dialog_bottom_list);
        init();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    public void setItemContent(String item1Content,String item2Content){
        // A null third text hides the third row and its divider.
        setItemContent( item1Content, item2Content,null);
    }

    @Override
    public void show() {
        // A failure to show is swallowed and never reaches the caller.
        try {
            super.show();
        }catch (Exception e){}
    }
    public void setItemContent(String item1Content,String item2Content,String item3Content){
        tvItem1.setText(item1Content);
        tvItem2.setText(item2Content);
        // An empty string counts the same as null, so "" also hides the row.
        if (!TextUtils.isEmpty(item3Content)){
            tvItem3.setVisibility(View.VISIBLE);
            vItem3.setVisibility(View.VISIBLE);
            tvItem3.setText(item3Content);
        } else {
            tvItem3.setVisibility(View.GONE);
            vItem3.setVisibility(View.GONE);
        }
    }

    /**
     * Only item one, item two and cancel must be implemented; item three and back default to doing
     * nothing.
     */
    public abstract static class DialogDismissListener {
        public abstract void onClickItem1();

        public abstract void onClickItem2();

        public void onClickItem3(){};

        public abstract void onClickCancel();

        public void onBackPressed(){};
    }
}
