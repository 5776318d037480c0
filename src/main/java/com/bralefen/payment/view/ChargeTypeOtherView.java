package com.bralefen.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Another way to get beans (income exchange, store, official help, large amounts) as one label;
 * the layout's android:text stays unless a configured pay text replaces it.
 */
public class ChargeTypeOtherView extends TextView {

    public ChargeTypeOtherView(Context context) {
        this(context, null);
    }

    public ChargeTypeOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setPayText(String payText) {
        setText(payText);
    }
}
