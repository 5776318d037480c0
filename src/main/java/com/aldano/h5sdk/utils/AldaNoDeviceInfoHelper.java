package com.aldano.h5sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.aldano.h5sdk.NJH5GameCenterSDK;
import com.aldano.h5sdk.http.NJHttpConstants;
import com.aldano.h5sdk.model.AldaNoDeviceInfo;

/**
 * The device's fields for the game centre, read once from the SDK's context (the game service's,
 * NJH5GameCenterSDK.getChildContext) when first asked; the sign-in fields are set by the callers.
 */
public class AldaNoDeviceInfoHelper {
    private static AldaNoDeviceInfoHelper instance;
    private AldaNoDeviceInfo sDeviceInfo;

    public static synchronized AldaNoDeviceInfoHelper getInstance() {
        if (instance == null) {
            instance = new AldaNoDeviceInfoHelper();
        }
        return instance;
    }

    public synchronized AldaNoDeviceInfo getsDeviceInfo() {
        if (sDeviceInfo == null) {
            Context context = NJH5GameCenterSDK.getInstance().getChildContext();
            if (context == null) {
                return null;
            }
            sDeviceInfo = read(context);
        }
        return sDeviceInfo;
    }

    private static AldaNoDeviceInfo read(Context context) {
        AldaNoDeviceInfo info = new AldaNoDeviceInfo();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.setAndroidId(androidId == null ? "" : androidId);
        info.setSource(NJHttpConstants.NJ_SOURCE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.setScreenpx(metrics.widthPixels + "*" + metrics.heightPixels);
        info.setDeviceOsVer(Build.VERSION.RELEASE);
        info.setDeviceName(Build.MODEL);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        info.setNettype(network == null ? "none" : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperatorName();
        info.setNet_market(operator == null ? "" : operator);
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            info.setVersionName(versionName == null ? "" : versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("versionName: " + e);
        }
        return info;
    }
}
