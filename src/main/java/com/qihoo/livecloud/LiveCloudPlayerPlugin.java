/*
 * Exposes the player as a lazily created singleton plugin named "player" with its version details.
 * Construction first sets the shared FFmpeg plugin's type to ffmpeg_dec_lite, then registers the
 * FFmpeg and tools plugins as its dependencies.
 */
package com.qihoo.livecloud;

import com.qihoo.livecloud.ffmpeg.QHVCFFmpegPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.livecloud.tools.QHVCToolsPlugin;

import java.util.ArrayList;
import java.util.List;

public class LiveCloudPlayerPlugin extends ILiveCloudPluginEx {
    private static LiveCloudPlayerPlugin sInstance = null;

    protected LiveCloudPlayerPlugin() {
        super("player", LiveCloudPlayer.getVersion(), "2.0.2.0", 4459601L);
        super.setDependenciesPluginList(getDependenciesPlugins());
    }

    private List<ILiveCloudPlugin> getDependenciesPlugins() {
        QHVCFFmpegPlugin.getInstance().setCloudFFmpegPluginType("ffmpeg_dec_lite");
        List<ILiveCloudPlugin> plugins = new ArrayList<ILiveCloudPlugin>();
        plugins.add(QHVCFFmpegPlugin.getInstance());
        plugins.add(QHVCToolsPlugin.getInstance());
        return plugins;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized LiveCloudPlayerPlugin getInstance() {
        if (null == sInstance) {
            sInstance = new LiveCloudPlayerPlugin();
        }
        return sInstance;
    }
}
