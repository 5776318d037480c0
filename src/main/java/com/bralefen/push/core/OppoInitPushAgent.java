/*
 * Receives the Heytap push SDK's result callbacks. checkPushAvailable reports the channel usable
 * only when the SDK supports push on the device and the stored preference enables it. onRegister
 * passes the registration outcome to an optional observer, and failures are also sent to
 * WarningReportService. The notification, push-status, push-time and unregister callbacks only
 * log.
 */
package com.bralefen.push.core;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.utils.LivingLog;

class OppoInitPushAgent implements ICallBackResultService {

    private static final String TAG = "OppoInitPushAgent";

    private String registerId;

    private PushInitObserver pushInitObserver;

    private boolean isPushSupported() {
        // The SDK is initialized on every check, just before asking whether push is supported.
        HeytapPushManager.init(AppEnvLite.getContext(), false);
        return HeytapPushManager.isSupportPush();
    }

    public synchronized boolean checkPushAvailable() {
        boolean isSupportPush = false;
        // Any exception from the SDK is treated as unsupported.
        try {
            isSupportPush = isPushSupported();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //是否开启oppo push开关
        boolean isOppoConfig = BralefenPushUtils.isOppoPushEnabled();
        LivingLog.debugFormat(TAG, "PushManager.isSupportPush():%b,BralefenPushUtils.getOppoPushConfig():%b", isSupportPush, isOppoConfig);
        // Both conditions must hold. For example, a supported device with the preference at "0"
        // returns false.
        return isSupportPush && isOppoConfig;
    }

    public void setPushInitObserver(PushInitObserver pushInitObserver) {
        this.pushInitObserver = pushInitObserver;
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        // Only code 0 together with status 0 counts as normal. Anything else is logged as an
        // error.
        if (responseCode == 0 && status == 0) {
            LivingLog.debugFormat(TAG, "通知状态正常", "code=" + responseCode + ",status=" + status);
        } else {
            LivingLog.error(TAG, "通知状态错误" + " code=" + responseCode + ",status=" + status);
        }
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        if (responseCode == 0 && status == 0) {
            LivingLog.debugFormat(TAG, "Push状态正常", "code=" + responseCode + ",status=" + status);
        } else {
            LivingLog.error(TAG, "Push状态错误" + " code=" + responseCode + ",status=" + status);
        }
    }

    @Override
    public void onRegister(int responseCode, String registerID) {
        // Code 0 means success, and registerID is the register id. Otherwise registerID holds the
        // error message and the failure is reported.
        if (responseCode == 0) {
            LivingLog.debug(TAG, "注册成功" + " registerId:" + registerID);
            registerId = registerID;
            if (pushInitObserver != null) {
                pushInitObserver.onInitSuccess(registerID);
            }
        } else {
            // On failure, registerID carries the error message and is passed to the observer and
            // to the report.
            LivingLog.error(TAG, "注册失败" + " code=" + responseCode + ",msg=" + registerID);
            if (pushInitObserver != null) {
                pushInitObserver.onInitFailed(registerID);
            }
            // The report is sent whether or not an observer is set.
            WarningReportService.INSTANCE.reportPushRegisterFailed("oppo", responseCode, registerID);
        }
    }

    @Override
    public void onSetPushTime(int responseCode, String pushTime) {
        LivingLog.debug("SetPushTime", "code=" + responseCode + ",result:" + pushTime);
    }

    @Override
    public void onUnRegister(int responseCode) {
        // Only response code 0 is logged as a successful unregister.
        if (responseCode == 0) {
            LivingLog.debug(TAG, "注销成功" + " code=" + responseCode);
        } else {
            LivingLog.error(TAG, "注销失败" + " code=" + responseCode);
        }
    }
}
