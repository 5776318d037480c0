package com.qihoo.livecloud.sdk;

// Stand-in for the SDK's notifications to its native core: the last location is kept here and nothing is sent.

public class QHVCNotify {
    private static volatile String province;
    private static volatile String city;
    private static volatile double latitude;
    private static volatile double longitude;

    public static void notifyGpsZoneInfo(String province, String city) {
        QHVCNotify.province = province;
        QHVCNotify.city = city;
    }

    public static void notifyGpsZoneInfo(double latitude, double longitude) {
        QHVCNotify.latitude = latitude;
        QHVCNotify.longitude = longitude;
    }
}
