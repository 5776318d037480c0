package com.bralefen.imchat.imchatview;

import android.app.Dialog;
import android.content.Context;

/**
 * Asks whether a message that failed to send goes out again.
 */
public class ChatReSendMsgDialog extends Dialog {
    public ChatReSendMsgDialog(Context context) {
        super(context);
    }
}
