package com.bralefen.views.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The "nothing here" pane of a list: an image, a text and an optional button (hidden until
 * showButton) that jumps somewhere useful. button, jumpView and retryButton are that one button.
 */
public class ViewEmpty extends LinearLayout {

    public ImageView imageView;
    public TextView textView;
    public TextView button;
    public TextView jumpView;
    public TextView retryButton;
    /** The button under the name the knight group recruit page uses. */
    public TextView jump_btn;

    public ViewEmpty(Context context) {
        this(context, null);
    }

    public ViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        addView(imageView);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        addView(textView);
        button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setPadding((int) (20 * density), (int) (6 * density), (int) (20 * density), (int) (6 * density));
        button.setBackgroundResource(R.drawable.beans_button_frame);
        addView(button);
        jumpView = retryButton = jump_btn = button;
        reset();
    }

    /** Back to the default image and text, button hidden, light style. */
    public void reset() {
        imageView.setImageResource(R.drawable.beans_state_empty);
        textView.setText(R.string.beans_empty);
        button.setVisibility(GONE);
        applyState(0);
    }

    /** 0 shows dark text for a light page, 1 light text for a dark page. */
    public void applyState(int state) {
        int color = state == 1 ? Color.WHITE : getResources().getColor(R.color.beans_state_text);
        textView.setTextColor(color);
        button.setTextColor(color);
    }

    /** After the text was changed: the text line shows only while it has something to say. */
    public void updateViews() {
        textView.setVisibility(TextUtils.isEmpty(textView.getText()) ? GONE : VISIBLE);
    }

    public void setEmptyText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(CharSequence text) {
        setEmptyText(text);
    }

    public void setMessage(CharSequence text) {
        setEmptyText(text);
    }

    public void setEmptyImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setIcon(int resId) {
        setEmptyImage(resId);
    }

    public void showButton() {
        button.setVisibility(VISIBLE);
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    /** The button as the page's action (e.g. how to get what the list lacks). */
    public void showAction() {
        showButton();
    }

    public void setActionText(CharSequence text) {
        setButtonText(text);
    }

    public void setActionClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /** The pane's background colour (the guard's expedition list makes it transparent). */
    public void setBgColor(int color) {
        setBackgroundColor(color);
    }
}
