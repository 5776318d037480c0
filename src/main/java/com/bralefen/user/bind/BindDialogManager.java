/*
 * Builds a fresh CustomDialogNew for each bind-related prompt, sets its title, content and button
 * labels by BindType, and reports button presses to a caller-supplied listener. Each showDialog
 * call replaces both the stored dialog and the listener, so dismissDialog and the click handler
 * act only on the latest prompt. Every button press closes the dialog before the listener runs.
 */
package com.bralefen.user.bind;

import android.content.Context;
import android.view.View;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.im.R;
import com.bralefen.utils.StringUtilsLite;

public class BindDialogManager {

    /**
     * Each value selects a button layout in setupButtons; UnBindSuc and BindFail share the
     * single-button layout.
     */
    public static enum BindType {GoBind, UnBind, UnBindSuc, BindFail, Logout, UnBindFail, RegisterFail}

    /**
     * Null until the first showDialog, then the most recently shown dialog.
     */
    public CustomDialogNew dialog;
    public ButtonClickListener buttonListener;
    private Context context;

    public BindDialogManager(Context c) {
        context = c;
    }

    /**
     * Shared by both dialog buttons. Every id dismisses first and then notifies the listener, so
     * listener code that opens another dialog is not covered by this one. The c1 id only
     * dismisses.
     */
    private View.OnClickListener buttonClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.c1) {
                dismissDialog();
            } else if (id == R.id.v1) {
                dismissDialog();
                if (buttonListener != null)
                    buttonListener.onCancelClick();
            } else if (id == R.id.H1) {
                dismissDialog();
                if (buttonListener != null)
                    buttonListener.onConfirmClick();
            }
        }

    };

    /**
     * Needs dialog to be created already, so it runs only from showDialog. Each type sets the
     * visible buttons and labels, and only GoBind also changes the right button's background.
     */
    private void setupButtons(BindType type, String title, String content) {

        dialog.leftButton.setOnClickListener(buttonClickHandler);
        dialog.rightButton.setOnClickListener(buttonClickHandler);
        dialog.setTitleText(title);
        dialog.setContentText(content);

        if (type == BindType.GoBind) {
            dialog.leftButton.setText(StringUtilsLite.getString(R.string.j));
            dialog.leftButton.setVisibility(View.VISIBLE);
            dialog.rightButton.setBackgroundResource(R.drawable.o);
            dialog.rightButton.setText(StringUtilsLite.getString(R.string.b));
            dialog.rightButton.setVisibility(View.VISIBLE);
        } else if (type == BindType.UnBind) {
            dialog.leftButton.setText(StringUtilsLite.getString(R.string.a));
            dialog.leftButton.setVisibility(View.VISIBLE);
            dialog.rightButton.setText(StringUtilsLite.getString(R.string.k));
            dialog.rightButton.setVisibility(View.VISIBLE);
        } else if (type == BindType.UnBindSuc || type == BindType.BindFail) {
            dialog.leftButton.setText(StringUtilsLite.getString(R.string.g));
            dialog.leftButton.setVisibility(View.VISIBLE);
            // Single-button layouts hide the right button, leaving only the left one to notify the
            // listener.
            dialog.rightButton.setVisibility(View.GONE);
        } else if (type == BindType.Logout) {
            dialog.leftButton.setText(StringUtilsLite.getString(R.string.a));
            dialog.leftButton.setVisibility(View.VISIBLE);
            dialog.rightButton.setText(StringUtilsLite.getString(R.string.i));
            dialog.rightButton.setVisibility(View.VISIBLE);
        } else if (type == BindType.UnBindFail) {
            dialog.leftButton.setText(StringUtilsLite.getString(R.string.a));
            dialog.leftButton.setVisibility(View.VISIBLE);
            dialog.rightButton.setText(StringUtilsLite.getString(R.string.b));
            dialog.rightButton.setVisibility(View.VISIBLE);
        } else if (type == BindType.RegisterFail) {
            dialog.leftButton.setText(StringUtilsLite.getString(R.string.a));
            dialog.leftButton.setVisibility(View.VISIBLE);
            dialog.rightButton.setText(StringUtilsLite.getString(R.string.h));
            dialog.rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if no dialog has been shown yet or the current one is already closed.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A previous dialog is not dismissed here. Closing the new one by touching outside goes
     * through no button, so the listener is not called.
     */
    public void showDialog(BindType type, String title, String content, ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
        dialog = new CustomDialogNew(context);
        setupButtons(type, title, content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Callbacks for the two listener-bound buttons; both run after the dialog is dismissed.
     */
    public interface ButtonClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

}
