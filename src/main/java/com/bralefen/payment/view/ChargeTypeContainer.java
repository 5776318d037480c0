/*
 * Builds two ChargeTypeViews in equal halves of a row and keeps at most one of them checked. A tap
 * and a forced switch both go through select, which rechecks by type and tells the
 * ChargeTypeListener, while setChargeType alone checks without telling anyone. Disabling the
 * checked channel moves the check to the other channel if that one is enabled; otherwise the check
 * stays on the disabled view.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The WeChat (67) and Alipay (68) channels side by side; one is checked at a time. A channel that
 * goes over its limit is disabled, and a checked one then hands the check to the other if that is
 * still enabled.
 */
public class ChargeTypeContainer extends LinearLayout implements ChargeTypeView.ChargeTypeOnCheckListener {

    public interface ChargeTypeListener {
        void onChargeTypeChanged(int type);
    }

    /**
     * These match MallPayManager's PAY_TYPE constants.
     */
    private static final int TYPE_WEIXIN = 67;
    private static final int TYPE_ALIPAY = 68;

    private final ChargeTypeView weixinView;
    private final ChargeTypeView alipayView;
    private ChargeTypeListener listener;

    public ChargeTypeContainer(Context context) {
        this(context, null);
    }

    public ChargeTypeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        weixinView = addType(context, TYPE_WEIXIN, com.ixvavan.kuaiya.R.string.payment_type_weixin);
        alipayView = addType(context, TYPE_ALIPAY, com.ixvavan.kuaiya.R.string.payment_type_alipay);
    }

    private ChargeTypeView addType(Context context, int type, int label) {
        ChargeTypeView view = new ChargeTypeView(context);
        view.setType(type);
        view.setText(label);
        view.setListener(this);
        // Width 0 with weight 1 splits the row evenly between the two views.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /**
     * The listener also hears the tap itself when it is a ChargeTypeView.ChargeTypeOnCheckListener.
     */
    public void setListener(ChargeTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Any type other than 67 or 68 unchecks both views, and the listener is not told.
     */
    public void setChargeType(int type) {
        weixinView.setChecked(type == TYPE_WEIXIN);
        alipayView.setChecked(type == TYPE_ALIPAY);
    }

    public void setWeixinEnabled(boolean enabled) {
        setTypeEnabled(weixinView, alipayView, enabled);
    }

    public void setAlipayEnabled(boolean enabled) {
        setTypeEnabled(alipayView, weixinView, enabled);
    }

    private void setTypeEnabled(ChargeTypeView view, ChargeTypeView other, boolean enabled) {
        view.setEnabled(enabled);
        // Only a checked view hands off, and only to an enabled one; re-enabling a view changes no
        // check.
        if (!enabled && view.isChecked() && other.isEnabled()) {
            select(other);
        }
    }

    private void select(ChargeTypeView view) {
        setChargeType(view.getType());
        if (listener != null) {
            listener.onChargeTypeChanged(view.getType());
        }
    }

    /**
     * Every tap arrives here, so tapping the channel that is already checked calls
     * onChargeTypeChanged again.
     */
    @Override
    public void onChargeTypeSelected(View view, int type) {
        select((ChargeTypeView) view);
        if (listener instanceof ChargeTypeView.ChargeTypeOnCheckListener) {
            ((ChargeTypeView.ChargeTypeOnCheckListener) listener).onChargeTypeSelected(view, type);
        }
    }
}
