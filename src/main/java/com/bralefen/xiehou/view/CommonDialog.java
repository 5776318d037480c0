/*
 * Builds a styled dialog from its layout and looks up its four views once, in the constructor, so
 * they are ready before show(). The two buttons are public for the caller to wire. setTitle writes
 * into the layout's own title view instead of the window title.
 */
package com.bralefen.xiehou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralefen.xiehou.R;

/** A question of the encounter screen: title, optional message, cancel and confirm; the caller sets the buttons' actions. */
public class CommonDialog extends Dialog {

    public TextView cancelButton;
    public TextView confirmButton;
    private final TextView titleView;
    private final TextView messageView;

    public CommonDialog(Context context) {
        super(context, R.style.SayHelloCommonDialogStyle);
        setContentView(R.layout.xiehou_common_dialog);
        titleView = findViewById(R.id.xiehou_dialog_title);
        messageView = findViewById(R.id.xiehou_dialog_message);
        cancelButton = findViewById(R.id.xiehou_dialog_cancel);
        confirmButton = findViewById(R.id.xiehou_dialog_confirm);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // Only setMessage makes the message view visible; nothing here hides it again.
        messageView.setVisibility(View.VISIBLE);
    }
}
