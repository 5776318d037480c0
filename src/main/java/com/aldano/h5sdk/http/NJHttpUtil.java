/*
 * Builds and sends the SDK's HTTP requests through one lazily created OkHttpClient. httpGet and
 * httpPost pass the caller's map through appendBaseParams (user and device fields), then
 * clearEmptyParam (nulls become ""), then sortMD5Sign (timestamp and optional authkey). They store
 * the result on the callback, then enqueue either a GET with a query string or a form POST.
 * httpDefaultGet skips that pipeline and sends the map as given after a connectivity check. The
 * caller's map is modified in place, so it must be writable.
 */
package com.aldano.h5sdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.aldano.h5sdk.NJH5GameCenterSDK;
import com.aldano.h5sdk.utils.LocalUserBuffer;
import com.aldano.h5sdk.utils.LogUtil;
import com.aldano.h5sdk.utils.MD5;
import com.aldano.h5sdk.utils.AldaNoDeviceInfoHelper;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NJHttpUtil {
    public static final int UNKNOWN = 104;
    public static final int REQUEST_RESPONSE_EXCEPTION = -10001;

    /**
     * True only when an active network exists and is in CONNECTED state. A null from
     * getActiveNetworkInfo, meaning no active network, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        //获取网络连接管理的对象
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    private OkHttpClient httpClient;
    public static final int REQUEST_TIME_OUT = 20;

    public static NJHttpUtil getInstance() {
        if (httpUtil == null) {
            httpUtil = new NJHttpUtil();
        }
        return httpUtil;
    }

    private static NJHttpUtil httpUtil;

    private NJHttpUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout((long) REQUEST_TIME_OUT, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    /**
     * MD5 of the timestamp, then the user's seckey, then the Android ID, concatenated in that
     * order. getUserInfo() is dereferenced directly, so user info must exist; sortMD5Sign checks
     * this before calling.
     */
    public static String getAuthKey(String timestamp) {
        String seckey = LocalUserBuffer.getInstance().getUserInfo().getSeckey();
        return MD5.md5(timestamp + seckey + AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getAndroidId());
    }

    /**
     * Replacing values for existing keys is not a structural change, so updating the map while
     * iterating its entries is allowed. After this, every value is non-null, which requestGet and
     * requestPost rely on when they call toString.
     */
    public Map<String, Object> clearEmptyParam(Map<String, Object> params) {
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                params.put(key, "");
            }
        }
        return params;
    }

    /**
     * Adds a millisecond timestamp. Only when user info with a non-empty seckey exists does it
     * also add an authkey derived from that same timestamp.
     */
    public Map<String, Object> sortMD5Sign(Map params) {
        // One timestamp string feeds both the authkey and the "timestamp" parameter, so the two
        // always match.
        String timestamp = System.currentTimeMillis() + "";
        if (LocalUserBuffer.getInstance().getUserInfo() != null && !TextUtils.isEmpty(LocalUserBuffer.getInstance().getUserInfo().getSeckey())) {
            String authkey = getAuthKey(timestamp);
            params.put("authkey", authkey);
        }
        params.put("timestamp", timestamp);
        return params;
    }

    /**
     * Each user field is added only when user info exists and the field is non-empty. channel and
     * subchannel are added whenever user info exists, even if empty, and a null is later turned
     * into "" by clearEmptyParam. Device fields are always written and overwrite caller keys of
     * the same name. For example, the "source" that NJNetUtils.exitRecommendGame puts in is
     * replaced here by the device source.
     */
    public Map<String, Object> appendBaseParams(Map params) {
        if (LocalUserBuffer.getInstance().getUserInfo() != null && !TextUtils.isEmpty(LocalUserBuffer.getInstance().getUserInfo().getUid()))
            params.put("uid", LocalUserBuffer.getInstance().getUserInfo().getUid());
        if (LocalUserBuffer.getInstance().getUserInfo() != null && !TextUtils.isEmpty(LocalUserBuffer.getInstance().getUserInfo().getToken()))
            params.put("token", LocalUserBuffer.getInstance().getUserInfo().getToken());
        if (LocalUserBuffer.getInstance().getUserInfo() != null && !TextUtils.isEmpty(LocalUserBuffer.getInstance().getUserInfo().getTokentime()))
            params.put("tokentime", LocalUserBuffer.getInstance().getUserInfo().getTokentime());
        if (LocalUserBuffer.getInstance().getUserInfo() != null && !TextUtils.isEmpty(LocalUserBuffer.getInstance().getUserInfo().getPubkey()))
            params.put("pubkey", LocalUserBuffer.getInstance().getUserInfo().getPubkey());
        if (LocalUserBuffer.getInstance().getUserInfo() != null)
            params.put("channel", LocalUserBuffer.getInstance().getUserInfo().getChannel());
        if (LocalUserBuffer.getInstance().getUserInfo() != null)
            params.put("subchannel", LocalUserBuffer.getInstance().getUserInfo().getSubchannel());

        params.put("mid", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getAndroidId());
        params.put("mac", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getMac());
        params.put("imei", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getImei());
        params.put("os", 1);
        params.put("source", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getSource());
        params.put("screenpx", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getScreenpx());
        params.put("osver", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getDeviceOsVer());
        params.put("devicename", trimParam(AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getDeviceName()));
        params.put("sdkver", NJHttpConstants.sdkver);
        params.put("nettype", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getNettype());
        params.put("net_market", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getNet_market());

        params.put("deviceMarket", Build.MANUFACTURER);


        return params;
    }

    /**
     * null and "" are returned unchanged; any other value has leading and trailing whitespace
     * removed.
     */
    private String trimParam(String param) {
        if (param == null || "".equals(param)) {
            return param;
        }
        return param.trim();
    }

    /**
     * @param url      访问地址
     * @param params   参数
     * @param callback 响应回调
     */
    public void httpGet(String url, Map params, NJHttpRequestCallback callback) {
        // Null cleanup runs after the base fields are appended so that null user or device values
        // become "". Signing runs last and adds the timestamp to the finished map.
        Map<String, Object> signMd5Params = sortMD5Sign(clearEmptyParam(appendBaseParams(params)));

        // Keeps the exact map that is sent, readable later through getRequestParams.
        callback.setRequestParams(signMd5Params);

        Call call = requestGet(url, signMd5Params);
        call.enqueue(callback);

    }

    /**
     * @param url      访问地址
     * @param params   参数
     * @param callback 响应回调
     */
    public void httpDefaultGet(String url, Map params, NJHttpRequestDefaultCallback callback) {

        // The connectivity check runs only when a callback is given. With no network,
        // onFail(NOT_NETWORK) is called directly on the calling thread and nothing is sent.
        if (callback != null) {
            //检测网络连接情况
            boolean connected = isNetworkAvailable(NJH5GameCenterSDK.getInstance().getChildContext());
            if (!connected) {
                callback.onFail(NJHttpConstants.NOT_NETWORK, "网络异常，请检查网络");
                return;
            }
        }

        // The map is sent without base fields, null cleanup or signing, so every value must be
        // non-null for requestGet's toString.
        Call call = requestGet(url, params);
        call.enqueue(callback);

    }

    /**
     * @param url      访问地址
     * @param params   参数
     * @param callback 响应回调
     */
    public void httpPost(String url, Map params, NJHttpRequestCallback callback) {
        Map<String, Object> signMd5Params = sortMD5Sign(clearEmptyParam(appendBaseParams(params)));

        callback.setRequestParams(signMd5Params);

        Call call = requestPost(url, signMd5Params);
        call.enqueue(callback);

    }


    /**
     * @param url    访问地址
     * @param params 参数
     */
    private Call requestGet(String url, Map params) {

        // Builds url?k1=v1&k2=v2 in the map's iteration order. Only values are URL-encoded, for
        // example {"gid":"a b"} gives url?gid=a+b. An empty map still yields url followed by "?".
        Set valueSet = params.entrySet();
        StringBuilder stringBuilder = new StringBuilder();
        LogUtil.e("http request:\n url:" + url);
        stringBuilder.append(url + "?");
        for (Iterator iterator = valueSet.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            stringBuilder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString()));
            // Adds "&" only between pairs, so the query never ends with one.
            if(iterator.hasNext()){
                stringBuilder.append("&");
            }
        }

        String newurl = stringBuilder.toString();

        Request.Builder builder = new Request.Builder();
        builder.url(newurl);
        Request request = builder.build();
        return httpClient.newCall(request);
    }

    /**
     * @param url    访问地址
     * @param params 参数
     */
    public Call requestPost(String url, Map params) {


        // FormBody encodes keys and values itself and sends them as a form-urlencoded POST body.
        // Every value must be non-null for toString.
        LogUtil.e("http request:\n url:" + url);

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            formBodyBuilder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody requestBody = formBodyBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", requestBody);
        Request request = builder.build();
        return httpClient.newCall(request);
    }

}
