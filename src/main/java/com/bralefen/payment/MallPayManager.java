/*
 * Routes an H5 page's pay request to WeChat or Alipay and sends the answer back through the page's
 * JS callback. pay reads the order and the pay type, then hands off to one channel. WeChat is
 * answered right after sendReq. Alipay runs PayTask through JobWorker and answers once the SDK
 * returns. Every answer goes through answer, which drops it when the web view or the callback name
 * is missing, as it is after destroy.
 */
package com.bralefen.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.webview.CommonWebView;
import com.rallavel.lib.asocial.constant.Config;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a mall (shop) order for an H5 page: the page hands the signed order ("cdo") and the pay
 * type (67 WeChat, 68 Alipay); the answer goes back to the page's callback. Alipay's result status
 * is passed on as the page gets it ("9000" paid, "6001" cancelled...); WeChat's result comes by
 * its own answer screen, so the page is only told the request went out.
 */
public class MallPayManager {

    /**
     * Only its name is used, copied into the Alipay answer's data as "from".
     */
    public enum FROM {
        LIVE, H5
    }

    public static final int PAY_TYPE_WEIXIN = 67;
    public static final int PAY_TYPE_ALIPAY = 68;

    /**
     * Both fields are nulled by destroy. pay needs activity to do anything, and an answer needs
     * webView to reach the page.
     */
    private Activity activity;
    private final FROM from;
    private CommonWebView webView;

    public MallPayManager(Activity activity, FROM from, CommonWebView webView) {
        this.activity = activity;
        this.from = from;
        this.webView = webView;
    }

    public void pay(JSONObject params, String callback) {
        if (params == null || activity == null) {
            return;
        }
        // Reads "pay_type" first and falls back to "payType". With neither key the type is 0,
        // which lands in the unknown-type branch.
        int payType = params.optInt("pay_type", params.optInt("payType"));
        String cdo = params.optString("cdo");
        // A missing or empty order answers errno 1 before any channel is touched, whatever the pay
        // type.
        if (TextUtils.isEmpty(cdo)) {
            answer(callback, 1, "no order", null);
            return;
        }
        if (payType == PAY_TYPE_WEIXIN) {
            payByWeixin(cdo, callback);
        } else if (payType == PAY_TYPE_ALIPAY) {
            payByAlipay(cdo, callback);
        } else {
            answer(callback, 1, "unknown pay type", null);
        }
    }

    private void payByWeixin(String cdo, String callback) {
        try {
            // The order is itself JSON text whose fields fill the PayReq. Absent fields become
            // empty strings through optString, and text that is not JSON answers "bad order".
            JSONObject json = new JSONObject(cdo);
            PayReq req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            // The API is built and registered on each pay with the app id from Config, not with
            // the order's appid.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, Config.wechatAppId, false);
            api.registerApp(Config.wechatAppId);
            // A missing app answers errno 2, which is distinct from the errno 1 of a failed send.
            if (!api.isWXAppInstalled()) {
                answer(callback, 2, "weixin not installed", null);
                return;
            }
            // errno 0 only means the request was handed to WeChat; the pay result itself is not
            // reported here.
            answer(callback, api.sendReq(req) ? 0 : 1, "", null);
        } catch (JSONException e) {
            answer(callback, 1, "bad order", null);
        }
    }

    private void payByAlipay(final String cdo, final String callback) {
        // The activity is captured now, so a destroy() during the Alipay flow, which nulls the
        // field, does not reach PayTask.
        final Activity host = activity;
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                // The second argument asks the SDK to show its loading view; the raw result string
                // is parsed by PayResult below.
                final String result = new PayTask(host).pay(cdo, true);
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        PayResult payResult = new PayResult(result);
                        JSONObject data = new JSONObject();
                        try {
                            data.put("resultStatus", payResult.getResultStatus());
                            data.put("from", from.name());
                        } catch (JSONException ignored) {
                        }
                        // Status "9000" gives errno 0; any other status, including null from an
                        // empty result, gives errno 1. The memo becomes msg, and the status is
                        // also put in data.
                        answer(callback, TextUtils.equals(payResult.getResultStatus(), "9000") ? 0 : 1,
                                payResult.getMemo(), data);
                    }
                });
            }
        });
    }

    private void answer(String callback, int errno, String msg, JSONObject data) {
        // Without a web view, as after destroy, or without a callback name, the answer is dropped
        // silently.
        if (webView != null && !TextUtils.isEmpty(callback)) {
            webView.callbackJS(callback, JSBridgeUtil.buildResult(errno, msg, data));
        }
    }

    /**
     * After this, pay returns at once; an Alipay flow still running finishes, but its answer is
     * dropped.
     */
    public void destroy() {
        activity = null;
        webView = null;
    }
}
