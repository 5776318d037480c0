package com.unicom.xiaowo.account.shield.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionManager;

/** The device's id (ANDROID_ID) and the id of the SIM subscription that carries mobile data. */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** "" when no subscription is set for data. */
    public static String getSubId(Context context) {
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        return subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID ? "" : String.valueOf(subId);
    }
}
