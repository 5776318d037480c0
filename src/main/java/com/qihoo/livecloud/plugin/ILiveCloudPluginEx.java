package com.qihoo.livecloud.plugin;

import com.bralefen.env.AppEnvLite;

import java.util.ArrayList;
import java.util.List;

/**
 * A component built into the app, at a given version, that needs other plugins. It is valid when
 * its version is at least the plugin version it was built against and every plugin it depends on
 * is valid.
 */
public class ILiveCloudPluginEx extends ILiveCloudPlugin {
    private final String mTag;
    private final String mVersion;
    private final String mPluginVersion;
    private final long mBuild;
    private List<ILiveCloudPlugin> mDependencies = new ArrayList<ILiveCloudPlugin>();

    protected ILiveCloudPluginEx(String tag, String version, String pluginVersion, long build) {
        mTag = tag;
        mVersion = version;
        mPluginVersion = pluginVersion;
        mBuild = build;
    }

    protected void setDependenciesPluginList(List<ILiveCloudPlugin> dependencies) {
        mDependencies = dependencies == null ? new ArrayList<ILiveCloudPlugin>() : dependencies;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public boolean isPluginValid() {
        if (mVersion == null || mVersion.isEmpty()
                || AppEnvLite.compareVersion(mVersion, mPluginVersion) < 0) {
            return false;
        }
        for (ILiveCloudPlugin dependency : mDependencies) {
            if (dependency == null || !dependency.isPluginValid()) {
                return false;
            }
        }
        return true;
    }
}
