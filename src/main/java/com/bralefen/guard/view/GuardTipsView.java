package com.bralefen.guard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * A small bubble with a guard tip, shown in a popup under the video of a live room. Its size is
 * measured from the text so the caller can place it before it is shown.
 */
public class GuardTipsView extends LinearLayout {

    private final TextView textView;

    public GuardTipsView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        int h = DisplayUtils.dpToPx(10);
        int v = DisplayUtils.dpToPx(6);
        textView.setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(DisplayUtils.dpToPx(12));
        textView.setBackground(bg);
        addView(textView);
    }

    public void setTipText(CharSequence text) {
        textView.setText(text);
    }

    public int getTipWidth() {
        measureTip();
        return getMeasuredWidth();
    }

    public int getTipHeight() {
        measureTip();
        return getMeasuredHeight();
    }

    private void measureTip() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
    }
}
