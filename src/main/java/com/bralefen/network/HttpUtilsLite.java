package com.bralefen.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state checks and the server clock: the server's "time" (seconds) from each answer sets
 * an offset, so currentTime() follows the server rather than the device clock.
 */
public class HttpUtilsLite {

    private static volatile long sServerOffsetMillis;

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkOk(Context context) {
        return isNetworkConnected(context);
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile" (an unknown cellular kind) or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * getNetworkType as a number for the screens that branch on it: 0 none, 1 Wi-Fi, 2 2G, 3 3G,
     * 4 4G or 5G, 5 a cellular kind that is not known.
     */
    public static int getNetworkTypeCode(Context context) {
        switch (getNetworkType(context)) {
            case "none":
                return 0;
            case "wifi":
                return 1;
            case "2g":
                return 2;
            case "3g":
                return 3;
            case "4g":
            case "5g":
                return 4;
            default:
                return 5;
        }
    }

    /** The network's display name: the type name for Wi-Fi, the generation for mobile. */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : getNetworkType(context).toUpperCase();
    }

    /** The server time of an answer, in seconds since the epoch. */
    public static void setServerTime(long serverSeconds) {
        if (serverSeconds > 0) {
            sServerOffsetMillis = serverSeconds * 1000L - System.currentTimeMillis();
        }
    }

    /** The current server time in milliseconds (the device clock until an answer set it). */
    public static long currentTime() {
        return System.currentTimeMillis() + sServerOffsetMillis;
    }
}
