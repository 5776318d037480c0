/*
 * Handles the generic JS bridge calls by exact method name: screen size, stored key-value pairs,
 * toasts, logging, vibration, the upgrade screen, secured API posts and device info. invoke
 * dispatches each name to a private handler, and unknown or empty names are ignored. Handlers that
 * reply pass a result built by JSBridgeUtil to the jsCallback set through setIJSCallback. While it
 * is null, replies are silently dropped. Values stored for H5 code go to shared preferences under
 * a "JSBridge_" prefix, which keeps them apart from other preference keys.
 */
package com.bralefen.h5plugin.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.upgrade.UpgradeActivity;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.webview.bridge.IJSCallDefault;
import com.bralefen.webview.bridge.IJSCallback;
import com.prinono.zego.uitl.PlayViewUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js逻辑具体方法实现类
 */
public class DefaultJSCall implements IJSCallDefault {
    /**
     * Only FILE_LOG is tested; any other "type" value, including this one, logs through LivingLog.
     */
    private static final int LOGCAT_LOG = 0;
    private static final int FILE_LOG = 1;
    /**
     * Used as a prefix in log output to tell bridges apart.
     */
    private String mBridgeName;
    private String TAG = DefaultJSCall.class.getSimpleName();
    /**
     * Set through setIJSCallback; every handler checks it for null before replying.
     */
    public IJSCallback jsCallback;

    public DefaultJSCall(String bridgeName) {
        mBridgeName = bridgeName;
    }

