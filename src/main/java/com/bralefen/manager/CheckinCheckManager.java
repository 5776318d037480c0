/*
 * Decides whether the daily check-in popup should appear and reports the outcome through
 * CheckinCheckListener. loadCheckinData first checks the preference switch, whether the popup was
 * already shown, and the living state, then calls requestCheckinData. The response handler tells
 * the listener to show the popup only if the user has not checked in today and the top activity is
 * MainActivity or LoginAndRegisterActivity. Every other path reports false through
 * onCheckinResult.
 */
package com.bralefen.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.checkin.CheckinManager;
import com.bralefen.checkin.bean.CheckinData;
import com.bralefen.main.MainActivity;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.lang.ref.WeakReference;

public class CheckinCheckManager {

    public interface CheckinCheckListener {
        void onCheckinResult(boolean isShowing);
        void onCheckinPopupShow();
    }

    /**
     * A weak reference, so a pending request does not keep the screen alive; callbacks stop
     * quietly once it is gone.
     */
    private WeakReference<Context> contextRef;
    private CheckinCheckListener listener;

    public CheckinCheckManager(Context context, CheckinCheckListener listener) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    private Context getContext() {
        if (contextRef == null)
            return null;
        return contextRef.get();
    }

    private void notifyResult(boolean isShowing) {
        LivingLog.logFormat("CheckinCheckManager", "onCheckinCallBack:ignored:", isShowing);
        if (listener != null) {
            listener.onCheckinResult(isShowing);
        }
    }

    /**
     * True from the start of requestCheckinData until either callback runs.
     */
    private boolean requesting = false;

    private void requestCheckinData() {
        LivingLog.logInfo("CheckinCheckManager", "requestCheckinData");
        requesting = true;
        ModelRequestListener<CheckinData> request = new ModelRequestListener<CheckinData>() {
            @Override
            public void onFailure(HttpError httpError, int errno, String msg, CheckinData checkinData) {
                requesting = false;
                Context context = getContext();
                // The context is cast to Activity here, so it must be an Activity; a finishing
                // screen gets no callback at all.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                notifyResult(false);
            }

            @Override
            public void onResponse(CheckinData checkinData) {
                requesting = false;
                Context context = getContext();
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                if (checkinData == null) {
                    notifyResult(false);
                    return;
                }
                // If checkinData.today is set, no popup is shown.
                if (checkinData.today) {
                    notifyResult(false);
                    return;
                }
                LivingLog.logFormat("CheckinCheckManager", "currentActivity:", Utils.getTopActivityName(BaseApplication.getContext()));
                if (!TextUtils.equals(Utils.getTopActivityName(BaseApplication.getContext()), MainActivity.class.getCanonicalName())
                        && !TextUtils.equals(Utils.getTopActivityName(BaseApplication.getContext()), LoginAndRegisterActivity.class.getCanonicalName())) {
                    //当前不在主页或登录/注册页面时，忽略签到弹窗
                    notifyResult(false);
                    return;
                }
                listener.onCheckinPopupShow();
                // Marked as shown before reporting, so later loadCheckinData calls report false
                // without a request.
                PreferenceManager.setCheckinPopupShown(true);
                EventAgentWrapper.onEvent(context, "checkin_homecheck_popup");
                notifyResult(true);
                requesting = false;
            }

            @Override
            public void onAsyncResponse(CheckinData checkinData) {

            }
        };
        CheckinManager.getInstance().requestCheckinData(request);
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void loadCheckinData(boolean firstExitLiveRoom) {
        LivingLog.logFormat("CheckinCheckManager", "loadCheckinData:firstExitLiveRoom:", firstExitLiveRoom);
        if (!PreferenceManager.isCheckinPopupEnabled()) {
            notifyResult(false);
            return;
        }
        if (PreferenceManager.isCheckinPopupShown()) {
            notifyResult(false);
            return;
        }
        // A logged-in user who is live gets a request only on the first exit from a live room; in
        // every other case, including no token, the request is made.
        if (UserUtilsLite.hasToken()) {
            if (AppEnvLite.isLiving()) {
                if (firstExitLiveRoom) {
                    requestCheckinData();
                } else {
                    notifyResult(false);
                }
            } else {
                requestCheckinData();
            }
        } else {
            requestCheckinData();
        }
    }
}
