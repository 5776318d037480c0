/*
 * Acts as a single plugin front for four ffmpeg library variants and forwards every plugin
 * lifecycle call to one chosen variant. The choice is held in two shared fields: the type set by
 * cloud control and the type that actually loaded. Once a load succeeds, the loaded type takes
 * precedence. loadPlugin is the one place that sets the loaded type. When the chosen variant fails
 * to load, it starts a download of the cloud type and tries any other installed variant. Callers
 * reach the object through the lazily created singleton.
 */
package com.qihoo.livecloud.ffmpeg;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

public class QHVCFFmpegPlugin extends ILiveCloudPlugin {
    /**
     * These tags serve as both the map keys and the variant tags, and they are the only values
     * that setCloudFFmpegPluginType and updateFFmpegPlugin accept.
     */
    public static final String TYPE_FFMPEG_DEC_LITE = "ffmpeg_dec_lite";
    public static final String TYPE_FFMPEG_DEC_LITE_REC = "ffmpeg_dec_lite_rec";
    public static final String TYPE_FFMPEG_DEC_FULL_REC = "ffmpeg_dec_full_rec";
    public static final String TYPE_FFMPEG_FULL = "ffmpeg_full";

    private static QHVCFFmpegPlugin sInstance;

    // 云控下发的ffmpegPlugin类型
    private String mFFmpegPluginType = TYPE_FFMPEG_DEC_LITE;
    // 已经加载的ffmpegPlugin类型,mLoadedFFmpegPluginType不为空时，就使用mLoadedFFmpegPluginType
    private String mLoadedFFmpegPluginType = null;

    /**
     * Filled only in the constructor, with one entry per tag, and never changed afterwards. Each
     * entry's tag equals its key, so the getTag() value that loadPlugin stores can be looked up
     * here again.
     */
    private Map<String, ILiveCloudPlugin> mFFmpegPluginMap;

    protected QHVCFFmpegPlugin() {
        // The facade's own base fields repeat the lite variant's tag, version strings and size, so
        // they describe the default type.
        super(TYPE_FFMPEG_DEC_LITE, Stats.getVersion(), "2.2.0.0", 2121545L);
        String version = Stats.getVersion();
        mFFmpegPluginMap = new HashMap<>();
        mFFmpegPluginMap.put(TYPE_FFMPEG_DEC_LITE,
                new MyFFmpegPlugin(TYPE_FFMPEG_DEC_LITE, version, "2.2.0.0", 2121545L));
        mFFmpegPluginMap.put(TYPE_FFMPEG_DEC_LITE_REC,
                new MyFFmpegPlugin(TYPE_FFMPEG_DEC_LITE_REC, version, "2.2.0.0", 2741600L));
        mFFmpegPluginMap.put(TYPE_FFMPEG_DEC_FULL_REC,
                new MyFFmpegPlugin(TYPE_FFMPEG_DEC_FULL_REC, version, "2.2.0.0", 8618747L));
        mFFmpegPluginMap.put(TYPE_FFMPEG_FULL,
                new MyFFmpegPlugin(TYPE_FFMPEG_FULL, version, "2.2.0.0", 11616761L));
    }

    /**
     * Resolves the active variant with the loaded type first and the cloud type second. For
     * example, if the cloud type is ffmpeg_full but loadPlugin succeeded with ffmpeg_dec_lite, the
     * lite entry is returned.
     */
    private ILiveCloudPlugin getFFmpegPlugin() {
        if (!TextUtils.isEmpty(mLoadedFFmpegPluginType) &&
                mFFmpegPluginMap.containsKey(mLoadedFFmpegPluginType)) {
            return mFFmpegPluginMap.get(mLoadedFFmpegPluginType);
        }

        if (mFFmpegPluginMap.containsKey(mFFmpegPluginType)) {
            return mFFmpegPluginMap.get(mFFmpegPluginType);
        }
        return null;
    }

    /**
     * 单例
     */
    public static synchronized QHVCFFmpegPlugin getInstance() {
        // The synchronized method ensures that concurrent first callers create only one instance.
        if (null == sInstance) {
            sInstance = new QHVCFFmpegPlugin();
        }
        return sInstance;
    }

