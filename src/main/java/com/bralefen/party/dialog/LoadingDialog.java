/*
 * Builds a small loading box entirely in code. A vertical layout with a rounded, translucent black
 * background stacks a spinning progress bar, an icon and a line of text; the icon and the text
 * start hidden. The setters then change what is shown: text appears only when it is non-empty, and
 * setIcon puts the icon in the spinner's place.
 */
package com.bralefen.party.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small modal box with a spinning progress (or a fixed icon) and a line of text, shown while
 * something is being done.
 */
public class LoadingDialog extends Dialog {

    private final ProgressBar progressBar;
    private final ImageView iconView;
    private final TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Density turns dp into pixels, for example 16dp at density 2 gives 32px; the int cast
        // drops any fraction.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        // In ARGB, an alpha of 0xCC (204 of 255) leaves the black about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        progressBar = new ProgressBar(context);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, pad / 2, 0, 0);
        textView.setVisibility(View.GONE);

        // Spinner and icon share the same 40dp square, so swapping one for the other keeps the box
        // size.
        int size = (int) (40 * density);
        root.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        root.addView(iconView, new LinearLayout.LayoutParams(size, size));
        root.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // A transparent window background lets only the rounded box show. getWindow can return
        // null, hence the check.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** The text under the progress; empty text hides the line. */
    public void setLoadingText(CharSequence text) {
        textView.setText(text);
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the line.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence text) {
        setLoadingText(text);
    }

    /** Shows a fixed icon in place of the spinning progress. */
    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
        // Nothing in this class makes the spinner visible again once the icon has replaced it.
        progressBar.setVisibility(View.GONE);
    }

    public void setProgressDrawable(Drawable drawable) {
        // This only changes how the spinner looks; it has no visible effect after setIcon has
        // hidden the bar.
        progressBar.setIndeterminateDrawable(drawable);
    }
}
