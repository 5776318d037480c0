/*
 * A tappable channel label whose check is the view's selected state, shown through the shared
 * option background. The type is whatever setType gave it, and 0 until then. A tap reports the
 * type to the listener without changing the check, so the listener decides what gets checked.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One pay channel (67 WeChat, 68 Alipay). A tap reports the channel; the check shows which one is
 * chosen.
 */
public class ChargeTypeView extends TextView implements View.OnClickListener {

    public interface ChargeTypeOnCheckListener {
        void onChargeTypeSelected(View view, int type);
    }

    private int type;
    private ChargeTypeOnCheckListener listener;

    public ChargeTypeView(Context context) {
        this(context, null);
    }

    public ChargeTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(com.ixvavan.kuaiya.R.drawable.payment_option_bg);
        setOnClickListener(this);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setListener(ChargeTypeOnCheckListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing at all.
        if (listener != null) {
            listener.onChargeTypeSelected(this, type);
        }
    }
}
