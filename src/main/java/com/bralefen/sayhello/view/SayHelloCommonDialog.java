/*
 * A dialog with a title, a message and two buttons, inflated from a fixed layout in the
 * constructor. The setters store text and push it to the views. An empty title or message hides
 * that view, while empty button text is ignored, keeping the layout's own text. Each button click
 * calls its matching listener method and then dismiss(), which reports onDismiss(null) before
 * closing.
 */
package com.bralefen.sayhello.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralefen.sayhello.R;

/**
 * 支持回调的通用弹窗
 */
public class SayHelloCommonDialog extends Dialog implements View.OnClickListener {

    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    public TextView positiveButton;
    public TextView negativeButton;
    public TextView titleView;
    public TextView messageView;
    private Context context;
    /**
     * The listener is optional; while it is null, clicks just close the dialog.
     */
    private DismissListener listener = null;
    private boolean interceptBack;

    public SayHelloCommonDialog(@NonNull Context context) {
        super(context, R.style.SayHelloCommonDialogStyle);
        this.context = context;
        initContentView();
    }

    /**
     * 设置弹窗关闭监听
     *
     * @param listener 监听器
     */
    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }


    /**
     * The stored texts are reapplied here. On construction they are all null, so the title and
     * message start hidden and the buttons keep the layout's text.
     */
    public void initViews() {
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        setTitleText(titleText);
        setMessage(messageText);
        setPositiveText(positiveText);
        setNegativeText(negativeText);
        // Touching outside does not close the dialog; only the buttons or the back key do.
        setCanceledOnTouchOutside(false);
    }

    public void initContentView() {
        setContentView(R.layout.say_hello_common_dialog);
        initViews();
    }

    /**
     * 设置第二个按钮的text
     *
     * @param negativeText text
     */

    public void setNegativeText(String negativeText) {
        // Empty or null text is skipped, so it cannot clear a label set earlier.
        if (!TextUtils.isEmpty(negativeText)) {
            this.negativeText = negativeText;
            negativeButton.setText(negativeText);
        }
    }

    @Override
    public void dismiss() {
        // The listener hears about the dismissal before it happens, always with a null argument.
        if (listener != null) {
            listener.onDismiss(null);
        }
        super.dismiss();
    }

    /**
     * 设置message
     *
     * @param message message
     */
    public void setMessage(String message) {
        if (messageView == null) {
            return;
        }

        messageText = message;
        messageView.setText(message);
        // GONE rather than INVISIBLE frees the space of an empty message, so the layout closes up
        // around it.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置第一个按钮的text
     *
     * @param text text
     */

    public void setPositiveText(String text) {
        if (!TextUtils.isEmpty(text)) {
            positiveText = text;
            positiveButton.setText(text);
        }
    }

    /**
     * 设置标题
     *
     * @param titleText text
     */
    public void setTitleText(String titleText) {
        if (titleView == null) {
            return;
        }

        this.titleText = titleText;
        titleView.setText(titleText);
        // As with the message, an empty title is hidden with GONE so that it takes no space.
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (!interceptBack) {
            super.onBackPressed();
        } else {
            if (listener != null) {
                listener.onBackIntercepted();
            }
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener callback runs before dismiss, so a positive click yields onPositiveClick
        // followed by onDismiss(null).
        if (id == R.id.dialog_positive) {
            if (listener != null) {
                listener.onPositiveClick();
            }
            dismiss();
        } else if (id == R.id.dialog_negative) {
            if (listener != null) {
                listener.onNegativeClick();
            }
            dismiss();
        }
    }

    /**
     * onBackIntercepted has an empty default, so subclasses override it only when needed; the
     * other three callbacks must be implemented.
     */
    public static abstract class DismissListener {
        public void onBackIntercepted() {

        }

        public abstract void onDismiss(Object object);

        public abstract void onNegativeClick();

        public abstract void onPositiveClick();
    }


}
