package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * A small spinner dialog over an activity while something runs. It can be made cancelable by the
 * back key; when it goes away the Progressdialoglistener hears onDialogDispear.
 */
public class ProgressDialog extends Dialog {

    public interface Progressdialoglistener {
        void onDialogDispear();
    }

    private final Activity activity;
    private final TextView messageView;
    private Progressdialoglistener listener;
    private boolean dismissed = true;

    public ProgressDialog(Activity activity) {
        super(activity, R.style.beans_dialog);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundResource(R.drawable.beans_black_loading_background);
        content.addView(new ProgressBar(activity));
        messageView = new TextView(activity);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setVisibility(TextView.GONE);
        content.addView(messageView);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnDismissListener(d -> {
            dismissed = true;
            if (this.listener != null) {
                this.listener.onDialogDispear();
            }
        });
    }

    /** Whether the back key may close it, and who hears it go away. */
    public void setup(boolean cancelable, Progressdialoglistener listener) {
        setCancelable(cancelable);
        this.listener = listener;
    }

    public void setCancelable(boolean cancelable, Progressdialoglistener listener) {
        setup(cancelable, listener);
    }

    public void configure(boolean cancelable, Progressdialoglistener listener) {
        setup(cancelable, listener);
    }

    public void setCancelableListener(boolean cancelable, Progressdialoglistener listener) {
        setup(cancelable, listener);
    }

    /** A message under the spinner; the flag says whether the back key may close the dialog. */
    public void setMessage(CharSequence message, boolean cancelable) {
        messageView.setText(message);
        messageView.setVisibility(TextView.VISIBLE);
        setCancelable(cancelable);
    }

    /** Shows it unless the activity is already going away. */
    public void showDialog() {
        if (activity.isFinishing() || isShowing()) {
            return;
        }
        dismissed = false;
        show();
    }

    public void showLoading() {
        showDialog();
    }

    /** Shows it with a message under the spinner; the back key does not close it. */
    public void showLoading(CharSequence message) {
        setMessage(message, false);
        showDialog();
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void dismissLoading() {
        dismissDialog();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public boolean isDismissed() {
        return dismissed;
    }
}
