/*
 * Stands apart from CustomDialogNew: it inflates the caller's layout in the constructor, looks up
 * four views by id, and guards each use with a null check, since a layout may lack any of them.
 * Button presses go through onClick, which picks the confirm or cancel group of listener methods
 * by which view was tapped. The dismiss listener set in the constructor sends the dismissal group,
 * so a later setOnDismissListener call replaces it and silences that group.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * A dialog drawn from a layout the caller chooses, with the caller's theme. Whatever of the title
 * (custom_dialog_title), message (custom_dialog_content), OK (custom_dialog_confirm) and cancel
 * (custom_dialog_cancel) views the layout holds gets wired: a button press dismisses the dialog
 * and tells the listener, and every dismissal ends with an Object (null).
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    /** The listener hears each role under the names its callers use. */
    public static abstract class DismissListener {
        public void onConfirm() {
        }

        public void onClickSure() {
        }

        public void onDismiss() {
        }

        public void onPositiveClick() {
        }

        public void onConfirmClick() {
        }

        public void onCancel() {
        }

        public void onClickCancel() {
        }

        public void onNegativeClick() {
        }

        public void onCancelClick() {
        }

        public void Trigger(Object obj) {
        }

        public void onTrigger(Object obj) {
        }

        public void onResult(Object obj) {
        }

        public void onConfirm(Object obj) {
        }

        public void onConfirmWithData(Object obj) {
        }

        public void onDismiss(Object obj) {
        }
    }

    private final TextView titleView;
    private final TextView contentView;
    private final TextView confirmView;
    private final View cancelView;
    private DismissListener listener;

    public CustomDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        setContentView(layoutId);
        titleView = findViewById(R.id.custom_dialog_title);
        contentView = findViewById(R.id.custom_dialog_content);
        confirmView = findViewById(R.id.custom_dialog_confirm);
        cancelView = findViewById(R.id.custom_dialog_cancel);
        if (confirmView != null) {
            confirmView.setOnClickListener(this);
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        // Six calls in this order on each dismissal; onConfirm and onDismiss here are the Object
        // forms, separate from the no-argument ones a confirm press calls.
        setOnDismissListener(d -> {
            if (listener != null) {
                listener.Trigger(null);
                listener.onTrigger(null);
                listener.onResult(null);
                listener.onConfirm((Object) null);
                listener.onConfirmWithData(null);
                listener.onDismiss(null);
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Read once before dismiss(), so the press is reported to the listener that was set when
        // the button was tapped.
        DismissListener l = listener;
        dismiss();
        if (l == null) {
            return;
        }
        // Views are compared by identity; only confirm and cancel have this class as their click
        // listener, so the two branches cover every press. The no-argument onDismiss belongs to
        // the confirm press, not to dismissal.
        if (v == confirmView) {
            l.onConfirm();
            l.onClickSure();
            l.onDismiss();
            l.onPositiveClick();
            l.onConfirmClick();
        } else if (v == cancelView) {
            l.onCancel();
            l.onClickCancel();
            l.onNegativeClick();
            l.onCancelClick();
        }
    }

    public void setTitleText(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            // A null or empty title hides the title view.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setContentText(CharSequence content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setConfirmText(CharSequence text) {
        if (confirmView != null) {
            confirmView.setText(text);
        }
    }
}
