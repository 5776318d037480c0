/*
 * Wraps a decimal-number EditText that drives a custom charge amount through ValueChangeListener.
 * Focus marks this view selected and calls onCustomInputStarted. Each text change parses the
 * amount, clears any pack selection when text is present, and reports the amount and whether
 * paying is allowed. The done key calls onRefreshSelectedAmount, and setChecked(false) empties the
 * field while clearing is set, so the watcher stays silent.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The custom amount input. Focusing it starts a custom charge, typing reports the amount, and the
 * keyboard's done key asks for the selected amount to be refreshed.
 */
public class ChargeView extends LinearLayout {

    public interface ValueChangeListener {
        void onCustomInputStarted();

        void onCustomAmountChanged(float amount);

        void onPayEnableChanged(boolean enabled);

        void onRefreshSelectedAmount();

        void onClearSelection();
    }

    /**
     * A public field; text set on it from anywhere still passes through the watcher below unless
     * clearing is set.
     */
    public EditText amountInput;
    private ValueChangeListener listener;
    // Set while the text is cleared from code, so that clearing reports nothing back.
    private boolean clearing;

    public ChargeView(Context context) {
        this(context, null);
    }

    public ChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(com.ixvavan.kuaiya.R.drawable.payment_option_bg);
        amountInput = new EditText(context);
        // Digits plus a decimal point are accepted, such as 12.5.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        amountInput.setHint(com.ixvavan.kuaiya.R.string.payment_custom_amount_hint);
        addView(amountInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Losing focus does nothing here; the selected state is only dropped by setChecked(false).
        amountInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setSelected(true);
                if (listener != null) {
                    listener.onCustomInputStarted();
                }
            }
        });
        amountInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
                listener.onRefreshSelectedAmount();
            }
            // Returning false leaves the action unconsumed, so the keyboard's own done handling
            // runs as well.
            return false;
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (clearing || listener == null) {
                    return;
                }
                // Typing "12.5" reports 12.5 and enables pay; deleting back to "" reports 0,
                // disables pay and leaves any pack selection alone.
                float amount = getAmount();
                // A typed amount replaces any preset pack.
                if (s.length() > 0) {
                    listener.onClearSelection();
                }
                listener.onCustomAmountChanged(amount);
                listener.onPayEnableChanged(amount > 0);
            }
        });
    }

    public void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The typed amount in yuan; an empty or unreadable input gives 0.
     */
    public float getAmount() {
        String text = amountInput.getText().toString().trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            // Text such as "." fails to parse and gives 0, so pay stays disabled for it.
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Unchecking empties the input and drops its focus, without reporting the change.
     */
    public void setChecked(boolean checked) {
        setSelected(checked);
        if (!checked) {
            // clearing must be set before setText, since the watcher runs inside that call; it is
            // reset right after so later typing reports again.
            clearing = true;
            amountInput.setText("");
            // Losing focus reaches the focus listener with hasFocus false, which does nothing, so
            // onCustomInputStarted is not called.
            amountInput.clearFocus();
            clearing = false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        amountInput.setEnabled(enabled);
    }
}
