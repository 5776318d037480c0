/*
 * Shows a short text tip in an arrowed popup above a target view and closes it after 2 seconds. A
 * `WeakHandler` on the main looper delivers a delayed message that `handleMessage` turns into a
 * dismiss. `hide` cancels that pending message and closes the popup at once. The popup and its
 * views are built once in the constructor and reused by every `showTip` call.
 */
package com.bralefen.virtualimage.virtualmine;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;
import com.qihoo.qchatkit.R;

public class PaymentPopup implements WeakHandler.IHandler {
    /**
     * Bound to the main looper, so the timed dismiss always runs on the UI thread whatever thread
     * posted it.
     */
    final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private final int PAYMENT_MSG = 999;
    private final Activity activity;
    private PopupWindow popupWindow = null;

    private TextView tipText;
    private IndicatorLayout indicatorLayout = null;

    public PaymentPopup(Activity myactivity)
    {
        DisplayUtils.dip2px(6.0f);
        this.activity = myactivity;
        initPopup();
    }

    private void initPopup () {
        if (popupWindow == null) {
            indicatorLayout = (IndicatorLayout) LayoutInflater.from(activity).inflate(com.ixvavan.kuaiya.R.layout.aq0, null, false);
            tipText = indicatorLayout.findViewById(R.id.textview);
            // Created non-focusable, so the activity keeps key focus. Outside touches are allowed
            // to close the popup.
            popupWindow = new PopupWindow(indicatorLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    public void hide() {
        handler.removeMessages(PAYMENT_MSG);
        // Skipped while the activity is finishing, so the popup is not touched during teardown.
        if(popupWindow != null && popupWindow.isShowing() && !activity.isFinishing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reused buffer that `getLocationOnScreen` fills with the target's screen x and y.
     */
    private final int[] location = new int[2];


    public void showTip (View targetView,String tip) {
        // A null target or an empty tip shows nothing and leaves any running dismiss timer alone.
        if (targetView == null) return;

        if (TextUtils.isEmpty(tip)) return;

        tipText.setText(tip);

        if (popupWindow == null || indicatorLayout == null) {
            return;
        }

        Utils.prepareView(indicatorLayout);
        targetView.getLocationOnScreen(location);

        // The target's layout params must be margin params or the cast throws. X comes from the
        // target's left margin, not its screen x.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();
        int leftM = marginLayoutParams.leftMargin;

        indicatorLayout.setArrowSide(3);
        indicatorLayout.setArrowAlign(0);
        indicatorLayout.setArrowOffset(DisplayUtils.dip2px(50));
        indicatorLayout.refresh();
        indicatorLayout.measure(0, 0);
        // The top edge sits the target's layout height plus `dip2px(10)` above the target's screen
        // y. For example, y 800, height 120, and `dip2px(10)` of 30 place the popup at 650.
        popupWindow.showAtLocation(targetView, Gravity.TOP | Gravity.LEFT,leftM, location[1]-marginLayoutParams.height-DisplayUtils.dip2px(10));

        // Earlier timers are removed here, so each tip gets its own full 2 seconds.
        handler.removeMessages(PAYMENT_MSG);
        handler.sendEmptyMessageDelayed(PAYMENT_MSG,2000);


    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case PAYMENT_MSG:
            {
                // The tip closes only if the activity is still alive by the time the delayed
                // message arrives.
                if (popupWindow != null && activity!=null && !activity.isFinishing()) {
                    popupWindow.dismiss();
                }
            }
            break;
        }
    }

}
