package com.bralefen.me.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.ixvavan.kuaiya.R;

/**
 * Explains the mystery-man privilege (hidden identity in rooms and lists) the first time it is
 * switched.
 */
public class MysteryExplainDialog {

    private final AlertDialog dialog;

    public MysteryExplainDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.mystery_explain_title_me)
                .setMessage(R.string.mystery_explain_message_me)
                .setPositiveButton(R.string.realname_ok_me, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
