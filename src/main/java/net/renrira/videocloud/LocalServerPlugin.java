/*
 * Supplies one lazily created plugin descriptor for the local server, built from the name "net",
 * LocalServer's version string, PLUGIN_VERSION and PLUGIN_BUILD. The constructor also passes a
 * dependency list holding only the tools plugin, so that list is set once, when getInstance first
 * creates the instance.
 */
package net.renrira.videocloud;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.livecloud.tools.QHVCToolsPlugin;

import java.util.ArrayList;
import java.util.List;

public class LocalServerPlugin extends ILiveCloudPluginEx {
    private static final String V_2_0_1 = "2.0.1.0";
    private static final String V_2_0_2 = "2.0.2.0";
    private static final String V_2_0_9 = "2.0.9.0";
    private static final String V_2_2_0 = "2.2.0.0";

    /** 本地服务组件所依赖的组件版本(主版本)*/
    private static final String PLUGIN_VERSION = V_2_2_0;
    private static final long PLUGIN_BUILD = 1930017L;

    private static LocalServerPlugin sInstance;

    protected LocalServerPlugin() {
        super("net", LocalServer.getVersion(), PLUGIN_VERSION, PLUGIN_BUILD);
        super.setDependenciesPluginList(getDependenciesPlugins());
    }

    private List<ILiveCloudPlugin> getDependenciesPlugins() {
        List<ILiveCloudPlugin> list = new ArrayList<ILiveCloudPlugin>();
        list.add(QHVCToolsPlugin.getInstance());
        return list;
    }

    /**
     * Being synchronized, concurrent first calls still create only one instance, and every later
     * call returns that same object.
     */
    public static synchronized LocalServerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new LocalServerPlugin();
        }
        return sInstance;
    }
}
