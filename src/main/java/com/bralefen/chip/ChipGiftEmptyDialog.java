package com.bralefen.chip;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixvavan.kuaiya.R;

/** Tells the viewer that the chip gift they opened held nothing; its button closes it. */
public class ChipGiftEmptyDialog extends Dialog {

    public ChipGiftEmptyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chip_gift_empty_dialog_golive);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.chip_gift_empty_ok_golive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
