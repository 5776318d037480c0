package com.dalvalor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation dialogs of the short-video tools.
 */
public class ToffeeCameraDialog {

    /** Shows message with a confirm and a cancel button, each handing its click to its listener. */
    public static AlertDialog show3(Context context, String message, String okText, String cancelText,
                                    DialogInterface.OnClickListener okListener,
                                    DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .create();
        dialog.show();
        return dialog;
    }
}
