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
        HeytapPushManager.init(AppEnvLite.getContext(), false);
        return HeytapPushManager.isSupportPush();
    }

    public synchronized boolean checkPushAvailable() {
        boolean isSupportPush = false;
        // A failure while checking support counts as unsupported, so Oppo push is off.
        try {
            isSupportPush = isPushSupported();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //是否开启oppo push开关
        boolean isOppoConfig = BralefenPushUtils.isOppoPushEnabled();
        LivingLog.debugFormat(TAG, "PushManager.isSupportPush():%b,BralefenPushUtils.getOppoPushConfig():%b", isSupportPush, isOppoConfig);
        // Push is available only when the device supports it and the remote switch is "1".
        return isSupportPush && isOppoConfig;
    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {
        if (i == 0 && i1 == 0) {
            LivingLog.debugFormat(TAG, "通知状态正常", "code=" + i + ",status=" + i1);
        } else {
            LivingLog.error(TAG, "通知状态错误" + " code=" + i + ",status=" + i1);
        }
    }

    @Override
    public void onGetPushStatus(int i, int i1) {
        if (i == 0 && i1 == 0) {
            LivingLog.debugFormat(TAG, "Push状态正常", "code=" + i + ",status=" + i1);
        } else {
            LivingLog.error(TAG, "Push状态错误" + " code=" + i + ",status=" + i1);
        }
    }

    @Override
    public void onRegister(int i, String s) {
        // Code 0 means success, and s is the register id. Otherwise s holds the error message and
        // the failure is reported.
        if (i == 0) {
            LivingLog.debug(TAG, "注册成功" + " registerId:" + s);
            registerId = s;
            if (pushInitObserver != null) {
                pushInitObserver.onInitSuccess(s);
            }
        } else {
            LivingLog.error(TAG, "注册失败" + " code=" + i + ",msg=" + s);
            if (pushInitObserver != null) {
                pushInitObserver.onInitFailed(s);
            }
            WarningReportService.INSTANCE.reportPushRegisterFailed("oppo", i, s);
        }
    }

    @Override
    public void onSetPushTime(int i, String s) {
        LivingLog.debug("SetPushTime", "code=" + i + ",result:" + s);
    }

    @Override
    public void onUnRegister(int i) {
        if (i == 0) {
            LivingLog.debug(TAG, "注销成功" + " code=" + i);
        } else {
            LivingLog.error(TAG, "注销失败" + " code=" + i);
        }
    }
}
