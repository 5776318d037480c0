/*
 * Sizes and places the dialog window through overridable getters, which by default read package
 * fields that start at wrap-content size and centered gravity. It also routes back presses and
 * window attach/detach to optional listeners. The window attributes are written in onCreate and
 * again after every show, so values changed before a later show still take effect. A back-press
 * listener that returns true keeps the dialog open; otherwise the platform's own back handling
 * runs.
 */
package com.bralefen.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs. Subclasses (or HJDialogBuilder) give the window's width, height and
 * gravity; a back-press listener may keep the dialog open, and an attach listener hears when the
 * window is attached or detached.
 */
public class CustomBaseDialog extends Dialog {
    public interface OnBackPressedListener {
        /** True when the press was handled and the dialog stays. */
        boolean onBackPressed();
    }

    public interface AttachListener {
        void onAttachedToWindow();

        void onDetachedFromWindow();
    }

    private OnBackPressedListener onBackPressedListener;
    private AttachListener attachListener;
    /**
     * Package-visible, so code in this package can set the size and gravity directly; the getters
     * return these unless a subclass overrides them.
     */
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    int gravity = Gravity.CENTER;

    public CustomBaseDialog(Context context) {
        super(context);
    }

    public CustomBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected int getDialogWidth() {
        return width;
    }

    protected int getDialogHeight() {
        return height;
    }

    protected int getDialogGravity() {
        return gravity;
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    public void setAttachListener(AttachListener listener) {
        attachListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindow();
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate only on the first show, so the attributes are written again
        // here to pick up changes made since then.
        super.show();
        applyWindow();
    }

    private void applyWindow() {
        Window window = getWindow();
        // With no window there is nothing to size, so the call does nothing.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getDialogWidth();
        lp.height = getDialogHeight();
        lp.gravity = getDialogGravity();
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // Only a listener that returns true consumes the press; with no listener, or a false
        // result, the default back handling runs.
        if (onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachListener != null) {
            attachListener.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachListener != null) {
            attachListener.onDetachedFromWindow();
        }
    }
}
