package com.bralefen.playwith;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * Keeps the "play with" (companion order) dialog that is on screen, so an H5 page or its close
 * call can take it down; a sign-out drops the manager with what it keeps.
 */
public class PlayWithDialogManager {

    private static PlayWithDialogManager instance;

    private WeakReference<Dialog> dialog;

    public static synchronized PlayWithDialogManager getInstance() {
        if (instance == null) {
            instance = new PlayWithDialogManager();
        }
        return instance;
    }

    /** Forgets the manager (account change); a dialog still up is closed. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.dismissDialog();
            instance = null;
        }
    }

    /** The dialog now showing. */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog == null ? null : new WeakReference<>(dialog);
    }

    public void dismissDialog() {
        Dialog shown = dialog == null ? null : dialog.get();
        dialog = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }

    public void closeDialog() {
        dismissDialog();
    }
}
