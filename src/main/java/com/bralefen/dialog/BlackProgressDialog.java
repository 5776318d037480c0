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
