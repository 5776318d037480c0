/*
 * Lays out a weighted label and a tip in one row, reading the label from the android:text
 * attribute of its own tag, which a LinearLayout would not show itself. The tip stays gone until
 * setTip is first called, and enabling passes down to both texts.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Another way to get beans as a row: the label from the layout's android:text, and a tip after
 * it that shows only once one is set.
 */
public class ChargeTypeOtherViewTwo extends LinearLayout {

    private final TextView labelText;
    private final TextView tipText;

    public ChargeTypeOtherViewTwo(Context context) {
        this(context, null);
    }

    public ChargeTypeOtherViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        labelText = new TextView(context);
        tipText = new TextView(context);
        if (attrs != null) {
            // A resource reference is loaded by its id and a literal string comes from the plain
            // attribute value; with neither, the label is left empty.
            int label = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (label != 0) {
                labelText.setText(label);
            } else {
                labelText.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }
        }
        tipText.setVisibility(View.GONE);
        addView(labelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tipText);
    }

    /**
     * Once shown, the tip is never hidden again here, even for an empty string.
     */
    public void setTip(String tip) {
        tipText.setText(tip);
        tipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        labelText.setEnabled(enabled);
        tipText.setEnabled(enabled);
    }
}
