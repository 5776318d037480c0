/*
 * Collects the settings in fields and applies them to a new CustomDialogNew only in create;
 * nothing is shown here. newBuilder, create(Context) and from are the same factory, and each alias
 * setter forwards to one main setter, so a call chain may mix the names. Each create call makes a
 * fresh dialog from the current fields, so one builder can produce several dialogs.
 */
package com.bralefen.dialog.builder;

import android.content.Context;

import com.bralefen.dialog.CustomDialogNew;

/**
 * Builds the common confirm dialog (CustomDialogNew) step by step: title, message, button texts
 * and the listener, then create() or build().
 */
public class TipDialogBuilder {

    private final Context context;
    private CharSequence title;
    private CharSequence content;
    private CharSequence okText;
    private CharSequence cancelText;
    private CustomDialogNew.DismissListener listener;

    /**
     * Private, so builders come only from the static factories.
     */
    private TipDialogBuilder(Context context) {
        this.context = context;
    }

    public static TipDialogBuilder newBuilder(Context context) {
        return new TipDialogBuilder(context);
    }

    public static TipDialogBuilder create(Context context) {
        return new TipDialogBuilder(context);
    }

    public static TipDialogBuilder from(Context context) {
        return new TipDialogBuilder(context);
    }

    public TipDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public TipDialogBuilder setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public TipDialogBuilder setPositiveText(CharSequence text) {
        this.okText = text;
        return this;
    }

    public TipDialogBuilder setOkText(CharSequence text) {
        return setPositiveText(text);
    }

    public TipDialogBuilder setNegativeText(CharSequence text) {
        this.cancelText = text;
        return this;
    }

    public TipDialogBuilder setCancelText(CharSequence text) {
        return setNegativeText(text);
    }

    public TipDialogBuilder setDismissListener(CustomDialogNew.DismissListener listener) {
        this.listener = listener;
        return this;
    }

    public TipDialogBuilder setListener(CustomDialogNew.DismissListener listener) {
        return setDismissListener(listener);
    }

    public CustomDialogNew create() {
        CustomDialogNew dialog = new CustomDialogNew(context);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        // Button texts left null are not passed on, so the dialog keeps the texts CustomDialogNew
        // sets itself. Title, content and listener are passed on even when null.
        if (okText != null) {
            dialog.setOkText(okText);
        }
        if (cancelText != null) {
            dialog.setCancelText(cancelText);
        }
        dialog.setDismissListener(listener);
        return dialog;
    }

    public CustomDialogNew build() {
        return create();
    }
}
