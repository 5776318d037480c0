/*
 * Hosts a VideoDetailInputView at the bottom of the screen, full width, with the keyboard shown.
 * Every dismissal reports onInputDismissed(false), and dismissals through cancel also report
 * onInputCancel through the cancel listener. The page callback is used only to close the sheet
 * when the page scrolls.
 */
package com.bralefen.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.video.callback.PageCallback;
import com.bralefen.video.callback.VideoDetailInputController;
import com.bralefen.video.view.VideoDetailInputView;

/**
 * The comment input of the video detail page as a sheet over the keyboard. The page keeps the
 * comment between openings; dismissing tells the page whether it happened in full screen.
 */
public class VideoDetailInputDialog extends Dialog implements VideoDetailInputController {

    public interface InputDialogCallback {
        void onInputDismissed(boolean isFullScreenMode);

        void onInputCancel();
    }

    private final InputDialogCallback dialogCallback;
    private final VideoDetailInputView inputView;
    private PageCallback pageCallback;
    private String pendingHint;

    public VideoDetailInputDialog(Context context, InputDialogCallback dialogCallback) {
        super(context);
        this.dialogCallback = dialogCallback;
        this.inputView = new VideoDetailInputView(context);
        // The back key and cancel() reach this listener; Dialog.cancel then dismisses, so the
        // dismissed report is sent as well.
        setOnCancelListener(dialog -> {
            if (this.dialogCallback != null) {
                this.dialogCallback.onInputCancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is built in the constructor, so an input callback set before the first show
        // already applies; WRAP_CONTENT keeps the sheet to the input's height.
        setContentView(inputView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            // The visible state opens the keyboard with the sheet, and adjust-resize shrinks the
            // window so the bottom-gravity sheet stays above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Applies a hint given before the dialog was first created.
        if (pendingHint != null) {
            inputView.setHint(pendingHint);
        }
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    public void setInputCallback(VideoDetailInputView.InputCallback inputCallback) {
        inputView.setInputCallback(inputCallback);
    }

    @Override
    public void dismiss() {
        // The flag is always false here; nothing in this class tracks full-screen mode.
        super.dismiss();
        if (dialogCallback != null) {
            dialogCallback.onInputDismissed(false);
        }
    }

    @Override
    public void showHint(String hint) {
        // Stored before the check so onCreate, which runs on the first show, applies the latest
        // hint; a null one leaves the view's hint as it is.
        pendingHint = hint;
        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
        }
    }

    @Override
    public void clear() {
        inputView.clear();
    }

    /** Leaves the input without sending: what was written stays for the next opening. */
    @Override
    public void cancel() {
        // A hidden dialog is not cancelled, so no cancel or dismiss report is sent for it.
        if (isShowing()) {
            super.cancel();
        }
    }

    /** The page scrolled on: the input closes when the page is scrolling. */
    @Override
    public void updateState() {
        // Needs the page callback to be set; without it, the input is never closed here.
        if (pageCallback != null && pageCallback.isScrolling() && isShowing()) {
            dismiss();
        }
    }
}
