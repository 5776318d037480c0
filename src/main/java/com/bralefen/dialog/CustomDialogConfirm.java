/*
 * Its setDismissListener takes this class's interface and overloads the parent's, so both listener
 * kinds can be set. Each press or dismissal runs the parent's call first; e.g. OK gives the parent
 * listener's onCLickOk, then onConfirm, then onConfirmWithTag.
 */
package com.bralefen.dialog;

import android.content.Context;

/**
 * A confirm dialog with its own listener: OK reports onConfirm (and onConfirmWithTag with the tag
 * set by setConfirmTag), cancel reports onCancel, and any dismissal ends with onResult(null).
 */
public class CustomDialogConfirm extends CustomDialogNew {

    public interface DismissListener {
        default void onConfirm() {
        }

        default void onConfirmWithTag(Object confirmTag) {
        }

        default void onCancel() {
        }

        default void onResult(Object obj) {
        }
    }

    private DismissListener listener;
    /**
     * Passed as is to onConfirmWithTag; null if setConfirmTag was never called.
     */
    private Object confirmTag;

    public CustomDialogConfirm(Context context) {
        super(context);
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setConfirmTag(Object tag) {
        this.confirmTag = tag;
    }

    public void setButtonText(CharSequence text) {
        setOkText(text);
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (listener != null) {
            listener.onConfirm();
            // The tag is read at press time, so a tag changed while the dialog is open is the one
            // reported.
            listener.onConfirmWithTag(confirmTag);
        }
    }

    @Override
    protected void onCancelClicked() {
        super.onCancelClicked();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (listener != null) {
            listener.onResult(null);
        }
    }
}