    private static boolean isFFmpegPluginTypeValid(String type) {
        // TextUtils.equals accepts null, so a null type simply yields false.
        return TextUtils.equals(type, TYPE_FFMPEG_DEC_LITE) || TextUtils.equals(type, TYPE_FFMPEG_DEC_LITE_REC) ||
                TextUtils.equals(type, TYPE_FFMPEG_DEC_FULL_REC) || TextUtils.equals(type, TYPE_FFMPEG_FULL);
    }

    /**
     * 实现父类方法，用于下载或更新插件包。如果已安装插件包则升级。
     */
    @Override
    public void backgroundInstallOrUpdatePlugin() {
        // Calls getFFmpegPlugin twice, and both calls resolve the same variant unless another
        // thread changes the type fields in between.
        if (null != getFFmpegPlugin()) {
            getFFmpegPlugin().backgroundInstallOrUpdatePlugin();
        }
    }

    /**
     * 实现父类方法，用于取消正在下载中的插件包
     */
    @Override
    public void cancelInstallOrUpdatePlugin() {
        if (null != getFFmpegPlugin()) {
            getFFmpegPlugin().cancelInstallOrUpdatePlugin();
        }
    }

    /**
     * 实现父类方法，用于下载或更新插件包。
     */
    @Override
    public int checkInstallOrUpdatePlugin(Context context, PluginCallback callback) {
        // Delegates through checkInstallPlugin(context, callback) to the three-argument form with
        // a null download listener.
        return checkInstallPlugin(context, callback);
    }

