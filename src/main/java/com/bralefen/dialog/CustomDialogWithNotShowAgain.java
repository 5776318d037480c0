/*
 * Adds a check box to the common confirm dialog and reports its state with each press and with the
 * dismissal, through a listener type that overloads the parent's setDismissListener. The parent's
 * callback runs first each time; an OK press gives onClickConfirm, and the dismissal gives
 * onDismiss and trigger, each reading the box when called.
 */
package com.bralefen.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixvavan.kuaiya.R;

/**
 * A confirm dialog with a "don't show again" box. OK reports onClickConfirm(box ticked), cancel reports
 * onClickCancel(box ticked), and every dismissal ends with onDismiss(box ticked) and trigger(null).
 */
public class CustomDialogWithNotShowAgain extends CustomDialogNew {

    public static abstract class DismissListener {
        public void trigger(Object obj) {
        }

        public void onDismiss(boolean noShowAgain) {
        }

        public void onClickCancel(boolean noShowAgain) {
        }

        public void onClickConfirm(boolean noShowAgain) {
        }
    }

    private final CheckBox notShowAgain;
    private DismissListener listener;

    public CustomDialogWithNotShowAgain(Context context) {
        super(context);
        notShowAgain = new CheckBox(context);
        notShowAgain.setText(R.string.beans_not_show_again);
        ViewGroup parent = (ViewGroup) mContentTv.getParent();
        // Inserted at the index just after the message view in the message's own parent, so the
        // box sits directly under the message; this needs that parent to be a ViewGroup.
        parent.addView(notShowAgain, parent.indexOfChild(mContentTv) + 1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (listener != null) {
            listener.onClickConfirm(notShowAgain.isChecked());
        }
    }

    @Override
    protected void onCancelClicked() {
        super.onCancelClicked();
        if (listener != null) {
            listener.onClickCancel(notShowAgain.isChecked());
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (listener != null) {
            listener.onDismiss(notShowAgain.isChecked());
            // Lowercase trigger, separate from the parent listener's Trigger, which
            // super.onDismissed has already called.
            listener.trigger(null);
        }
    }
}
