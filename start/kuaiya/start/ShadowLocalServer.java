package kuaiya.start;

import net.renrira.videocloud.LocalServer;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the video network's local
 * caching play server (libraries transcore and localserver, not in this build; LocalServer logs
 * their failed load and goes on), the natives of net.renrira.videocloud.LocalServer that the
 * player's cache (QHVCPlayerCache, through QHVCNet) calls. A plain server that caches nothing: it
 * starts in the cache dir it is given, a play url is the origin url itself (nothing is cached
 * locally) and the cache listing is empty.
 */
@Implements(className = "net.renrira.videocloud.LocalServer")
public class ShadowLocalServer {

    @Implementation
    protected static void Initialize(String cacheDir, String deviceId, String peerId, Map<String, Object> params) {
    }

    @Implementation
    protected static void SetLogLevel(@ClassName("net.renrira.videocloud.LocalServer$LogPrintCallback") Object callback, int logLevel) {
    }

    @Implementation
    protected static void EnablePrecache(int enable) {
    }

    @Implementation
    protected static String GetPlayUrlEx2(String rid, String url, String hash, int size, String info, int appid) {
        return url;
    }

    @Implementation
    protected static LocalServer.FileCacheInfo[] DoGetALLCacheFileInfo() {
        return new LocalServer.FileCacheInfo[0];
    }
}
