/*
 * Builds a loading card in code instead of from a layout: a vertical LinearLayout holding a
 * ProgressBar above a white TextView that starts with the default loading text. setLoadingText
 * swaps only that text, and can be called while the card is showing.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * A spinner with a line of text on a dark card, while something loads.
 */
public class LiveLoadingDialog extends Dialog {

    private final TextView textView;

    public LiveLoadingDialog(Context context) {
        super(context, R.style.beans_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels with the screen density, e.g. 16 × 2.0 = 32 px on a density-2
        // screen; the cast drops any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundResource(R.drawable.beans_black_loading_background);
        content.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(R.string.beans_loading);
        content.addView(textView);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only touches outside the card are blocked here; cancelling with the back key keeps
        // Dialog's default.
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(int resId) {
        textView.setText(resId);
    }
}
