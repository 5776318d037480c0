package com.bralefen.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * A confirm dialog with a check box under the message (e.g. "use my balance from now on");
 * isChecked tells the box's state when the user answers.
 */
public class CustomCheckDialog extends CustomDialogNew {

    private final CheckBox checkBox;

    public CustomCheckDialog(Context context) {
        super(context);
        checkBox = new CheckBox(context);
        ViewGroup parent = (ViewGroup) mContentTv.getParent();
        parent.addView(checkBox, parent.indexOfChild(mContentTv) + 1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCheckContent(CharSequence text) {
        checkBox.setText(text);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
