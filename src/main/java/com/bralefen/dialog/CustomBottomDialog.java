/*
 * Extends the common confirm dialog with a window moved to the bottom and a second listener type.
 * Each press or dismissal runs the parent's handling first, so a listener set through the parent's
 * own setDismissListener hears its call first, and then this class's listener gets every alias in
 * a fixed order.
 */
package com.bralefen.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A confirm dialog that sits at the bottom of the screen, full width. Its listener hears the
 * buttons under the names its callers use, and every dismissal with an Object (null).
 */
public class CustomBottomDialog extends CustomDialogNew {

    public static abstract class DismissListener {
        public void onConfirm() {
        }

        public void onPositive() {
        }

        public void onPositiveClick() {
        }

        public void onCancel() {
        }

        public void onNegative() {
        }

        public void onNegativeClick() {
        }

        public void onDismiss(Object obj) {
        }

        public void onEvent(Object obj) {
        }

        public void onResult(Object obj) {
        }
    }

    private DismissListener listener;

    public CustomBottomDialog(Context context) {
        super(context);
        // Gravity and size are set on the window before any show, so the dialog opens full width
        // on the bottom edge.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the title in the layout's title row (hidden when empty) rather than the window title,
     * which the parent removed with FEATURE_NO_TITLE.
     */
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (listener != null) {
            listener.onConfirm();
            listener.onPositive();
            listener.onPositiveClick();
        }
    }

    @Override
    protected void onCancelClicked() {
        super.onCancelClicked();
        if (listener != null) {
            listener.onCancel();
            listener.onNegative();
            listener.onNegativeClick();
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (listener != null) {
            listener.onDismiss(null);
            listener.onEvent(null);
            listener.onResult(null);
        }
    }
}
