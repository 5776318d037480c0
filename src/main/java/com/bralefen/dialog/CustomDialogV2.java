package com.bralefen.dialog;

import android.content.Context;

/**
 * A confirm dialog whose buttons are named positive (right) and negative (left). Its listener
 * hears the press of either button under the names its callers use, and every dismissal with an
 * Object (null).
 */
public class CustomDialogV2 extends CustomDialogNew {

    public static abstract class DismissListener {
        public void onConfirm() {
        }

        public void onPositive() {
        }

        public void onCancel() {
        }

        public void onNegative() {
        }

        public void onDismiss(Object obj) {
        }

        public void onTrigger(Object obj) {
        }

        public void onAction(Object obj) {
        }
    }

    private DismissListener listener;

    public CustomDialogV2(Context context) {
        super(context);
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setPositiveButton(CharSequence text) {
        setOkText(text);
    }

    public void setNegativeButton(CharSequence text) {
        setCancelText(text);
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (listener != null) {
            listener.onConfirm();
            listener.onPositive();
        }
    }

    @Override
    protected void onCancelClicked() {
        super.onCancelClicked();
        if (listener != null) {
            listener.onCancel();
            listener.onNegative();
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (listener != null) {
            listener.onDismiss(null);
            listener.onTrigger(null);
            listener.onAction(null);
        }
    }
}