    /**
     * 实现父类方法，用于下载插件包并安装和加载动态库文件,一次性完成下载++安装++加载插件包的所有动态库的功能。
     */
    @Override
    public int checkInstallPlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, null, callback);
    }

    /**
     * 实现父类方法，删除已安装的插件包，为下次下载和安装做准备。
     */
    @Override
    public void checkUninstallPlugin() {
        if (null != getFFmpegPlugin()) {
            getFFmpegPlugin().checkUninstallPlugin();
        }
    }

    /**
     * 实现父类方法，用于更新插件包至新版本。如果没有安装过插件包则忽略。
     */
    @Override
    public int checkUpdatePlugin(Context context, PluginDownloadListener listener) {
        ILiveCloudPlugin fFmpegPlugin = getFFmpegPlugin();
        if (null != fFmpegPlugin) {
            return fFmpegPlugin.checkUpdatePlugin(context, listener);
        }
        return 0;
    }

    /**
     * Follows the same priority as getFFmpegPlugin but returns the type name itself rather than
     * the variant.
     */
    public String getFFmpegPluginType() {
        if (!TextUtils.isEmpty(mLoadedFFmpegPluginType)) {
            return mLoadedFFmpegPluginType;
        }

        return mFFmpegPluginType;
    }

    /**
     * 实现父类方法，获取插件包大小。
     * {@hide}
     */
    @Override
    public long getPluginSize() {
        if (null != getFFmpegPlugin()) {
            return getFFmpegPlugin().getPluginSize();
        }
        return 0;
    }

    /**
     * 实现父类方法，获取插件包的版本号。
     */
    @Override
    public String getPluginVersion() {
        ILiveCloudPlugin fFmpegPlugin = getFFmpegPlugin();
        if (null == fFmpegPlugin) {
            // 不返回null
            return Build.VERSION.RELEASE;
        }
        return fFmpegPlugin.getPluginVersion();
    }

    @Override
    public String getTag() {
        ILiveCloudPlugin fFmpegPlugin = getFFmpegPlugin();
        if (null != fFmpegPlugin) {
            return fFmpegPlugin.getTag();
        }
        return "";
    }

    /**
     * 判断是否是默认插件包安装模式
     * @return 如果是默认方式返回true，否则false。
     * {@hide}
     */
    @Override
    public boolean isDefaultPluginInstalled() {
        ILiveCloudPlugin fFmpegPlugin = getFFmpegPlugin();
        if (null != fFmpegPlugin) {
            return fFmpegPlugin.isDefaultPluginInstalled();
        }
        // With no variant resolved, the default install mode is reported as true.
        return true;
    }

    /**
     * 判断插件包是否安装成功
     * @return 如果成功返回true，否则false。
     * {@hide}
     */
    @Override
    public boolean isPluginInstalled() {
        ILiveCloudPlugin fFmpegPlugin = getFFmpegPlugin();
        if (null == fFmpegPlugin && fFmpegPlugin.isPluginInstalled()) {
            return true;
        }

        // Reports true when any of the four variants is installed, whichever one is currently
        // selected.
        for (ILiveCloudPlugin plugin : mFFmpegPluginMap.values()) {
            if (plugin.isPluginInstalled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断插件包的动态库文件是否成功加载。
     * @return 如果成功加载返回true，否则false。
     * {@hide}
     */
    @Override
    public boolean isPluginLoaded() {
        ILiveCloudPlugin fFmpegPlugin = getFFmpegPlugin();
        if (null == fFmpegPlugin && fFmpegPlugin.isPluginLoaded()) {
            return true;
        }

        // As with installation, any loaded variant counts.
        for (ILiveCloudPlugin plugin : mFFmpegPluginMap.values()) {
            if (plugin.isPluginLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断插件包是否有效。
     * @return 如果有效返回true，否则false。
     * {@hide}
     */
    @Override
    public boolean isPluginValid() {
        ILiveCloudPlugin fFmpegPlugin = getFFmpegPlugin();
        if (null == fFmpegPlugin && fFmpegPlugin.isPluginValid()) {
            return true;
        }

        // Any single valid variant makes the whole plugin valid.
        for (ILiveCloudPlugin plugin : mFFmpegPluginMap.values()) {
            if (plugin.isPluginValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载插件包的动态库文件。
     * @return 成功加载返回0，否则错误代码。
     */
    @Override
    public int loadPlugin() {
        ILiveCloudPlugin fFmpegPlugin = getFFmpegPlugin();
        if (null == fFmpegPlugin) {
            return -1;
        }

        // A result of 0 means success, and any other value is returned to the caller unless a
        // fallback variant loads below.
        int ret = fFmpegPlugin.loadPlugin();
        if (ret == 0) {
            // Recording the tag makes every later delegated call target this variant, even if the
            // cloud type changes afterwards.
            mLoadedFFmpegPluginType = fFmpegPlugin.getTag();
            return ret;
        }

        // Looks up the cloud type again, which may differ from the variant that just failed when a
        // loaded type was already set.
        fFmpegPlugin = mFFmpegPluginMap.get(mFFmpegPluginType);

        // 当前设置的ffmpegPlugin加载失败时，触发下载安装
        if (null != fFmpegPlugin) {
            Logger.i("Logger", "auto checkInstallPlugin plugin=" + fFmpegPlugin.getTag());
            // Starts the download with the facade's listener and no callback, and does not wait
            // for it to finish, so the fallback below runs in the same call.
            fFmpegPlugin.checkInstallPlugin(Stats.getContext(), getPluginDownloadListener(), null);
        }

        // 本次尝试加载其他已安装的ffmpegPlugin
        for(ILiveCloudPlugin plugin : mFFmpegPluginMap.values()) {
            if (plugin.isPluginInstalled() && plugin.loadPlugin() == 0) {
                mLoadedFFmpegPluginType = plugin.getTag();
                ret = 0;
                break;
            }
        }
        // If no fallback loaded, this still holds the failure code from the first attempt.
        return ret;
    }

    /**
     * 删除插件包，删除后可以重新下载和安装新的版本。
     * @return 成功返回0，否则错误代码。
     * {@hide}
     */
    @Override
    public int removePlugin() {
        if (null != getFFmpegPlugin()) {
            return getFFmpegPlugin().removePlugin();
        }
        // Returns the same code that removePlugin(String) gives for an unknown type.
        return 10;
    }

    public void setCloudFFmpegPluginType(String type) {
        Logger.i("Logger", "setCloudFFmpegPluginType=" + type);
        // An empty, unknown or unmapped type is ignored without error, and the previous cloud type
        // stays in effect.
        if (!TextUtils.isEmpty(type) && isFFmpegPluginTypeValid(type) &&
                mFFmpegPluginMap.containsKey(type)) {
            mFFmpegPluginType = type;
        }
    }

    /**
     * 默认自行下载插件包的方式
     * @param flagDefaultInstalled 如果flagDefaultInstalled为true就表示默认（不下载）。
     * {@hide}
     */
    @Override
    public void setDefaultPluginInstalled(boolean flagDefaultInstalled) {
        // Turning off the default mode first cancels the local load of the "ffmpeg" library before
        // the flag is passed on.
        if (!flagDefaultInstalled) {
            // 取消本地ffmpeg动态库的加载
            LocalSoLoadManager.getInstance().cancelLoadSo("ffmpeg");
        }
        // Every variant receives the same flag, so switching variants later does not change the
        // install mode.
        for(ILiveCloudPlugin plugin : mFFmpegPluginMap.values()) {
            // ffmpegPlugin所有版本都遵守一样的规则
            plugin.setDefaultPluginInstalled(flagDefaultInstalled);
        }
    }

    public void updateFFmpegPlugin(String type) {
        Logger.i("Logger", "updateFFmpegPlugin=" + type + ", current plugin=" + mFFmpegPluginType);
        // Compares only against the cloud type, not the loaded type. Even for a different type, it
        // only starts a download and does not change which variant is selected.
        if (!TextUtils.isEmpty(type) && isFFmpegPluginTypeValid(type) && type.compareTo(mFFmpegPluginType) != 0) {
            ILiveCloudPlugin plugin = mFFmpegPluginMap.get(type);
            // 如果该ffmpegPlugin已经安装了，就不下载了
            if (plugin != null && !plugin.isPluginInstalled()) {
                Logger.i("Logger", "cloud control checkInstallPlugin plugin=" + plugin.getTag());
                plugin.checkInstallPlugin(Stats.getContext(), getPluginDownloadListener(), null);
            }
        }
    }

    /**
     * 实现父类方法，下载插件包并安装和加载动态库文件。
     * @param context 上下文
     * @param callback 下载结果回调接口
     * @param listener 下载进度监听接口
     */
    @Override
    public int checkInstallOrUpdatePlugin(Context context, PluginDownloadListener listener,
            PluginCallback callback) {
        return checkInstallPlugin(context, listener, callback);
    }

    /**
     * 实现父类方法，一次性完成下载++安装++加载插件包的所有动态库的功能。
     * @param context 上下文
     * @param callback 下载结果回调接口
     * @param listener 下载进度监听接口
     */
    @Override
    public int checkInstallPlugin(Context context, PluginDownloadListener listener,
            PluginCallback callback) {
        // Both the listener and the callback pass unchanged to the resolved variant. The result is
        // -1 only when no variant resolves.
        if (null != getFFmpegPlugin()) {
            return getFFmpegPlugin().checkInstallPlugin(context, listener, callback);
        }
        return -1;
    }

    public void checkUninstallPlugin(String type) {
        // These type-specific methods bypass the selection and act directly on the named variant.
        ILiveCloudPlugin plugin = mFFmpegPluginMap.get(type);
        if (null != plugin) {
            plugin.checkUninstallPlugin();
        }
    }

    public int removePlugin(String type) {
        ILiveCloudPlugin plugin = mFFmpegPluginMap.get(type);
        if (null != plugin) {
            return plugin.removePlugin();
        }
        return 10;
    }

    public boolean isPluginInstalled(String type) {
        ILiveCloudPlugin plugin = mFFmpegPluginMap.get(type);
        if (null != plugin) {
            return plugin.isPluginInstalled();
        }
        // An unknown type is reported as installed.
        return true;
    }

    /**
     * Adds no behaviour of its own and only passes each variant's tag, version strings and size to
     * ILiveCloudPlugin.
     */
    private static class MyFFmpegPlugin extends ILiveCloudPlugin {

        protected MyFFmpegPlugin(String tag, String version, String stats_version, long pluginSize) {
            super(tag, version, stats_version, pluginSize);
        }
    }
}
