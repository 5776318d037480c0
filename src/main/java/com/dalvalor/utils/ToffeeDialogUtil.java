package com.dalvalor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of the short-video tools: shown while a long task runs, dismissed when
 * it ends.
 */
public class ToffeeDialogUtil {

    private static final ToffeeDialogUtil INSTANCE = new ToffeeDialogUtil();

    private ProgressDialog dialog;

    public static ToffeeDialogUtil getInstance() {
        return INSTANCE;
    }

    /** Shows message in a progress dialog, in place of one already shown. */
    public void show(Context context, boolean cancelable, String message) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
