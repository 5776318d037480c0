/*
 * Builds a title-less dialog whose whole content is one padded, centred text view, and pins its
 * window to the top edge at full width without dimming what lies behind. showMessage sets the
 * text, shows the dialog and re-arms one shared dismiss runnable on that view, so back-to-back
 * messages restart the countdown instead of stacking timers.
 */
package com.dalvalor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A short message in a bar at the top of the screen, over the short-video screens; it closes
 * itself after two seconds.
 */
public class ToffeeTopToastDialog extends Dialog {

    private static final long SHOW_MS = 2000;
    private final TextView messageView;
    private final Runnable autoDismiss = this::dismiss;

    public ToffeeTopToastDialog(Context context) {
        super(context);
        // Has to come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = new TextView(context);
        // 12 dp in pixels; at density 2.625 this is 31.5, which the cast truncates to 31.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setGravity(Gravity.CENTER);
        messageView.setBackgroundColor(Color.parseColor("#E6000000"));
        messageView.setTextColor(Color.WHITE);
        setContentView(messageView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setBackgroundColor(int color) {
        messageView.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        messageView.setTextColor(color);
    }

    public void showMessage(int resId) {
        showMessage(getContext().getString(resId));
    }

    public void showMessage(String message) {
        messageView.setText(message);
        show();
        // Cancelling first means a second message inside the two seconds stays up its full time
        // instead of closing on the first message's timer.
        messageView.removeCallbacks(autoDismiss);
        messageView.postDelayed(autoDismiss, SHOW_MS);
    }
}
