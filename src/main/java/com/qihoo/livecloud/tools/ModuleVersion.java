package com.qihoo.livecloud.tools;

/** Versions of the SDK modules that have started in this process (tools, hostin, recorder, local server). */
public class ModuleVersion {
    private static volatile String toolsVersion;
    private static volatile String hostinVersion;
    private static volatile String recorderVersion;
    private static volatile String localServerVersion;

    public static void setToolsVersion(String version) {
        toolsVersion = version;
    }

    public static void setHostinVersion(String version) {
        hostinVersion = version;
    }

    public static void setRecorderVersion(String version) {
        recorderVersion = version;
    }

    public static void setLocalServerVersion(String version) {
        localServerVersion = version;
    }

}
