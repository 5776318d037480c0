package com.unicom.xiaowo.account.shield.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.unicom.xiaowo.account.shield.crypto.DigestUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The network state and the signed parts of a pre-check request. */
public class NetworkUtil {

    /**
     * 0: on mobile data; 1: on Wi-Fi with mobile data also on (the sign-in must go over mobile
     * data); 2: no mobile data.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 2;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (info.getType() == ConnectivityManager.TYPE_WIFI && telephony.isDataEnabled()) {
                return 1;
            }
        } catch (Exception e) {
            LogUtil2.logError(e.getMessage());
        }
        return 2;
    }

    /**
     * SHA-1 of the package's first signing certificate as upper-case colon-separated hex; null when
     * it can't be read.
     */
    public static String getAppSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                if (hex.length() > 0) {
                    hex.append(':');
                }
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** What the device's fingerprint (fp) is taken over: its build fingerprint and its id. */
    public static String getFingerprintData(Context context) {
        return Build.FINGERPRINT + DeviceInfo.getDeviceId(context);
    }

    /** The session key as the request carries it: Base64, URL-encoded. */
    public static String encodeKey(String sessionKey) throws Exception {
        return URLEncoder.encode(Base64.encodeToString(sessionKey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "utf-8");
    }

    /** The request's signature over the joined fields (which end with the app's signing key). */
    public static String sign(String fields) {
        return DigestUtil.digest(fields.getBytes(StandardCharsets.UTF_8));
    }
}
