/*
 * Shows a RefreshHeaderMum view as a loading indicator with a tip text. The view is built in
 * onCreate, which runs on the first show. So show(String) calls show before touching the view, and
 * dismiss moves the view to its success state after closing.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.header.RefreshHeaderMum;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int Height) {
        super(context, R.style.QCCustomDialog);
        this.context = context;
        this.mHeight = Height;
    }


    Context context;
    private int mHeight;


    @Override
    public void dismiss() {
        super.dismiss();
        // Relies on onCreate having run, since the header is created there.
        mRefreshHeaderMum.action_refresh_to_success();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRefreshHeaderMum = new RefreshHeaderMum(context);
        mRefreshHeaderMum.setBackgroundDrawable(null);
        this.setContentView(mRefreshHeaderMum);
           // A height above 1 pixel docks the dialog at the bottom with that height and no
           // dimming; a height of 0 or 1 keeps the default placement.
           if (mHeight > 1){
               ViewGroup.LayoutParams layoutParams =     mRefreshHeaderMum.getLayoutParams();
               layoutParams.height = this.mHeight  ;
               mRefreshHeaderMum.setLayoutParams(layoutParams);
               mRefreshHeaderMum.setGravity(Gravity.CENTER);
               this.getWindow().setGravity(Gravity.BOTTOM);// 显示在下面


               // A dim amount of 0 leaves the content behind the dialog undimmed.
               this.getWindow().setDimAmount(0);//背景变淡
           }

    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }
    RefreshHeaderMum mRefreshHeaderMum;


    public void show(String title) {
        this.show();
        // Set after show, so the header has already been created by onCreate.
        mRefreshHeaderMum.getTipsContentTv().setText(title);
        mRefreshHeaderMum.action_normal_to_refresh();

    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

}
