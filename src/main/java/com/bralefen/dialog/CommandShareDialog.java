package com.bralefen.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ixvavan.kuaiya.R;

/**
 * Shows a share command (a text that opens the shared page when pasted into the app) with a
 * button that copies it to the clipboard.
 */
public class CommandShareDialog extends CustomDialogNew {

    private final String command;

    private CommandShareDialog(Context context, String command) {
        super(context);
        this.command = command;
        setTitleText(context.getString(R.string.beans_share_command_title));
        setContentText(command);
        setOkText(context.getString(R.string.beans_copy));
    }

    public static CommandShareDialog create(Context context, String command) {
        return new CommandShareDialog(context, command);
    }

    @Override
    protected void onOk() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("command", command));
        }
        super.onOk();
    }
}
