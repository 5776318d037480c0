/*
 * Wraps the exit-recommendation and payment-exchange endpoints. Each builds a parameter map, posts
 * it through NJHttpUtil.httpPost and forwards the unwrapped result to an NJNetCallBackToUI
 * listener. Both pass callbackOnUI(null), so listeners are called on OkHttp's background thread.
 */
package com.aldano.h5sdk.http;

import com.aldano.h5sdk.utils.AldaNoDeviceInfoHelper;

import java.util.HashMap;
import java.util.Map;

public class NJNetUtils {
    /*退出推荐*/
    public static void exitRecommendGame(String gid, String source, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("gid", gid);
        // appendBaseParams overwrites this "source" with the device source before sending.
        param.put("source", source);
        NJHttpUtil.getInstance().httpPost(NJHttpConstants.NJ_HTTP_EXIT_RECOMMENT_GAME, param, new NJHttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                // When reached from onResponse, data comes from optString and is never null, so a
                // missing "data" field arrives as success with "".
                if (data != null) {
                    // Reports 200 whatever the server's own status was, since only status 200
                    // reaches onSuccess.
                    njNetCallBack.success(200, data.toString());
                } else {
                    njNetCallBack.fail(201, "");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                njNetCallBack.fail(errCode, errMsg);
            }
        }.callbackOnUI(null));
    }


    public static void payOrder(String order_no, String paymentType, String pay_type, final NJNetCallBackToUI netCallBackToUI) {
        Map<String, Object> param = new HashMap<>();
        param.put("order_no", order_no);
        param.put("pay_type", pay_type);
        param.put("payment_type", paymentType);
        // Sends the app version name from the device info under the key "jx_version".
        param.put("jx_version", AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getVersionName());
        NJHttpUtil.getInstance().httpPost(NJHttpConstants.NJ_HTTP_PAY_PAYORDER, param, new NJHttpRequestCallback() {

            @Override
            public void onSuccess(String data) {
                // As in exitRecommendGame, a missing "data" field reaches here as "" and is
                // reported as success rather than failure.
                if (data != null) {
                    netCallBackToUI.success(200, data.toString());
                } else {
                    netCallBackToUI.fail(201, "");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                netCallBackToUI.fail(errCode, errMsg);
            }
        }.callbackOnUI(null));
    }
}
