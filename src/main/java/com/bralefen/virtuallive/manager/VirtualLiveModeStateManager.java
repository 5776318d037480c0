package com.bralefen.virtuallive.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The live mode each link runs in ("video", "audio", "ar"), keyed by live and link id, so a link
 * keeps the mode it was opened with; refreshMode re-reads the user's current mode first.
 */
public class VirtualLiveModeStateManager {
    private static final Map<String, String> modes = new HashMap<>();
    private static String currentMode = "video";

    public static synchronized void refreshMode() {
        currentMode = VirtualLiveManager.getCurrentMode();
    }

    public static synchronized void setMode(String mode, String liveId, String linkId) {
        modes.put(liveId + "_" + linkId, mode == null ? currentMode : mode);
    }

    /** The mode of that link; the current mode when the link has none. */
    public static synchronized String getMode(String liveId, String linkId) {
        String mode = modes.get(liveId + "_" + linkId);
        return mode == null ? currentMode : mode;
    }

    /** The links are over: every kept mode is forgotten. */
    public static synchronized void resetState() {
        modes.clear();
    }
}
