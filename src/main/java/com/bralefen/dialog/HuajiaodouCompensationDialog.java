package com.bralefen.dialog;

import android.content.Context;

import com.ixvavan.kuaiya.R;

/**
 * Tells the user how many beans the app credited as a compensation.
 */
public class HuajiaodouCompensationDialog extends CustomDialogNew {

    public HuajiaodouCompensationDialog(Context context, int amount) {
        super(context);
        setTitleText(context.getString(R.string.beans_compensation_title));
        setContentText(context.getString(R.string.beans_compensation_content, amount));
        setCancelVisible(false);
    }
}
