/*
 * Two-button dialog built from a fixed layout with a title, a subtitle and an underlined right
 * button. The constructor inflates the layout and binds the buttons to this dialog's click
 * handler. Clicks go to an optional DismissListener and then close the dialog, with onDismiss
 * fired before the window goes away.
 */
package com.bralefen.virtualimage.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

/**
 * 赠送成功弹框
 */
public class VirtualGiveSuccessDialog extends Dialog implements View.OnClickListener {

    public TextView leftButton;
    public TextView rightButton;
    public TextView titleView;
    public TextView subtitleView;

    private Context context;

    private DismissListener dismissListener;
    private boolean backIntercepted;

    public VirtualGiveSuccessDialog(Context context) {
        super(context, R.style.CustomDialog);
        dismissListener = null;
        this.context = context;
        initContent();
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Runs right after setContentView and sets no texts, so titles and labels come from the layout
     * or from callers writing to the public views.
     */
    public void bindViews() {
        titleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.eh2);
        subtitleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.e40);
        leftButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.eg2);
        rightButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.e38);
        // Adds the underline flag to the paint flags, keeping any flags the paint
        // already had.
        rightButton.getPaint().setFlags(rightButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);


        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    public void initContent() {
        setContentView(com.ixvavan.kuaiya.R.layout.qg);
        bindViews();
    }

    @Override
    public void dismiss() {
        // onDismiss receives null and runs before the dialog closes, including on the button-click
        // paths.
        if (dismissListener != null)
            dismissListener.onDismiss(null);
        super.dismiss();
    }


    @Override
    public void onBackPressed() {
        // With backIntercepted false, the default back handling closes the dialog. Otherwise the
        // dialog stays open and only onBackIntercepted is called.
        if (!backIntercepted) {
            super.onBackPressed();
            return;
        }
        if (dismissListener != null)
            dismissListener.onBackIntercepted();
    }

    @Override
    public void onClick(View v) {
        // The button callback runs first and dismiss second, so the listener sees onLeftClick or
        // onRightClick, followed by onDismiss.
        int id = v.getId();
        if (id == com.ixvavan.kuaiya.R.id.eg2) {
            if (dismissListener != null)
                dismissListener.onLeftClick();
            dismiss();
        } else if (id == com.ixvavan.kuaiya.R.id.e38) {
            if (dismissListener != null)
                dismissListener.onRightClick();
            dismiss();
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean flag) {
        super.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void show() {
        // Exceptions from the platform show are caught and dropped, so a failed show returns
        // silently.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    /**
     * onBackIntercepted defaults to doing nothing; the other three callbacks must be implemented.
     */
    public static abstract class DismissListener {

        public void onBackIntercepted() {
        }

        public abstract void onDismiss(Object obj);

        public abstract void onLeftClick();

        public abstract void onRightClick();
    }

}
