package com.qihoo.livecloud.tools;

// Stand-in for the SDK's cloud-control client: no control service is reached, so the config stays empty and every switch keeps its default.

public class CloudControlManager {
    private static final CloudControlManager instance = new CloudControlManager();

    public static CloudControlManager getInstance() {
        return instance;
    }

    /** The cloud-control config as JSON text; empty, as none is fetched. */
    public String getConfigJson() {
        return "";
    }

    public static boolean getBoolean(String key, boolean def) {
        return def;
    }
}
