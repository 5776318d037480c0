/*
 * Shows a one-line text bubble above an anchor view in a lazily built PopupWindow and closes it
 * again after 8 seconds. The Context is held only weakly, so once it is collected showTip quietly
 * does nothing. The dismiss listener is attached only when the popup is first created, so
 * setDismissListener has to be called before the first showTip.
 */
package com.bralefen.live;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;

public class PopupYaoshiTips {
    private PopupWindow popupWindow = null;
    private IndicatorLayout indicatorLayout = null;
    private TextView textView = null;
    private PopupWindow.OnDismissListener dismissListener;
    private WeakReference<Context> contextRef = null;

    public PopupYaoshiTips(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Builds the views at most once; if the context is gone the fields stay null and showTip
     * returns early.
     */
    private void ensureViews() {
        if(contextRef == null){
            return;
        }
        Context context = contextRef.get();
        if (context == null){
            return;
        }
        if (indicatorLayout == null) {
            indicatorLayout = (IndicatorLayout) LayoutInflater.from(context).inflate(R.layout.popup_yaoshi_tips, null, false);
        }
        if (popupWindow == null) {
            textView = (TextView) indicatorLayout.findViewById(com.qihoo.qchatkit.R.id.textview);
            popupWindow = new PopupWindow(indicatorLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Outside touches do not close this popup, so it closes only through the timer or
            // dismiss().
            popupWindow.setOutsideTouchable(false);
            popupWindow.update();
        }
    }

    /**
     * Errors from dismissing are logged and swallowed, so callers need no handling.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                LivingLog.logError("dissmissPop", e.getMessage());
            }
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * One shared instance lets showTip cancel the earlier timer before posting a new one.
     */
    private final Runnable dismissRunnable = new Runnable() {
        public void run() {
            dismiss();
        }
    };
    public void showTip(View view, String tip) {
        if(view == null){
            return;
        }
        ensureViews();
        if (popupWindow == null || indicatorLayout == null) {
            return;
        }
        textView.setText(tip);
        textView.setMaxLines(1);
        Utils.prepareView(indicatorLayout);
        indicatorLayout.setArrowSide(3);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        indicatorLayout.measure(0, 0);
        int arrowOffset = indicatorLayout.getMeasuredWidth() / 2;
        int offset = DisplayUtils.getScreenWidth() - (location[0] + view.getWidth() / 2);
        // If half the bubble's width reaches the screen's right edge from the anchor's centre, the
        // arrow gets alignment 2 with that distance as offset; otherwise it gets alignment 4 with
        // offset 0. Example: on a 1080 px screen, with the anchor centre at 1000 and a 300 px wide
        // bubble, 150 ≥ 80, so the offset is 80.
        if (arrowOffset >= offset) {
            int smallOffset = DisplayUtils.getScreenWidth() - (location[0] + view.getWidth() / 2);
            indicatorLayout.setArrowOffset(smallOffset);
            indicatorLayout.setArrowAlign(2);
        } else {
            indicatorLayout.setArrowAlign(4);
            indicatorLayout.setArrowOffset(0);
        }
        indicatorLayout.refresh();

        // x centres the bubble on the anchor, and y puts its bottom 5 dp above the anchor's top.
        popupWindow.showAtLocation(view, 0, location[0] + view.getWidth() / 2 - indicatorLayout.getMeasuredWidth() / 2, location[1] - indicatorLayout.getMeasuredHeight() - DisplayUtils.dip2px(5));
        //自动消失
        indicatorLayout.removeCallbacks(dismissRunnable);
        indicatorLayout.postDelayed(dismissRunnable, 8000);
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }
}
