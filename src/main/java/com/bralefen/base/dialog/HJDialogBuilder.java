/*
 * Collects dialog settings through chained setters and turns them into a CustomBaseDialog whose
 * size and gravity overrides return the values held at build time. A new builder starts centred,
 * wrap-content in both directions and cancelable, with style 0 until setStyle is called. The
 * cancelable flag is applied to the dialog after it is constructed.
 */
package com.bralefen.base.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bralefen.base.CustomBaseDialog;

/** Builds a CustomBaseDialog with a theme, size, gravity and cancelable flag. */
public class HJDialogBuilder {
    private final Context context;
    /**
     * Stays 0 unless setStyle is called, and is passed unchanged to the CustomBaseDialog
     * constructor.
     */
    private int style;
    private boolean cancelable = true;
    private int gravity = Gravity.CENTER;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    private HJDialogBuilder(Context context) {
        this.context = context;
    }

    public static HJDialogBuilder newBuilder(Context context) {
        return new HJDialogBuilder(context);
    }

    /**
     * Same as newBuilder: each call returns a fresh builder, so no settings carry over from an
     * earlier dialog.
     */
    public static HJDialogBuilder with(Context context) {
        return new HJDialogBuilder(context);
    }

    public HJDialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public HJDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public HJDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public HJDialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public HJDialogBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public CustomBaseDialog build() {
        // Copies the fields into finals that the anonymous subclass captures, so setters called
        // after build do not change a dialog already built, and the same builder can build again
        // with other values.
        final int w = width, h = height, g = gravity;
        CustomBaseDialog dialog = new CustomBaseDialog(context, style) {
            @Override
            protected int getDialogWidth() {
                return w;
            }

            @Override
            protected int getDialogHeight() {
                return h;
            }

            @Override
            protected int getDialogGravity() {
                return g;
            }
        };
        // One flag drives both back-key cancelling and touch-outside cancelling, so
        // setCancelable(false) leaves the dialog to be dismissed from code.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
