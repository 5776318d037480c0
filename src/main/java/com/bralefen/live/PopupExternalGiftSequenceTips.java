/*
 * Shows a one-line tip bubble centred above an anchor view and closes it after five seconds, on a
 * tap, or on request. ensureViews builds the bubble layout and a non-focusable popup window once,
 * and show, updatePosition, hide and dismiss then reuse those cached views. The timer is the
 * single shared dismissTask runnable, posted on the bubble layout, so show and hide can cancel it
 * by identity.
 */
package com.bralefen.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;

/**
 * 外来用户连击礼物
 */
public class PopupExternalGiftSequenceTips implements View.OnClickListener {
    /**
     * Held weakly so the popup does not keep the host context alive; once the context has been
     * cleared, ensureViews builds nothing and show returns without displaying.
     */
    private WeakReference<Context> contextRef = null;
    private PopupWindow popupWindow = null;
    private IndicatorLayout tipLayout = null;
    private TextView textView = null;

    public PopupExternalGiftSequenceTips(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Skips each step whose field is already set, so the layout is inflated once with this class
     * as click listener, and the text view and window are set up once.
     */
    @SuppressLint("InflateParams")
    private void ensureViews() {
        if (contextRef == null) {
            return;
        }
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (tipLayout == null) {
            tipLayout = (IndicatorLayout) LayoutInflater.from(context).inflate(R.layout.popup_external_gift_sequence_tips, null, false);
            tipLayout.setOnClickListener(this);
        }
        if (popupWindow == null) {
            textView = (TextView) tipLayout.findViewById(com.qihoo.qchatkit.R.id.textview);
            popupWindow = new PopupWindow(tipLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(false);
            popupWindow.update();
        }
    }

    /**
     * Unlike dismiss, also drops the pending five-second timer, so no stale timer from this
     * showing can fire later.
     */
    public void hide() {
        dismiss();
        if (tipLayout == null) {
            return;
        }
        tipLayout.removeCallbacks(dismissTask);
    }

    /**
     * Closes the window only while it is showing; an exception thrown while dismissing is caught
     * and ignored.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show(View anchorView, String tipText) {
        if (anchorView == null) {
            return;
        }
        ensureViews();
        if (popupWindow == null) {
            return;
        }
        if (tipLayout == null) {
            return;
        }
        textView.setText(tipText);
        textView.setMaxLines(1);
        Utils.prepareView(tipLayout);
        tipLayout.setArrowSide(3);
        tipLayout.setArrowAlign(4);
        tipLayout.refresh();
        // A zero spec means unspecified, so the bubble is measured at its natural size, which the
        // position below needs before the window has laid it out.
        tipLayout.measure(0, 0);
        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);
        // Screen coordinates: x centres the bubble on the anchor and y puts its bottom 5dp above
        // it. Anchor at (100, 900), 60 wide, bubble 200×80 at density 3: x = 100 + 30 − 100 = 30,
        // y = 900 − 80 − 15 = 805.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                position[0] + anchorView.getWidth() / 2 - tipLayout.getMeasuredWidth() / 2,
                position[1] - tipLayout.getMeasuredHeight() - DisplayUtils.dpToPx(5));
        // Any earlier timer is removed first, so only the latest showing's timer can end it.
        tipLayout.removeCallbacks(dismissTask);
        tipLayout.postDelayed(dismissTask, 5000);
    }

    /**
     * Moves a bubble that is already showing with the same formula as show, reusing the size
     * measured there; it does nothing when the bubble is not showing.
     */
    public void updatePosition(View anchorView) {
        if (popupWindow == null) {
            return;
        }
        if (tipLayout == null) {
            return;
        }
        if (popupWindow.isShowing()) {
            int[] position = new int[2];
            anchorView.getLocationOnScreen(position);
            popupWindow.update(position[0] + anchorView.getWidth() / 2 - tipLayout.getMeasuredWidth() / 2,
                    position[1] - tipLayout.getMeasuredHeight() - DisplayUtils.dpToPx(5), ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * One instance for the object's life, because removeCallbacks matches by identity and could
     * not cancel a fresh runnable made per show.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            PopupExternalGiftSequenceTips.this.dismiss();
        }
    };
}
