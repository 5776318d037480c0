package com.bralefen.imchat.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Shows the full text of a chat message.
 */
public class ImChatTextInformationDialog extends Dialog {
    public ImChatTextInformationDialog(Context context) {
        super(context);
    }
}
