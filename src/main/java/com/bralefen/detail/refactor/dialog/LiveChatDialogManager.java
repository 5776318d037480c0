package com.bralefen.detail.refactor.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chat dialogs opened over a live room so that leaving the room closes them all.
 */
public class LiveChatDialogManager {

    private final List<Dialog> dialogs = new ArrayList<>();

    public void add(Dialog dialog) {
        if (dialog != null && !dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void dismissAll() {
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }
}
