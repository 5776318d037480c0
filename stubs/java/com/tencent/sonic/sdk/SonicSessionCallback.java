// Stand-in for VasSonic (com.tencent.sonic.sdk): the events a Sonic session reports to its listeners.
package com.tencent.sonic.sdk;

public interface SonicSessionCallback {
    void onSonicSessionRefresh();

    void onSessionHitCache();

    void onSessionDataUpdated(String serverRsp);

    void onSessionTemplateChanged(String newHtml);

    void onSessionLoadLocalCache(String cacheHtml);

    void onSessionFirstLoad(String firstLoadHtml);

    void onSessionSaveCache(String url, String htmlCacheFile, String tempDir);

    void onSessionUnAvailable();

    void onSessionHttpError(int responseCode);

    void onSessionDestroy();
}
