// Stand-in for the native P2P download engine, which is not available: the helper is never valid, so callers fall back to the origin url.
package com.qihoo.videocloud.p2p;

import android.content.Context;

import java.util.Map;

/**
 * Client of the P2P engine that fetches a stream from peers and serves it on a local url. Without
 * the engine no helper is valid, no task is made and every lookup finds nothing.
 */
public class P2PServerHelper {
    public static final int ERROR_OK = 0;
    public static final int ERROR_NOT_AVAILABLE = -1;

    private static String sCacheDir;
    private static long sCacheSize;

    /** What the engine reports about one task. */
    public static class TaskInfo {
    }

    public interface CancelTaskCallback {
        void onCallback(int result);
    }

    public static void setP2PCacheDir(String dir) {
        sCacheDir = dir;
    }

    public static String getP2PCacheDir() {
        return sCacheDir;
    }

    public static void setCacheSize(long size) {
        sCacheSize = size;
    }

    public static void clearCache() {
    }

    public boolean isValid() {
        return false;
    }

    public int initialize(Context context, String cacheDir, String channelId, String userId, Map<String, Object> params) {
        return ERROR_NOT_AVAILABLE;
    }

    public void setLogLevel(int level) {
    }

    /** The url to play; without the engine it is the origin url itself. */
    public String createTask(String originUrl, int mode, boolean forceP2P) {
        return originUrl;
    }

    public void cancelTask(String url, CancelTaskCallback callback) {
        if (callback != null) {
            callback.onCallback(ERROR_NOT_AVAILABLE);
        }
    }

    public void setVideoRate(String originUrl, int rate) {
    }

    public String getOriginUrl(String p2pUrl) {
        return null;
    }

    public int getCacheDuration(String originUrl, long position) {
        return -1;
    }

    public int getTaskInfo(String originUrl, TaskInfo info) {
        return ERROR_NOT_AVAILABLE;
    }

    public String getKey() {
        return "";
    }

    public void destroy() {
    }
}
