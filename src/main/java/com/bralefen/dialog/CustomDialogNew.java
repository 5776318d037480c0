package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The app's common confirm dialog: an optional title, a message, a cancel button on the left and
 * an OK button on the right. A button press dismisses the dialog and tells the DismissListener
 * (onCLickOk / onClickCancel); every dismissal, however it comes, ends with Trigger(null).
 */
public class CustomDialogNew extends Dialog implements View.OnClickListener {

    /** What the dialog reports back; override only the calls you need. */
    public static abstract class DismissListener {
        public void onCLickOk() {
        }

        public void onClickCancel() {
        }

        public void Trigger(Object obj) {
        }

        public void onBackPressed() {
        }
    }

    protected TextView mTitleTv;
    protected TextView mContentTv;
    public TextView mLeftTv;
    public TextView mRightTv;
    protected ImageView mCloseIv;

    public TextView titleView;
    public TextView messageView;
    public TextView cancelButton;
    public TextView leftButton;
    public TextView rightButton;
    public TextView confirmButton;
    public TextView okButton;

    private DismissListener dismissListener;
    private boolean backCancelable = true;

    public CustomDialogNew(Context context) {
        super(context, R.style.beans_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_new);
        titleView = mTitleTv = findViewById(R.id.dialog_custom_title);
        messageView = mContentTv = findViewById(R.id.dialog_custom_content);
        cancelButton = leftButton = mLeftTv = findViewById(R.id.v1);
        confirmButton = okButton = rightButton = mRightTv = findViewById(R.id.H1);
        mCloseIv = findViewById(R.id.dialog_custom_close);
        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        super.setOnDismissListener(dialog -> onDismissed());
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v == mRightTv) {
            onOk();
        } else if (v == mLeftTv) {
            onCancelClicked();
        }
    }

    /** The OK button was pressed (the dialog is already dismissed). */
    protected void onOk() {
        if (dismissListener != null) {
            dismissListener.onCLickOk();
        }
    }

    /** The cancel button was pressed (the dialog is already dismissed). */
    protected void onCancelClicked() {
        if (dismissListener != null) {
            dismissListener.onClickCancel();
        }
    }

    /** The dialog went away, by a button, the back key, a touch outside or dismiss(). */
    protected void onDismissed() {
        if (dismissListener != null) {
            dismissListener.Trigger(null);
        }
    }

    @Override
    public void onBackPressed() {
        if (backCancelable) {
            super.onBackPressed();
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setButtonListener(DismissListener listener) {
        setDismissListener(listener);
    }

    /** A null or empty title hides the title row. */
    public void setTitleText(CharSequence title) {
        mTitleTv.setText(title);
        mTitleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleVisible(boolean visible) {
        mTitleTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContentText(CharSequence content) {
        mContentTv.setText(content);
    }

    public void setContent(CharSequence content) {
        setContentText(content);
    }

    public void setMessage(CharSequence content) {
        setContentText(content);
    }

    public void setMessageText(CharSequence content) {
        setContentText(content);
    }

    public void setOkText(CharSequence text) {
        mRightTv.setText(text);
    }

    public void setConfirmText(CharSequence text) {
        setOkText(text);
    }

    public void setPositiveText(CharSequence text) {
        setOkText(text);
    }

    public void setCancelText(CharSequence text) {
        mLeftTv.setText(text);
    }

    public void setNegativeText(CharSequence text) {
        setCancelText(text);
    }

    public void setCancelVisible(boolean visible) {
        mLeftTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOkVisible(boolean visible) {
        mRightTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShowCancel(boolean show) {
        setCancelVisible(show);
    }

    public void setShowClose(boolean show) {
        mCloseIv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether the back key closes the dialog. */
    public void setBackCancelable(boolean cancelable) {
        this.backCancelable = cancelable;
    }
}
