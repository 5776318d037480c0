// Stand-in for the SDK's native tools library plugin, which is not in this build: valid, as the host stands in for the natives its components call.
package com.qihoo.livecloud.tools;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

/**
 * The tools component (native helpers shared by the player, the publisher and the local server).
 * Its native library is not part of this build; the host stands in for the natives its components
 * call (the local server's: start/kuaiya/start/ShadowLocalServer), so the plugin reports itself valid.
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
        return true;
    }
}
