package com.qihoo.livecloud.tools;

// Stand-in for the SDK's cloud-control client: no control service is reached. The config holds only the video network's
// local-server switch, on, as the app runs it (QHVCPlayerCache starts the local server and toasts when it is refused);
// every other switch keeps its default.

public class CloudControlManager {
    private static final CloudControlManager instance = new CloudControlManager();

    public static CloudControlManager getInstance() {
        return instance;
    }

    /** The cloud-control config as JSON text: none is fetched, so only the local server's switch. */
    public String getConfigJson() {
        return "{\"net\":{\"enable_localserver\":1}}";
    }

    public static boolean getBoolean(String key, boolean def) {
        return def;
    }
}
