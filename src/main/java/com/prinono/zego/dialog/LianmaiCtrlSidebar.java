package com.prinono.zego.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The link control panel in landscape: a popup that slides in at the right edge of the screen,
 * full height, and closes on a touch outside it.
 */
public class LianmaiCtrlSidebar extends PopupWindow {

    private final Activity activity;

    public LianmaiCtrlSidebar(Activity activity) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    /** Shows the panel at the right edge of the activity's window. */
    public void showSidebar() {
        if (activity == null || activity.isFinishing() || getContentView() == null) {
            return;
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.END | Gravity.TOP, 0, 0);
    }
}
