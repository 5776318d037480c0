/*
 * Sends a one-time ad activation report that carries device identifiers, and stores the ad channel
 * the server returns. activate runs only while the static reported flag is false and canReport
 * allows it. It builds query parameters from several identifiers and optional Huawei attribution
 * values, adds the user agent and device model as POST parameters, and queues the request on
 * HttpClient. After queuing, it sets reported according to which identifiers were present, so a
 * call with incomplete identifiers leaves room for a later retry.
 */
package com.bralefen.cover;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.huawei.HuaweiChannel;
import com.bralefen.huawei.HuaweiChannelNew;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.qpush.report.StatAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class AdActive {
    /**
     * Process-wide guard: once true, every later activate call does nothing until the process
     * restarts.
     */
    private static boolean reported = false;

    public static void activate(Context context, String oaid) {
        //IMEI,OAID,SSAID
        String imei = "";
        String ssoaid = "";
        String ssaid;
        LivingLog.logInfo("AdActive", "active oaid " + oaid);
        LogManagerLite.getInstance().i("AdActive", "active start " + oaid + "," + reported + "," + canReport());
        // Both the guard and the privacy check are evaluated on every call, so a call made before
        // consent simply does nothing and can be repeated later.
        if (!reported && canReport()) {
            LivingLog.logInfo("AdActive", "start report");
            AppEnvLite.restoreAdChannel();

            HashMap<String, String> params = new HashMap<>();
            String muid = Utils.getMuid();

            //add params here
            params.put("muid", muid);

            String qhid = StatAgent.getM2(context.getApplicationContext());
            params.put("qdasM2", qhid);

            ssaid = Utils.getSsaid();
            params.put("ssaid", ssaid);

            ssoaid = oaid;
            params.put("ssoaid", ssoaid);

            imei = Utils.getImei2();
            params.put("imei2", imei);

            String hwCallBack = HuaweiChannel.getCallback();
            // Each Huawei attribution value is added only when non-empty, so the key is left out
            // of the URL rather than sent blank.
            if (!TextUtils.isEmpty(hwCallBack)) {
                params.put("hwCallBack", hwCallBack);
            }
            if (!TextUtils.isEmpty(HuaweiChannelNew.taskId)) {
                params.put("hwTaskid", HuaweiChannelNew.taskId);
            }
            if (!TextUtils.isEmpty(HuaweiChannelNew.subTaskId)) {
                params.put("hwSubTaskId", HuaweiChannelNew.subTaskId);
            }
            if (!TextUtils.isEmpty(HuaweiChannelNew.rtaId)) {
                params.put("hwRTAID", HuaweiChannelNew.rtaId);
            }

            // Only below Android Q (API 29): authority is "1" when the base permissions are
            // granted, otherwise "0".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                params.put("authority", new PermissionManager().hasBasePermissions(AppEnvLite.getContext()) ? "1" : "0");
            }

            // The collected parameters become query parameters on the activation URL; the user
            // agent and model are added later as POST parameters on the request.
            String url = JumpUtils.H5Inner.appendParams(HttpConstant.Other.AD_ACTIVE, params);

            HttpRequest request = new ModelRequest<BaseBean>(1, url,
                    new ModelRequestListener<BaseBean>() {
                        @Override
                        public void onAsyncResponse(BaseBean response) {
                        }

                        @Override
                        public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                            LogManagerLite.getInstance().i("AdActive", "active stringRequest onFailure " + errmsg + "," + errno);
                        }

                        @Override
                        public void onResponse(BaseBean response) {
                            LogManagerLite.getInstance().i("AdActive", "active stringRequest onResponse ");
                            // optString returns an empty string when adChannel is missing, so a
                            // response without that key still calls setAdChannel, with "".
                            // Malformed JSON is caught and logged, leaving the stored channel
                            // unchanged.
                            if (response != null && !TextUtils.isEmpty(response.data)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.data);
                                    String adChannel = jsonObject.optString("adChannel");
                                    AppEnvLite.setAdChannel(adChannel);
                                } catch (Exception e) {
                                    LogManagerLite.getInstance().error("AdActive", e);
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

            // From API 17 the static default user agent is used; older builds read it from a
            // throwaway WebView. Any exception skips both POST parameters, but the request is
            // still sent.
            String ua = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ua = WebSettings.getDefaultUserAgent(AppEnvLite.getContext());
                } else {
                    WebView webView = new WebView(AppEnvLite.getContext());
                    WebSettings webSettings = webView.getSettings();
                    ua = webSettings.getUserAgentString();
                }
                request.addPostParameter("toutiaoUa", ua);
                request.addPostParameter("toutitoModel", Build.MODEL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LivingLog.logInfo("AdActive", "muid:" + muid + ",qdasM2:" + qhid + ",ssaid:" + ssaid + ",ssoaid:" + ssoaid + ",imei2:" + Utils.getImei2());
            HttpClient.addRequest(request);

            // Marks the report done only when oaid, muid, qdasM2 and ssaid are all non-empty and
            // muid is neither of two fixed values; otherwise the next activate call reports again.
            if (!TextUtils.isEmpty(ssoaid) && !TextUtils.isEmpty(muid) && !TextUtils.isEmpty(qhid)
                    && !TextUtils.isEmpty(ssaid) && !TextUtils.equals("d41d8cd98f00b204e9800998ecf8427e", muid)
                    && !TextUtils.equals("5284047f4ffb4e04824a2fd1d1f0cd62", muid)
            ) {
                reported = true;
            }
            // On Android Q and later this overrides the check above: reported depends only on the
            // oaid. For example, with every identifier present but an empty oaid, reported stays
            // false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                reported = !TextUtils.isEmpty(ssoaid);
            }


        }
    }

    /**
     * Device-info permission decides only while the privacy dialog still needs showing; once it no
     * longer needs showing, reporting is always allowed.
     */
    public static boolean canReport(){
        if(PrivatePolicyManager.getInstance().needShowDialog()){
            return PrivacyConfig.common.isDeviceInfoAllowed();
        }
        return true;
    }

}
