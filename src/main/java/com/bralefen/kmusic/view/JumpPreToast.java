/*
 * Shows a full-width popup at the top of the activity window, just below the status bar, and
 * dismisses it on its own after 5000 ms. The activity is held only weakly, and the popup is built
 * lazily on the first showPopup call. Showing posts a delayed dismiss message, which comes back
 * through handleMessage. A click on the view with id w2 calls the listener and then closes the
 * popup.
 */
package com.bralefen.kmusic.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;

public class JumpPreToast implements View.OnClickListener, WeakHandler.IHandler{
	
	public interface ToastBtnClickListener{
		void onBtnClick();
	}
	
	private PopupWindow popupWindow;
	private View contentView;

	private ToastBtnClickListener listener;
    /**
     * Weak so that holding this object does not keep a finished activity reachable; every use
     * checks get() for null.
     */
    private WeakReference<Activity> activityRef = null;
    private WeakHandler handler = new WeakHandler(this);

	public JumpPreToast(Activity activity, ToastBtnClickListener listener) {
        super();
        activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
	}
    
    private void dismissPopup(){
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
	
	/**
	 * Builds the popup at most once. If the activity is already gone it returns with popupWindow
	 * still null, so showPopup then returns without showing anything.
	 */
	private void createPopup() {
		if (popupWindow == null) {
		    if (activityRef == null) {
                return;
            }
		    Activity activity = activityRef.get();
		    if (activity == null) {
                return;
            }
			contentView = LayoutInflater.from(activity).inflate(R.layout.a05, null);
			contentView.setOnClickListener(this);

			int w = LinearLayout.LayoutParams.MATCH_PARENT;
			int h = LinearLayout.LayoutParams.WRAP_CONTENT;
			popupWindow = new PopupWindow(contentView, w, h);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setAnimationStyle(R.style.l);
			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			final ColorDrawable dw = new ColorDrawable(0x10000000);
			popupWindow.setBackgroundDrawable(dw);


			TextView titleTv = (TextView) contentView.findViewById(R.id.w1);
			TextView contentTv = (TextView) contentView.findViewById(R.id.adb);
			activity.getResources();
		}
	}

	/**
	 * Does nothing if the activity is finishing, the popup could not be built, or it is already
	 * showing, so a second call while visible does not restart the timer.
	 */
	public void showPopup(View parent) {
		createPopup();

        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || popupWindow == null || popupWindow.isShowing()) {
            return;
        }
        // Clears any dismiss message left from an earlier show, so a popup closed some other way
        // and shown again is not cut short by the old timer.
        handler.removeMessages(MSG_DISMISS_POPUP);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_POPUP, 5000);

        // Offsetting by the status bar height places the popup's top edge right under the status
        // bar.
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, DisplayUtils.getStatusBarHeight(activity));
	}
    
    private static final int MSG_DISMISS_POPUP = 199;
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DISMISS_POPUP) {
            dismissPopup();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.w2:
                LivingLog.log("wzt-capture", "onclick display btn");
                if (listener != null) {
                    listener.onBtnClick();
                }
                dismissPopup();
                break;
            default:
                break;
        }
    }

}
