// Stand-in for the cartoon (avatar) layer of the native 3D (Ogre) engine: accepts commands (reporting the actions it is told to play), draws nothing (its thumbnails are blank pictures).
package com.welsatix.ogre;

import android.graphics.Bitmap;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.utils.MTLog;

import java.io.FileOutputStream;
import java.io.IOException;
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

    /**
     * A command for a role of the scene (as Virtual3DLayer sends it: the role, the command's type,
     * its text). Type 1 plays the action the text names; the engine tells the listener the action
     * it plays (info, 11), as the avatar editor waits for before its screenshot.
     */
    public int command(String command, int durationMs, String msg) {
        MTLog.i(TAG, "command " + command + " " + durationMs);
        if (durationMs == 1 && m_Listener != null) {
            m_Listener.onNotify(11, 0, msg);
        }
        return 0;
    }

    public int commandSet(String command, int durationMs, List<String> msgSet) {
        MTLog.i(TAG, "commandSet " + command + " " + durationMs + " " + (msgSet == null ? 0 : msgSet.size()));
        return 0;
    }

    /**
     * Saves a picture of the scene to the path and tells the listener where (8; an empty path when
     * it could not be written). Nothing is drawn here, so the picture is blank.
     */
    public int thumbnail(String path) {
        MTLog.i(TAG, "thumbnail " + path);
        Bitmap blank = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            path = "";
        }
        if (m_Listener != null) {
            m_Listener.onNotify(8, 0, path);
        }
        return path.isEmpty() ? -1 : 0;
    }

    /** Jumps to the unit of the story. */
    public int seekStoryUnit(int index) {
        MTLog.i(TAG, "seekStoryUnit " + index);
        return 0;
    }
}
