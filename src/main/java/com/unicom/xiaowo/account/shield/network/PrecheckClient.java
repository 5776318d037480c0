package com.unicom.xiaowo.account.shield.network;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.network.HttpConstant;
import com.unicom.xiaowo.account.shield.crypto.DigestUtil;
import com.unicom.xiaowo.account.shield.util.DeviceInfo;
import com.unicom.xiaowo.account.shield.util.NetworkUtil;
import com.unicom.xiaowo.account.shield.util.SdkInfo;
import com.unicom.xiaowo.account.shield.util.TaskHandle;
import com.unicom.xiaowo.account.shield.util.UrlParams;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class PrecheckClient {

    private static volatile PrecheckClient instance;

    public static PrecheckClient getInstance() {
        if (instance==null) {
            synchronized (PrecheckClient.class) {
                if (instance==null) {
                    instance=new PrecheckClient();
                }
            }
        }
        return instance;
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    private PrecheckClient() {

    }

    // The setting kuaiya.server points the pre-check at this machine's server, which has no sign-in gateway.
    private static String precheckUrl() {
        return System.getProperty(HttpConstant.SERVER_PROPERTY, "https://opencloud.wostore.cn") + "/openapi/netauth/precheck/wp?";
    }

    private String buildRequestJson(Context context,int curBusinessType,String sessionKey) {
        try {
            String cid = context.getPackageName();
            String sign = NetworkUtil.getAppSignature(context, context.getPackageName());

            cid = cid==null ? "" : cid;
            sign = sign==null ? "" : sign;

            String appId = SdkInfo.getClientId();
            // Business type 2 sends an empty type in the signature and leaves business_type out of
            // the JSON.
            String businessType = curBusinessType==2 ? "" :"1";
            String now = System.currentTimeMillis()+"";
            String fp = DigestUtil.digest(NetworkUtil.getFingerprintData(context).getBytes());
            String key = URLDecoder.decode(NetworkUtil.encodeKey(sessionKey), "utf-8");

            // The field order here is fixed by the signature. The values have to match the JSON
            // fields put below.
            String signSuffix = businessType + appId + "30100" + "jsonp" + fp + key + cid + sign +now + "4.7.0AR002B0315" + SdkInfo.getSignKey();
            String signStr = NetworkUtil.sign(signSuffix);

            JSONObject jobj = new JSONObject();
            jobj.put("client_id", appId);
            jobj.put("client_type", "30100");
            jobj.put("format", "jsonp");
            jobj.put("version", "4.7.0AR002B0315");

            if (curBusinessType != 2) {
                jobj.put("business_type", businessType);
            }

            jobj.put("packname", cid);
            // packsign is URL-encoded in the JSON, but the signature above uses the raw sign
            // value.
            jobj.put("packsign", URLEncoder.encode(sign,"utf-8"));
            jobj.put("timeStamp", now);
            jobj.put("key", key);
            jobj.put("fp", fp);
            jobj.put("sign", signStr);
            return jobj.toString();
        } catch (Exception e) {
            // On any failure the request JSON is empty, and the URL gets no query fields from it.
            return "";
        }
    }
    private HashMap<String,String> buildDeviceParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("model", android.os.Build.MODEL);
        params.put("system", android.os.Build.VERSION.RELEASE);

        String subId = DeviceInfo.getSubId(context);
        if (!TextUtils.isEmpty(subId)) {
            subId = "-" + subId;
        }

        String deviceId=DeviceInfo.getDeviceId(context);

        // Builds deviceId, then "-subId" only when subId is non-empty. For example, subId "2"
        // gives "<deviceId>-2".
        params.put("device_id", deviceId + subId);
        return params;
    }

    final void postPrecheck(final Context context,int curBusinessType,
            String sessionKey,
            String url,
            Network network,
            final ResponseCallback callback, final TaskHandle task) {
        try {
            String authJson = buildRequestJson(context, curBusinessType, sessionKey);
            url += UrlParams.toQueryString(authJson, "&");

            HttpClient2.getInstance()
                .request(url, buildDeviceParams(context), network, new HttpClient2.HttpCallback() {

                    @Override
                    public void onResult(String response) {
                        task.finish();
                        if (TextUtils.isEmpty(response)) {
                            callback.onResponse(10022, "网络请求响应为空");
                        } else {
                            callback.onResponse(0,response);
                        }
                    }
                });
        } catch (Exception e) {
            callback.onResponse(10009, "10009" + e.getMessage());
            task.finish();
        }
    }

    public void precheck(final Context context, final int curBusinessType,
            final String sessionKey,
            final ResponseCallback callback) {

        final TaskHandle task = new TaskHandle();
        try {
            // Network type 1 sends the request from the main looper. Type 0 sends it on the
            // calling thread. Any other type fails at once with 10004.
            if (NetworkUtil.getNetworkType(context.getApplicationContext())==1) {
                handler.post(new Runnable() {
                        @Override
                        public void run() {
                            postPrecheck(context, curBusinessType, sessionKey, precheckUrl(), null, callback, task);
                        }
                    });
            }else if(NetworkUtil.getNetworkType(context.getApplicationContext())==0) {
                postPrecheck(context, curBusinessType, sessionKey, precheckUrl(), null, callback, task);
            }else {
                callback.onResponse(10004,"数据网络未开启");
                task.finish();
            }
        } catch (Exception e) {
            callback.onResponse(10005, "网络判断异常" + e.getMessage());
            task.finish();
        }
    }
}
