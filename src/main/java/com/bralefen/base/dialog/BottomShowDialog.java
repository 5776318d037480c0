package com.bralefen.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that sits at the bottom of the screen, full width. The subclass gives its layout and
 * may give a height; it may adjust the window further in initWindow / setupWindow.
 */
public class BottomShowDialog extends Dialog implements View.OnClickListener {

    public BottomShowDialog(Context context) {
        super(context);
    }

    public BottomShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The content layout, or 0 when the subclass sets its content itself. */
    protected int getLayoutId() {
        return 0;
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected void initWindow(Context context) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = getDialogHeight();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    protected void setupWindow(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initWindow(getContext());
        setupWindow(getContext());
    }

    private boolean destroyed;

    /** True once the dialog's window is gone (detached); a late message then has nothing to change. */
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void onDetachedFromWindow() {
        destroyed = true;
        super.onDetachedFromWindow();
    }

    /**
     * Subclasses register themselves as the click listener of their views and call super first;
     * the base dialog has no views of its own to handle.
     */
    @Override
    public void onClick(View v) {
    }
}
