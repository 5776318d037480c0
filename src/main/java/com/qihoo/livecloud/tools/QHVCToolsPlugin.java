// Stand-in for the SDK's native tools library plugin, which is not in this build: it is never valid.
package com.qihoo.livecloud.tools;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

/**
 * The tools component (native helpers shared by the player, the publisher and the local server).
 * Its native library is not part of this build, so the plugin reports itself not valid and the
 * components that need it stay off.
 */
public class QHVCToolsPlugin extends ILiveCloudPlugin {
    private static QHVCToolsPlugin sInstance;

    public static synchronized QHVCToolsPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCToolsPlugin();
        }
        return sInstance;
    }

    @Override
    public String getTag() {
        return "tools";
    }

    @Override
    public boolean isPluginValid() {
        return false;
    }
}
