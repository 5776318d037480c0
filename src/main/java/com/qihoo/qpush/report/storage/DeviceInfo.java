package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.os.Build;

/**
 * The device that a failure report comes from: maker, model and system version.
 */
public class DeviceInfo {

    public static String collect(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + CommonUtil.getOsVersion(context);
    }
}
