/*
 * Picks a one-time award tip for a logged-in user and shows it as a bubble near the right screen
 * edge, above an anchor. create reads preference flags to choose tip type 1 or 2, or returns null.
 * show records that type as shown, builds the views through ensureViews, places the bubble and
 * posts a two-second auto-dismiss. Taps and that timer go through dismissPopup, while hide closes
 * the window directly and clears any animation on the layout.
 */
package com.bralefen.live;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.XpackConfig;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;

public class PopupTipsAward implements View.OnClickListener {

    private PopupWindow popupWindow = null;
    private IndicatorLayout tipLayout = null;
    private TextView textView = null;
    private WeakReference<Context> contextRef = null;
    private final int tipType;
    private final String tipText;
    /**
     * Gap in px between the bubble and the right screen edge; the arrow offset also subtracts it.
     */
    private int offsetPx = DisplayUtils.dpToPx(10);

    private static final String firstTipText = StringUtils.getString(R.string.award_tip_first);
    private static final String secondTipText = StringUtils.getString(R.string.award_tip_second);

    public PopupTipsAward(Context context, int type) {
        contextRef = new WeakReference<>(context);
        this.tipType = type;
        // The type fixes the text once; any type other than 1 or 2 gets an empty string.
        if (type == 1) {
            tipText = firstTipText;
        } else if (type == 2) {
            tipText = secondTipText;
        } else {
            tipText = "";
        }
    }

    /**
     * Returns null unless the user has a token and award tips are enabled. Type 1 wins while the
     * first tip is not yet marked shown. After that, type 2 needs the second tip to be pending and
     * the award count for the current uid to be above zero; otherwise null.
     */
    public static PopupTipsAward create(Context context) {
        if (UserUtilsLite.hasToken() && PreferenceManager.isAwardTipEnabled()) {
            boolean firstTime = PreferenceManager.isFirstAwardTipShown();
            if (!firstTime) {
                return new PopupTipsAward(context, 1);
            }
            boolean updateTime = PreferenceManager.isSecondAwardTipPending() &&
                    PreferenceManager.getAwardCount(UserUtilsLite.getUid()) > 0;
            if (updateTime) {
                return new PopupTipsAward(context, 2);
            }
        }
        return null;
    }

    private void ensureViews() {
        if (contextRef == null) {
            return;
        }
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (tipLayout == null) {
            tipLayout = (IndicatorLayout) LayoutInflater.from(context).inflate(com.qihoo.qchatkit.R.layout.popup_tips, null, false);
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

    public void hide() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (tipLayout != null) {
            tipLayout.clearAnimation();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show(View anchorView) {
        if (XpackConfig.INSTANCE.isTipsDisabled()) {
            return;
        }
        if (anchorView == null) {
            return;
        }
        // Preferences change before the views are built or the window token is checked, so the tip
        // counts as shown even when this call returns without displaying it.
        if (tipType == 1) {
            PreferenceManager.setFirstAwardTipShown();
        } else if (tipType == 2) {
            PreferenceManager.setSecondAwardTipPending(false);
        }
        ensureViews();
        if (popupWindow == null) {
            return;
        }
        if (tipLayout == null) {
            return;
        }
        textView.setText(tipText);
        Utils.prepareView(tipLayout);
        tipLayout.setArrowSide(3);
        tipLayout.setArrowAlign(2);
        // Arrow offset = anchor half-width − offsetPx + 13dp; at density 3 with a 90px anchor that
        // is 45 − 30 + 39 = 54px.
        tipLayout.setArrowOffset(anchorView.getWidth() / 2 - offsetPx + DisplayUtils.dpToPx(13));
        tipLayout.refresh();
        tipLayout.measure(0, 0);
        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);
        // An anchor not attached to a window has no token for the popup to show against, so the
        // call stops here.
        if (anchorView.getWindowToken() == null) {
            return;
        }
        // x puts the bubble's right edge offsetPx from the screen's right edge, and y sets its
        // bottom on the anchor's top; screen 1080, bubble 400 wide, offset 30 gives x = 650.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, DisplayUtils.getScreenWidth() - tipLayout.getMeasuredWidth() - offsetPx,
                position[1] - tipLayout.getMeasuredHeight());
        tipLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupTipsAward.this.dismissPopup();
            }
        }, 2000);
    }

    /**
     * Shared by the timer and taps: skips a window that is not showing, and logs a failure to
     * dismiss instead of throwing it.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    LivingLog.logDebug("dissmissPop", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismissPopup();
    }
}
