package com.bralefen.xiehou.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bralefen.xiehou.R;

/** The gender filter of the encounter cards: all, men, women; the caller marks the choice and acts on it. */
public class FilterDialog extends Dialog {

    public TextView allButton;
    public TextView maleButton;
    public TextView femaleButton;

    public FilterDialog(Context context) {
        super(context, R.style.SayHelloCommonDialogStyle);
        setContentView(R.layout.xiehou_filter_dialog);
        allButton = findViewById(R.id.xiehou_filter_all);
        maleButton = findViewById(R.id.xiehou_filter_male);
        femaleButton = findViewById(R.id.xiehou_filter_female);
    }
}
