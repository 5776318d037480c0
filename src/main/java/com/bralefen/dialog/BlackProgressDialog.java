package com.bralefen.dialog;

import android.app.Activity;

/**
 * The dark spinner dialog of the payment and feedback screens.
 */
public class BlackProgressDialog extends ProgressDialog {

    public BlackProgressDialog(Activity activity) {
        super(activity);
    }

    public void showProgress() {
        showDialog();
    }

    /** Shows it with a message under the spinner. */
    public void showProgress(String message) {
        showLoading(message);
    }

    public void dismissProgress() {
        dismissDialog();
    }

    public void hideProgress() {
        dismissDialog();
    }

    public void hideLoading() {
        dismissDialog();
    }
}
