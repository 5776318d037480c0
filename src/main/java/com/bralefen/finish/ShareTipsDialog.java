package com.bralefen.finish;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixvavan.kuaiya.R;

/** A tip on the "live ended" screen that the live's report can be shared; its button closes it. */
public class ShareTipsDialog extends Dialog {

    public ShareTipsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_tips_dialog_golive);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.share_tips_ok_golive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
