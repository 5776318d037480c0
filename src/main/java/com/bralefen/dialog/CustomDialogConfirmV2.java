package com.bralefen.dialog;

import android.content.Context;

/**
 * The one-button notice of the sign-in screens (a title, a message and an OK button).
 */
public class CustomDialogConfirmV2 extends CustomDialogNew {

    public CustomDialogConfirmV2(Context context) {
        super(context);
        setCancelVisible(false);
    }
}
