/*
 * Builds a dialog whose only content is a TextView showing the given punishment text, padded 16 dp
 * (16 × density px) on each side; a touch outside the dialog closes it.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/** Shows the punishment the losing side of a link PK takes. */
public class PKPunishRuleDialog extends Dialog {

    public PKPunishRuleDialog(Context context, String punish) {
        super(context);
        TextView text = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(punish);
        setContentView(text);
        setCanceledOnTouchOutside(true);
    }
}
