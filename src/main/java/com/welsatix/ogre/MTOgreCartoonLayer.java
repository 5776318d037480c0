// Stand-in for the cartoon (avatar) layer of the native 3D (Ogre) engine: accepts commands, draws nothing.
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.utils.MTLog;

import java.util.List;

public class MTOgreCartoonLayer extends MTOgreBaseLayer {
    private static final String TAG = "MTOgreCartoonLayer";

    public MTOgreCartoonLayer(MTOgreRender ogrerender) {
        super(ogrerender);
    }

    /** A command for one role of the scene. */
    public int command(String roleName, int commandId, String root, String commandJson) {
        MTLog.i(TAG, "command " + roleName + " " + commandId + " " + root);
        return 0;
    }

    /** A command for the scene, played for the given time. */
    public int command(String command, int durationMs, String msg) {
        MTLog.i(TAG, "command " + command + " " + durationMs);
        return 0;
    }

    public int commandSet(String command, int durationMs, List<String> msgSet) {
        MTLog.i(TAG, "commandSet " + command + " " + durationMs + " " + (msgSet == null ? 0 : msgSet.size()));
        return 0;
    }

    /** Saves a picture of the scene to the path. */
    public int thumbnail(String path) {
        MTLog.i(TAG, "thumbnail " + path);
        return 0;
    }

    /** Jumps to the unit of the story. */
    public int seekStoryUnit(int index) {
        MTLog.i(TAG, "seekStoryUnit " + index);
        return 0;
    }
}
