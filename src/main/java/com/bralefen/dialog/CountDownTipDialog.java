/*
 * Runs a once-a-second tick on the main thread from show(): each tick rewrites the OK button's
 * text with the seconds left, counts down, and dismisses when none are left. Dismissal removes the
 * pending tick.
 */
package com.bralefen.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A confirm dialog that counts down on its OK button ("OK (9s)", by the format string given with
 * setTextResId) and goes away by itself when the count reaches zero.
 */
public class CountDownTipDialog extends CustomDialogNew {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int countDownSeconds = 10;
    private int textResId;
    private boolean showCountDown = true;
    private CharSequence confirmText;
    private int remaining;

    /**
     * With 10 seconds the button shows 10 at once, then 9 to 1 a second apart, and the dialog
     * dismisses about 10 seconds after show; zero or fewer seconds dismisses on the first tick.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A dialog closed by other means stops the chain here.
            if (!isShowing()) {
                return;
            }
            if (remaining <= 0) {
                dismiss();
                return;
            }
            showRemaining();
            remaining--;
            handler.postDelayed(this, 1000);
        }
    };

    public CountDownTipDialog(Context context) {
        super(context);
    }

    public void setOnDismissListener(DismissListener listener) {
        setDismissListener(listener);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    public void setShowTitle(boolean showTitle) {
        mTitleTv.setVisibility(showTitle ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void setConfirmText(CharSequence text) {
        confirmText = text;
        super.setConfirmText(text);
    }

    public void setCountDownSeconds(int seconds) {
        this.countDownSeconds = seconds;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public void setShowCountDown(boolean showCountDown) {
        this.showCountDown = showCountDown;
    }

    /**
     * The format arguments are the confirm text (empty when never set) and then the count; with no
     * resource, or with the count hidden, the button keeps its plain text.
     */
    private void showRemaining() {
        if (showCountDown && textResId != 0) {
            mRightTv.setText(getContext().getString(textResId, confirmText == null ? "" : confirmText, remaining));
        }
    }

    @Override
    public void show() {
        super.show();
        remaining = countDownSeconds;
        // Drops a tick left from an earlier show so two chains never run at once.
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onDismissed() {
        handler.removeCallbacks(tick);
        super.onDismissed();
    }
}
