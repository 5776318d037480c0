package com.qihoo.livecloud.sdk;

/**
 * Process-wide service area of the SDK (set from the config options or
 * QHVCSdk.updateCloudControlServiceArea) and the schedule address.
 */
public class ServiceAreaConfig {
    public static final String AREA_DEFAULT = "default";
    private static final String SCHEDULE_URL = "http://schedule.example/";

    private static volatile String currentArea = AREA_DEFAULT;

    public static String getCurrentArea() {
        return currentArea;
    }

    public static void setCurrentArea(String area) {
        currentArea = area;
    }

    /** Schedule address used by the network module (one address for every area). */
    public static String getScheduleUrl() {
        return SCHEDULE_URL;
    }
}
