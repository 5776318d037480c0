/*
 * Shows a one-line tip in a PopupWindow above an anchor view. The popup and its text view are
 * built on the first showTip and reused after that. Each showTip dismisses any tip still shown,
 * measures the new text, places the tip and restarts the 8-second timer posted on the text view.
 */
package com.bralefen.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

import java.lang.ref.WeakReference;

/**
 * A one-line tip about props ("daoju") shown just above the props button of the live screen,
 * centred on it; it goes away by itself after 8 seconds.
 */
public class PopupDaojuTips {
    static final long AUTO_DISMISS_MS = 8000;

    /**
     * Held weakly so the tip does not keep the screen's context alive. Once it is collected,
     * showTip does nothing.
     */
    private final WeakReference<Context> contextRef;
    private PopupWindow popupWindow;
    private TextView textView;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public PopupDaojuTips(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private void ensureViews() {
        Context context = contextRef.get();
        // Builds the views only once. It also returns, leaving popupWindow null, when the context
        // is gone; showTip checks for that.
        if (context == null || popupWindow != null) {
            return;
        }
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setMaxLines(1);
        int pad = DisplayUtils.dip2px(context, 8);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        textView.setBackgroundColor(0xCC000000);
        // Passing false makes the popup not focusable, so it does not take focus or key input from
        // the live screen.
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
    }

    public void showTip(View anchor, String tip) {
        if (anchor == null) {
            return;
        }
        ensureViews();
        if (popupWindow == null) {
            return;
        }
        dismiss();
        textView.setText(tip);
        // MeasureSpec value 0 is UNSPECIFIED, so the text gets its natural size before it is
        // shown. The position below needs that size.
        textView.measure(0, 0);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: anchor at x 100, width 80, tip width 120 gives 100 + 40 - 60 = 80. An anchor at
        // top 1000 with a tip 40 high and a 5dp gap of 10px gives y 950. Negative values are
        // clamped to 0.
        int x = location[0] + anchor.getWidth() / 2 - textView.getMeasuredWidth() / 2;
        int y = location[1] - textView.getMeasuredHeight() - DisplayUtils.dip2px(anchor.getContext(), 5);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
        // Drops the previous tip's timer so it cannot close the new tip early.
        textView.removeCallbacks(dismissRunnable);
        textView.postDelayed(dismissRunnable, AUTO_DISMISS_MS);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        // Does nothing when the popup was never built or is not showing.
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }
}
