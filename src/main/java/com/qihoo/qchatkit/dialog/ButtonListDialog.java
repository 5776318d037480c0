/*
 * Shows a full-window menu from context_menu_for_image whose single TextView runs a Runnable
 * supplied by the caller. show(Runnable) stores the Runnable, and a tap on the text runs it
 * through delete. The dialog does not dismiss itself after the tap.
 */
package com.qihoo.qchatkit.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class ButtonListDialog extends Dialog {
    public ButtonListDialog(Context context) {
        super(context, R.style.QCCustomDialog);
    }


    Runnable mRunnable;


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The view argument is unused; mRunnable must have been set through show(Runnable) before the
     * tap.
     */
    public void delete(View v) {
        mRunnable.run();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window match its parent in both directions before the content is set.
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        attr.height = ActionBar.LayoutParams.MATCH_PARENT;
        attr.width = ActionBar.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(attr);

        setContentView(R.layout.context_menu_for_image);
        TextView Text = (TextView)this.findViewById(R.id.TextView_sel);
        Text.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delete(null);
            }
        });


    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }
    public void show(Runnable mRunnable1) {
        // Stored before showing, so it is in place by the time the text can be tapped.
        this.mRunnable  = mRunnable1;
        show();
    }
    @Override
    public void show() {
        try{
            super.show();
        }catch (Exception ee){

        }
    }
}