    /**
     * 用于发起安全检测的API请求
     */
    private void callSecureAPI(final String callbackName, JSONObject params) {
        // Without a callback name there is nobody to answer, so no request is sent.
        if (TextUtils.isEmpty(callbackName) || params == null) {
            return;
        }
        try {
            String url = params.optString("apiurl");
            JSONObject paramJsonObject = params.optJSONObject("postParams");
            // Every post parameter is flattened to its string form via optString, so nested
            // objects or numbers are sent as text.
            HashMap<String, String> paramsMap = new HashMap<>();
            if (paramJsonObject != null) {
                Iterator<String> keys = paramJsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    paramsMap.put(key, paramJsonObject.optString(key));
                }
            }
            // A missing "apiurl" yields an empty url string, and the request is still built and
            // queued.
            HttpRequest req = new SecurityPostJsonRequest(url, new JsonRequestListener() {
                @Override
                public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                    // jsCallback is read when the response arrives, not when the request was made.
                    if (jsCallback != null) {
                        JSONObject result = JSBridgeUtil.buildResult(errno, msg, response);
                        jsCallback.callbackJS(callbackName, result);
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (jsCallback != null) {
                        JSONObject result = JSBridgeUtil.buildResult(0, "", response);
                        jsCallback.callbackJS(callbackName, result);
                    }
                }
            });
            req.setPostParameters(paramsMap);
            HttpClient.enqueue(req);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsCallback != null) {
                // Building or queueing the request failed, so the page gets error code 91001 with
                // "invalid params".
                JSONObject result = JSBridgeUtil.buildResult(91001, "invalid params", null);
                jsCallback.callbackJS(callbackName, result);
            }
        }

    }

    /**
     * 启动app更新界面
     */
    private void checkUpdate(String callbackName, JSONObject params) {
        Intent intent = new Intent(AppEnvLite.getContext(), UpgradeActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; the
        // callback name and params are ignored, and no reply is sent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnvLite.getContext().startActivity(intent);
    }

    /**
     * 获取设备信息
     */
    private void getDevInfo(String callbackName, JSONObject params) {
        // Nothing is gathered when there is no callback to reply to.
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("deviceId", Utils.getDeviceId());
            data.put("bralefenVersion", AppEnvLite.getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put failed above, the reply still goes out with whatever fields were added.
        if (jsCallback != null) {
            JSONObject result = JSBridgeUtil.buildResult(0, "", data);
            jsCallback.callbackJS(callbackName, result);
        }
    }

    /**
     * Example: key "theme" is stored as "JSBridge_theme".
     */
    private String getJSKey(String key) {
        return "JSBridge_" + key;
    }

    /**
     * 获取屏幕尺寸
     */
    private void getScreenSize(String callbackName, JSONObject params) {
        LivingLog.logInfo(TAG, "JSGetScreenSize");
        try {
            JSONObject data = new JSONObject();
            // Raw pixel sizes come first; the "screenwidth" and "screenheight" keys carry the same
            // values converted to dp.
            data.put("screenwidth_px", PlayViewUtil.getScreenWidth());
            data.put("screenheight_px", PlayViewUtil.getScreenHeight());
            data.put("screenwidth", PlayViewUtil.pxToDp(PlayViewUtil.getScreenWidth()));
            data.put("screenheight", PlayViewUtil.pxToDp(PlayViewUtil.getScreenHeight()));

            // Unlike getValue, the callback name is not checked here, so an empty name is passed
            // to jsCallback as it stands.
            if (jsCallback != null) {
                JSONObject result = JSBridgeUtil.buildResult(0, "", data);
                jsCallback.callbackJS(callbackName, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取本地存储的值
     */
    private void getValue(String callbackName, JSONObject params) {
        if (TextUtils.isEmpty(callbackName) || params == null) {
            return;
        }
        try {
            String key = params.optString("key");
            // An empty key produces no reply at all.
            if (!TextUtils.isEmpty(key)) {
                String jsKey = getJSKey(key);
                String value = PreferenceManagerLite.getString(jsKey);
                JSONObject data = new JSONObject();
                // A null from preferences means the key was never stored; that case gets code
                // 90001 and echoes the key only.
                if (value != null) {
                    data.put("key", key);
                    data.put("value", value);
                    if (jsCallback != null) {
                        JSONObject result = JSBridgeUtil.buildResult(0, "", data);
                        jsCallback.callbackJS(callbackName, result);
                    }
                } else {
                    data.put("key", key);
                    if (jsCallback != null) {
                        JSONObject result = JSBridgeUtil.buildResult(90001, "value not found", data);
                        jsCallback.callbackJS(callbackName, result);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志代理方法
     */
    private void log(String callbackName, JSONObject params) {
        if (params == null) {
            return;
        }
        try {
            String message = params.optString("logmsg");
            if (!TextUtils.isEmpty(message)) {
                // A missing "type" reads as 0, so logging goes to LivingLog unless the page asks
                // for FILE_LOG.
                int type = params.optInt("type");
                if (type == FILE_LOG) {//往文件中输出日志
                    LogManager.getInstance().writeLog(mBridgeName + "-LOG: " + message);
                } else {//默认使用LivingLog.logInfo来输出日志
                    LivingLog.logInfo(TAG + mBridgeName + "_H5", message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 存储键值对值到本地
     */
    private void setValue(String callbackName, JSONObject params) {
        if (params == null) {
            return;
        }
        try {
            String key = params.optString("key");
            // A missing "value" is stored as the empty string returned by optString; no reply is
            // sent either way.
            String value = params.optString("value");
            if (!TextUtils.isEmpty(key)) {
                String jsKey = getJSKey(key);
                // The same prefix as getValue, so values written here can be read back there.
                PreferenceManagerLite.setString(jsKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示toast
     */
    private void showToast(String callbackName, JSONObject params) {
        if (params == null) {
            return;
        }

        try {
            String content = params.optString("msg");
            if (!TextUtils.isEmpty(content)) {
                // A missing or 0 duration shows a short toast; any other number selects the other
                // display mode.
                int duration = params.optInt("duration", 0);
                if (duration == 0) {
                    ToastUtils.showShort(AppEnvLite.getContext(), content);
                } else {
                    ToastUtils.show(AppEnvLite.getContext(), content, true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 仅输出日志的占位方法
     */
    private void stubMethod(final String callbackName, JSONObject params) {
        LivingLog.logDebug(TAG, "GNM673-- stubMethod: callback=" + callbackName + "\nparams=" + params.toString());
    }

    /**
     * 系统震动
     */
    private void vibrate(String callbackName, JSONObject params) {
        Vibrator vibrator = (Vibrator) AppEnvLite.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (params != null) {
                // The duration is in milliseconds and defaults to 1000 when absent, matching the
                // no-params branch below.
                long duration = params.optLong("duration", 1000);
                vibrator.vibrate(duration);
            } else {
                vibrator.vibrate(1000);
            }
        }
    }

    /**
     * 对JS的方法进行调用
     *
     * @param methodName   js请求的方法名
     * @param callbackName 回调方法名
     * @param params       js方法请求参数
     */
    @Override
    public void invoke(String methodName, String callbackName, JSONObject params) {
        // Names are matched exactly and case-sensitively; unknown names fall through with no
        // reply.
        if (TextUtils.isEmpty(methodName)) return;
        if (TextUtils.equals(methodName, "getScreenSize")) {
            getScreenSize(callbackName, params);
        } else if (TextUtils.equals(methodName, "setValue")) {
            setValue(callbackName, params);
        } else if (TextUtils.equals(methodName, "getValue")) {
            getValue(callbackName, params);
        } else if (TextUtils.equals(methodName, "showToast")) {
            showToast(callbackName, params);
        } else if (TextUtils.equals(methodName, "log")) {
            log(callbackName, params);
        } else if (TextUtils.equals(methodName, "vibrate")) {
            vibrate(callbackName, params);
        } else if (TextUtils.equals(methodName, "checkUpdate")) {
            checkUpdate(callbackName, params);
        } else if (TextUtils.equals(methodName, "callSecureAPI")) {
            callSecureAPI(callbackName, params);
        } else if (TextUtils.equals(methodName, "getDevInfo")) {
            getDevInfo(callbackName, params);
        }
    }

    /**
     * Replaces the sink for all later replies, including network responses to requests already
     * queued.
     */
    @Override
    public void setIJSCallback(IJSCallback jsCallback) {
        this.jsCallback = jsCallback;
    }
}
