/*
 * Builds and shows, on the given context, a delete-confirmation alert whose two buttons report to
 * a ButtonClickListener; with a null listener both buttons only close the dialog.
 */
package com.bralefen.main.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Confirmation dialogs of the message screens. */
public class MessageDialogManager {

    /**
     * Gets one call per button tap; nothing is called when the dialog closes another way, such as
     * by back or a tap outside, since no cancel listener is set.
     */
    public interface ButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private final Context context;

    public MessageDialogManager(Context context) {
        this.context = context;
    }

    /** Asks whether to delete the message. */
    public void showDeleteDialog(final ButtonClickListener listener) {
        // A new dialog is built on every call, so two calls in a row show two stacked dialogs.
        new AlertDialog.Builder(context)
                .setMessage("确定删除该条消息吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeClick();
                        }
                    }
                })
                .show();
    }
}
