/*
 * A selectable cell for one ChargePackItem, whose check is held in the view's selected state so
 * the background drawable can show it. setPackItem fills the two texts. A tap flips the check and
 * tells the listener the new state, the view, its index among its parent's children and the item.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.payment.bean.ChargePackItem;

/**
 * One preset charge pack: beans on top, price below. A tap toggles the check and reports it with
 * the view's index in its parent.
 */
public class ChargePackView extends LinearLayout implements View.OnClickListener {

    public interface ChargePackOnCheckListener {
        void onPackCheckedChanged(boolean checked, View view, int position, ChargePackItem chargePackItem);
    }

    private final TextView amountText;
    private final TextView rmbText;
    /**
     * Null until setPackItem; while null, taps do nothing.
     */
    private ChargePackItem packItem;
    private ChargePackOnCheckListener listener;

    public ChargePackView(Context context) {
        this(context, null);
    }

    public ChargePackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(com.ixvavan.kuaiya.R.drawable.payment_option_bg);
        amountText = new TextView(context);
        rmbText = new TextView(context);
        addView(amountText);
        addView(rmbText);
        setOnClickListener(this);
    }

    public void setListener(ChargePackOnCheckListener listener) {
        this.listener = listener;
    }

    public ChargePackItem getPackItem() {
        return packItem;
    }

    public void setPackItem(ChargePackItem item) {
        this.packItem = item;
        if (item == null) {
            amountText.setText("");
            rmbText.setText("");
            return;
        }
        // The pack name wins; without one the amount is shown, formatted through the beans string
        // resource.
        String name = TextUtils.isEmpty(item.pack_name) ? item.amount : item.pack_name;
        amountText.setText(getContext().getString(com.ixvavan.kuaiya.R.string.payment_pack_beans, name));
        rmbText.setText(getContext().getString(com.ixvavan.kuaiya.R.string.payment_pack_rmb, item.rmb));
    }

    public boolean isChecked() {
        return isSelected();
    }

    /**
     * Setting the check from code does not call the listener; only a tap does.
     */
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public void onClick(View v) {
        // A pack without an item has nothing to pay for.
        if (packItem == null) {
            return;
        }
        boolean checked = !isChecked();
        setChecked(checked);
        if (listener != null) {
            // The index counts all of the parent's children, so any other child placed before the
            // packs shifts it; without a ViewGroup parent, 0 is reported.
            int position = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).indexOfChild(this) : 0;
            listener.onPackCheckedChanged(checked, this, position, packItem);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both texts take the view's enabled state along with it.
        super.setEnabled(enabled);
        amountText.setEnabled(enabled);
        rmbText.setEnabled(enabled);
    }
}
