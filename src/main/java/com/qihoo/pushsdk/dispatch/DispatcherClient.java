/*
 * Picks a push server address for the current network by fetching and caching server lists from a
 * dispatcher endpoint. loadPushConfigure is the entry point. It looks up configMap under the key
 * from getDispatcherKey and returns a random unexpired entry through getPushConfig. If there is
 * none, it builds a URL with buildDispatchUrl and queues an HTTP request; parseResponse then fills
 * the cache before getPushConfig is asked again. PushClientConfig.isSupportOpenApi selects both
 * the URL form and the response format, which is either plain ip[:port] lines or JSON with an
 * errno code and a data array. Results reach the caller through ConfigLoadListener together with
 * an error code.
 */
package com.qihoo.pushsdk.dispatch;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AESUtils;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.MD5Util;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.volley.RequestQueue;
import com.qihoo.pushsdk.volley.Response;
import com.qihoo.pushsdk.volley.VolleyError;
import com.qihoo.pushsdk.volley.toolbox.StringRequest;
import com.qihoo.pushsdk.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatcherClient {
    private static final String TAG = "" ;

    /**
     * Static and set by the constructor from the open-API and test-server flags; buildDispatchUrl
     * uses it as the base of every request.
     */
    private static String dispatcherUrl = "";
    private static DispatcherClient instance;

    private RequestQueue requestQueue;
    private StackConfig stackConfig;
    /**
     * Holds only the most recently queued request, because each requestConfigListByHttp call
     * replaces it.
     */
    private StringRequest request;

    /**
     * Cache of server lists keyed by the dispatcher key, for example "wifi:HomeNet" or "other", so
     * each Wi-Fi network and the non-Wi-Fi connection keep separate lists.
     */
    private Map<String, ServerConfigList> configMap = new HashMap<String, ServerConfigList>();


    private Context context;

    /**
     * Runs only through getInstance, so the request queue is created and started once per process.
     * The open-API and test-server flags only decide which base URL is stored.
     */
    private DispatcherClient(Context ctx) {
        context = ctx;
        if (requestQueue == null) {
            requestQueue = Volley.newHttpsRequestQueue(ctx);
            requestQueue.start();
        }
        stackConfig = StackConfig.getInstance();
        if (PushClientConfig.isSupportOpenApi()) {
            final boolean isTestServer = PushClientConfig.isIsTestServer();
            if (isTestServer) {
                dispatcherUrl = "";
            } else {
                dispatcherUrl = "";
            }
        }else{
            final boolean isTestServer = PushClientConfig.isIsTestServer();
            if (isTestServer) {
                dispatcherUrl = "";
            } else {
                dispatcherUrl = "";
            }
        }
    }

    /**
     * Adds the SSID to the network key on Wi-Fi, so "wifi" on SSID HomeNet becomes "wifi:HomeNet",
     * and stays "wifi" when no SSID is reported. Cache reads and writes both use this key, so a
     * network switch moves to a different cache entry.
     */
    private static String getDispatcherKey(Context ctx) {
        String key = getNetworkKey(ctx);
        if(key.equals("wifi")) {
            String ssid = NetUtils.getSSID(ctx);
            if(!TextUtils.isEmpty(ssid)){
                key = key + ":" + ssid;
            }
        }
        return key;
    }

    /**
     * Wi-Fi takes precedence over the reported network type. A non-Wi-Fi type is lower-cased in
     * the default locale before its label check, and anything unmatched becomes "other". This key
     * carries no SSID; parseResponse stores it as each PushConfig's network type, which selects
     * the heartbeat timeout.
     */
    private static String getNetworkKey(Context ctx){
        boolean isWifi = NetUtils.isWiFi(ctx);
        String netType = NetUtils.getNetworkType(ctx);
        if (isWifi) {
            return "wifi";
        }else{
            if(!TextUtils.isEmpty(netType)){
                netType = netType.toLowerCase(Locale.getDefault());
                if(netType.endsWith("")){
                    return "";
                }
            }
        }
        return "other";
    }

    /**
     * Lazily creates the singleton under the class lock. Only the Context from the first call is
     * kept; Contexts passed on later calls are ignored.
     */
    public static DispatcherClient getInstance(Context ctx) {
        if (instance == null) {
            synchronized (DispatcherClient.class) {
                if (instance == null) {
                    instance = new DispatcherClient(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized with getPushConfig and loadPushConfigure so the cache is not read while it is
     * being replaced. An empty body changes nothing, and the cache entry is touched only when at
     * least one server was parsed, so a useless response keeps the previous list.
     */
    private synchronized void parseResponse(String str) throws JSONException {
        if (PushClientConfig.isSupportOpenApi()) {
            if(!TextUtils.isEmpty(str)){
                //str格式ip:port,多个以换行符隔开
                String networkType = getNetworkKey(context);
                ServerConfigList serverConfigList = configMap.get(getDispatcherKey(context));
                if (serverConfigList == null) {
                    serverConfigList = new ServerConfigList();
                }
                List<PushConfig> pushConfigList = new ArrayList<PushConfig>();
                if (serverConfigList.isEmpty()) {
                    pushConfigList = new ArrayList<PushConfig>();
                }
                String[] lineArr = str.trim().split("\n");
                for(int i = 0;i < lineArr.length ;++i){
                    String line = lineArr[i];
                    if(TextUtils.isEmpty(line)){
                        LogUtils.d(TAG,"parserResponse response is empty and response:"+str);
                        continue;
                    }
                    PushConfig mPushConfig = new PushConfig();
                    mPushConfig.setNetworkType(networkType);
                    if(networkType.equals("wifi")){
                        mPushConfig.setUser(NetUtils.getSSID(context));
                    }
                    // A bare IP splits into one part and an IP with a port into two or more; only
                    // the first two parts are used.
                    String[] valArr = line.split(":");
                    if(valArr.length > 0 && valArr.length < 2){

                        String ip = valArr[0].toString().trim();
                        LogUtils.d(TAG, String.format("parserResponse ip : [%s]", ip));
                        if(!NetUtils.validate(ip)){
                            LogUtils.d(TAG, String.format("ip address is invalidate:%s", ip));
                            continue;
                        }
                        mPushConfig.setServerIp(ip);
                        mPushConfig.setServerPort(80);

                    }else if(valArr.length >= 2){
                        try {
                            String ip = valArr[0].toString().trim();
                            LogUtils.d(TAG, String.format("parserResponse ip : [%s]", ip));
                            if (!NetUtils.validate(ip)) {
                                LogUtils.d(TAG, String.format("ip address is invalidate:%s", ip));
                                continue;
                            }
                            mPushConfig.setServerIp(ip);
                            // A non-numeric port throws NumberFormatException, which is caught
                            // below so only that line is dropped instead of aborting the whole
                            // parse.
                            mPushConfig.setServerPort(Integer.parseInt(valArr[1].trim()));
                        }catch(Exception e){
                            continue;
                        }
                    }else{
                        LogUtils.d(TAG, "parser response error ============ >");
                    }

                    pushConfigList.add(mPushConfig);
                    LogUtils.d(TAG, String.format(Locale.ENGLISH, "[add config ip:%s,port:%d]", mPushConfig.getServerIp(), mPushConfig.getServerPort()));
                }
                // Stamping the update time and resetting the retry count restarts both the expiry
                // clock in isExpired and the retry threshold in getPushConfig. setConfigs then
                // swaps in the new list as a whole.
                if(!pushConfigList.isEmpty()){
                    serverConfigList.setLastUpdateTime(SystemClock.elapsedRealtime());
                    serverConfigList.setRetryCount(0);
                    String key = getDispatcherKey(context);
                    LogUtils.d(TAG,"parserResponse put dispatcherKey:"+key);
                    configMap.put(key, serverConfigList);
                    serverConfigList.setConfigs(pushConfigList);
                }else{
                    LogUtils.d(TAG,"parserResponse pushConfigList is isEmpty");
                }

            }
        }else{
            LogUtils.d(TAG, String.format("parserResponse:%s", str));
            if(!TextUtils.isEmpty(str)){
                String networkType = getNetworkKey(context);
                ServerConfigList serverConfigList = configMap.get(getDispatcherKey(context));
                if (serverConfigList == null) {
                    serverConfigList = new ServerConfigList();
                }
                List<PushConfig> pushConfigList = new ArrayList<PushConfig>();
                if (serverConfigList.isEmpty()) {
                    pushConfigList = new ArrayList<PushConfig>();
                }
                // A malformed body, or an array element that is not an object, throws
                // JSONException out to onResponse, which discards it.
                JSONObject jsonObject = new JSONObject(str);
                String errorNo = jsonObject.optString("errno");
                // Any errno other than "0" leaves the cache untouched.
                if(!TextUtils.equals(errorNo, "0"))return;
                JSONArray ips = jsonObject.optJSONArray("data");
                for (int i = 0; i < ips.length(); i++) {
                    JSONObject ip = ips.getJSONObject(i);
                    if(ip == null){
                        LogUtils.d(TAG,"parserResponse response is empty and response:"+str);
                        continue;
                    }
                    PushConfig mPushConfig = new PushConfig();
                    mPushConfig.setNetworkType(networkType);
                    if(networkType.equals("wifi")){
                        mPushConfig.setUser(NetUtils.getSSID(context));
                    }
                    String theIp = ip.optString("");
                    int thePort = ip.optInt("");
                    if(!TextUtils.isEmpty(theIp) && NetUtils.validate(theIp)){

                        // A port of 0 falls back to 80, the same default used for bare IPs in the
                        // open-API format.
                        if(thePort==0){
                            thePort = 80;
                        }
                        mPushConfig.setServerIp(theIp);
                        mPushConfig.setServerPort(thePort);

                        LogUtils.d(TAG, String.format(Locale.ENGLISH, "[add config ip:%s,port:%d]", mPushConfig.getServerIp(), mPushConfig.getServerPort()));
                        pushConfigList.add(mPushConfig);

                    }else{
                        LogUtils.d(TAG, String.format("ip address is invalidate:%s", theIp));
                    }

                }

                if(!pushConfigList.isEmpty()){
                    serverConfigList.setLastUpdateTime(SystemClock.elapsedRealtime());
                    serverConfigList.setRetryCount(0);
                    String key = getDispatcherKey(context);
                    LogUtils.d(TAG,"parserResponse put dispatcherKey:"+key);
                    configMap.put(key, serverConfigList);
                    serverConfigList.setConfigs(pushConfigList);

                }else{
                    LogUtils.d(TAG,"parserResponse pushConfigList is isEmpty");
                }
            }
        }

    }

    /**
     * Takes the full dispatcher key, not the bare network key. Returns null when no list is
     * cached, when the retry count has passed dispatcherIPMaxRetry (the list is cleared first), or
     * when the list is expired or empty. isExpired clears an expired list itself, so the entry
     * stays empty until the next successful parse.
     */
    private synchronized PushConfig getPushConfig(String networkType) {
        ServerConfigList serverConfigList = configMap.get(networkType);
        if (serverConfigList == null) {
            return null;
        }
        if (serverConfigList.getRetryCount() > stackConfig.getDispatcherIPMaxRetry()) {
            serverConfigList.configs.clear();
        }

        if (!serverConfigList.isExpired() && !serverConfigList.isEmpty()) {
            // A random pick spreads clients across the listed servers; randInt gets the bounds 0
            // and size-1, for example 0 and 2 for three servers.
            int index = AndroidUtils.randInt(0, serverConfigList.configs.size() - 1);
            return serverConfigList.configs.get(index);
        }

        return null;
    }

    /**
     * Passes appId as both the product id and the source, and the SDK version as the version.
     */
    private void requestConfigList(String appId, String user, String retryNumber, LoadCallback callback) {
        this.requestConfigListByHttp(appId,PushClientConfig.getSDKVersion(),appId, user, retryNumber, callback);

    }

    /**
     * The callback gets true on any HTTP response, even when parsing stored nothing;
     * loadPushConfigure detects that case when getPushConfig returns null.
     */
    private void requestConfigListByHttp(String appId,String version,String source,String user, String retryNumber, final LoadCallback callback) {
        String url = buildDispatchUrl(appId,version,source, user, retryNumber);
        LogUtils.d(TAG,"getPushConfigListByHttp url:"+url);
        if (!TextUtils.isEmpty(url)) {

            request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d(TAG,"getPushConfigListByHttp response:"+response);
                    try {
                        parseResponse(response);
                    } catch (JSONException e) {
                    }
                    callback.onLoadFinished(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onLoadFinished(false);
                }
            });

            // Caching is off so every dispatch asks the server again instead of reusing an earlier
            // answer; the URL also serves as the request tag.
            request.setTag(url);
            request.setShouldCache(false);
            requestQueue.add(request);


        }
    }

    /**
     * Builds the query on dispatcherUrl. The open-API form starts with product=, and the other
     * form starts with appId= and ends with a dsig signature. Empty optional parameters are left
     * out, so appId A with no user or retry gives "?appId=A&source=A&version=...&dsig=...".
     */
    private String buildDispatchUrl(String appId, String version, String source,String user, String retryNumber) {

        if(PushClientConfig.isSupportOpenApi()){

            StringBuilder sb = new StringBuilder();
            sb.append(dispatcherUrl);
            sb.append("?product=").append(appId);
            if (!TextUtils.isEmpty(source)) sb.append("&source=").append(source);
            if (!TextUtils.isEmpty(user)) sb.append("&user=").append(user);
            if (!TextUtils.isEmpty(version)) sb.append("&version=").append(1);
            if (!TextUtils.isEmpty(retryNumber)) sb.append("&retry=").append(retryNumber);
            String dispatchUrl = sb.toString();
            LogUtils.d(TAG, String.format("DispatchURL:%s", dispatchUrl));
            return dispatchUrl;


        }else{
            StringBuilder sb = new StringBuilder();
            sb.append(dispatcherUrl);
            LogUtils.d(TAG,"DISPATCH_URL:"+dispatcherUrl);
            sb.append("?appId=").append(appId);
            if (!TextUtils.isEmpty(source)) sb.append("&source=").append(source);
            if (!TextUtils.isEmpty(user)) sb.append("&user=").append(user);
            if (!TextUtils.isEmpty(version)) sb.append("&version=").append(version);
            if (!TextUtils.isEmpty(retryNumber)) sb.append("&retry=").append(retryNumber);
            String dsig = getDispatchSignature(appId);
            sb.append("&dsig=").append(dsig);
            String dispatchUrl = sb.toString();
            LogUtils.d(TAG, String.format("DispatchURL:%s", dispatchUrl));
            return dispatchUrl;
        }

    }

    /**
     * Uses the configured user id, falling back to a device id. The token is the MD5 of the
     * package name joined to the APP_SECRET manifest meta-data. The three pairs are formatted,
     * sorted, joined with "&" and hashed with MD5; the plain pairs plus that digest are then
     * AES-encrypted and URL-encoded as UTF-8.
     */
    public String getDispatchSignature(String appId) {
        String deviceId = PushClientConfig.getUserId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AndroidUtils.getUniqueDeviceId(context);
        }
        String secretKey = AndroidUtils.getMetaData(context, "APP_SECRET");
        String token = context.getPackageName() + secretKey;
        token = MD5Util.getMD5code(token);
        LogUtils.d(TAG, "getDispatcherSignString Token generated");
        Map<String,String> signMap = new HashMap<String,String>();
        signMap.put("appId",appId);
        signMap.put("userId", deviceId);
        signMap.put("token",token);
		List<String> sigParam = new ArrayList<String>();
		for(String key:signMap.keySet()){
			String value = signMap.get(key);
			// An empty value is still formatted, with an empty string in its place, so all three
			// keys always take part in the digest.
			if(TextUtils.isEmpty(value)){
				sigParam.add(String.format("",key,""));
			}else{
				sigParam.add(String.format("", key, value));
			}
		}
		// Sorting fixes the order of the three entries, so HashMap iteration order cannot change
		// the digest.
		Collections.sort(sigParam);
		int len = sigParam.size();
		String sigOrigin = "";
		for(int i=0;i< sigParam.size();i++){
            if(i == (len-1)){
                sigOrigin += (sigParam.get(i) + "");
            }else{
                sigOrigin += (sigParam.get(i) + "&");
            }

		}
        LogUtils.d(TAG, "sigOrigin:"+sigOrigin);
        sigOrigin = "appId="+appId+"&userId="+deviceId+"&token="+token+""+MD5Util.getMD5code(sigOrigin);
        sigOrigin = AESUtils.encrypt(sigOrigin);
        try {
            sigOrigin = URLEncoder.encode(sigOrigin, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this branch only satisfies the checked
            // exception.
            sigOrigin = "";
        }
        return sigOrigin;
    }


    /**
     * Bridges the HTTP result back into loadPushConfigure; true means a response arrived, not that
     * a usable server was found.
     */
    private interface LoadCallback {
        void onLoadFinished(boolean isSuccess);
    }

    /**
     * errorType as used in this class: 0 success, 1 no network, 2 HTTP request failed, 3 response
     * received but no usable server. origin is the cached list the config came from and is null on
     * failure; connectImmediately is passed through unchanged.
     */
    public interface ConfigLoadListener {
        void onConfigLoad(ServerConfigList origin, PushConfig config, boolean isSuccess, int errorType, boolean connectImmediately);
    }

    /**
     * A null listener is logged and ignored, and without network the listener gets error 1 at
     * once. The key is captured here, so the callback looks up the entry for the network that was
     * present when the load began.
     */
    public synchronized void loadPushConfigure(final ConfigLoadListener listener, final boolean connectImmediately) {
        LogUtils.d(TAG, "loadPushConfigure");
        if (listener == null) {
            LogUtils.e(TAG, "loadPushConfigure == null");
            return;
        }
        if (!NetUtils.networkIsConnected(context)) {
            LogUtils.d(TAG, "loadPushConfigure network is disconnected");
            listener.onConfigLoad(null, null, false, 1, connectImmediately);
            return;
        }
        final String key = getDispatcherKey(context);
        ServerConfigList serverConfigList = configMap.get(key);
        final String retry;
        // When the retry count is a positive multiple of dispatcherIPMaxRetry (3, 6, 9 with the
        // default 3), the cache is bypassed and a fresh list is requested. dispatcherIPMaxRetry
        // must be non-zero here, or the modulo throws ArithmeticException.
        if (serverConfigList != null && serverConfigList.getRetryCount() > 0 && serverConfigList.getRetryCount() % stackConfig.getDispatcherIPMaxRetry() == 0) {
            LogUtils.d(TAG, "need append \"retry\" to dispatcher url");
            retry = "";
        } else {
            retry = "";
            // Otherwise a cached, unexpired server answers synchronously and no request is sent.
            PushConfig pushConfig = getPushConfig(key);
            if (pushConfig != null) {
                listener.onConfigLoad(serverConfigList, pushConfig, true, 0, connectImmediately);
                return;
            }
        }

        requestConfigList(stackConfig.getAppId(), stackConfig.getDispatcherUser(), retry, new LoadCallback() {
            @Override
            public void onLoadFinished(boolean isSuccess) {
                // Runs when the response or error is delivered, outside this method's lock; for a
                // successful response parseResponse has already run.
                if (isSuccess) {
                    PushConfig pushConfig = getPushConfig(key);
                    if (pushConfig != null) {
                        LogUtils.d(TAG, "onConfigListHttpLoadFinished success");
                        ServerConfigList serverConfigList = configMap.get(key);
                        listener.onConfigLoad(serverConfigList, pushConfig, true, 0, connectImmediately);
                    } else {
                        LogUtils.e(TAG, "onConfigListHttpLoadFinished isSuccess ,but pushConfig == null");
                        listener.onConfigLoad(null, null, false, 3, connectImmediately);
                    }
                } else {
                    LogUtils.d(TAG, "onConfigListHttpLoadFinished failed");
                    listener.onConfigLoad(null, null, false, 2, connectImmediately);
                }

            }
        });
    }
}
