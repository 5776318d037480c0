/*
 * Shows a check-in reminder bubble near the right screen edge when a check-in data load asks for
 * it. startCheckin lazily creates a CheckinCheckManager with this object as listener and starts
 * loading. The manager's onCheckinPopupShow asks the TipCallback whether tip tipId may show, shows
 * it at the callback's anchor and marks it showing, and onCheckinResult marks it not showing. A
 * one-minute auto-dismiss is posted on the WeakHandler, and hide and dismissTip clear it.
 */
package com.bralefen.live;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.XpackConfig;
import com.bralefen.base.WeakHandler;
import com.bralefen.main.tips.TipCallback;
import com.bralefen.manager.CheckinCheckManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;

public class PopupTipsCheckin implements View.OnClickListener,
        CheckinCheckManager.CheckinCheckListener,
        WeakHandler.IHandler {

    private PopupWindow popupWindow = null;
    private IndicatorLayout tipLayout = null;
    private TextView textView = null;
    private WeakReference<Context> contextRef = null;
    /**
     * Identifies this tip in every TipCallback call.
     */
    private final int tipId;
    private int offsetPx = DisplayUtils.dpToPx(6);
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Must be set through setCallback before the manager reports back, since both listener methods
     * dereference it.
     */
    private TipCallback callback;

    public static final String checkinTipText = StringUtils.getString(R.string.checkin_tip);

    private CheckinCheckManager checkinManager;

    public PopupTipsCheckin(Context context, int tipId) {
        contextRef = new WeakReference<>(context);
        this.tipId = tipId;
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

    /**
     * Any result, success or not, reports the tip as no longer showing.
     */
    @Override
    public void onCheckinResult(boolean success) {
        callback.setShowing(tipId, false);
    }

    /**
     * The callback is told the tip is showing right after show runs, even though show can return
     * early, for example when tips are disabled.
     */
    @Override
    public void onCheckinPopupShow() {
        if (callback.canShow(tipId)) {
            PopupTipsCheckin.this.show(callback.getAnchorView(tipId));
            callback.setShowing(tipId, true);
        }
    }

    public void hide() {
        // A null token removes all pending callbacks and messages, which includes the one-minute
        // auto-dismiss posted by show.
        handler.removeCallbacksAndMessages(null);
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

    /**
     * True only while a manager exists and reports a request in flight, so it is false before the
     * first startCheckin.
     */
    public boolean isChecking() {
        return checkinManager != null && checkinManager.isRequesting();
    }

    public void setCallback(TipCallback callback) {
        this.callback = callback;
    }

    public void show(View anchorView) {
        if (XpackConfig.INSTANCE.isTipsDisabled()) {
            return;
        }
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
        textView.setText(checkinTipText);
        Utils.prepareView(tipLayout);
        tipLayout.setArrowSide(3);
        tipLayout.setArrowAlign(2);
        // Arrow offset = anchor half-width − offsetPx; a 120px anchor at density 3 gives 60 − 18 =
        // 42px.
        tipLayout.setArrowOffset(anchorView.getWidth() / 2 - offsetPx);
        tipLayout.refresh();
        tipLayout.measure(0, 0);
        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);
        // The bubble's right edge lands offsetPx from the screen edge and its bottom on the
        // anchor's top; screen 1080, bubble 300 wide, offset 18 gives x = 762.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, DisplayUtils.getScreenWidth() - tipLayout.getMeasuredWidth() - offsetPx,
                position[1] - tipLayout.getMeasuredHeight());
        // 60 * 1000 ms is one minute; it is posted through the weak handler, which dismissTip and
        // hide clear.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupTipsCheckin.this.dismissTip();
            }
        }, 60 * 1000);
    }

    /**
     * Keeps one manager across calls; each call starts a new load, and that load's listener
     * callbacks may show or clear the tip.
     */
    public void startCheckin() {
        if (checkinManager == null) {
            checkinManager = new CheckinCheckManager(contextRef.get(), this);
        }
        checkinManager.loadCheckinData(false);
    }

    private void dismissTip() {
        handler.removeCallbacksAndMessages(null);
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismissTip();
    }

    /**
     * Empty, because this class only posts runnables on the handler and never sends it messages.
     */
    @Override
    public void handleMessage(Message msg) {

    }
}
