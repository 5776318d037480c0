/*
 * Sends an ad activation request carrying device identifiers, gated by privacy consent.
 * reportActive builds a GET request with muid, qdasM2, ssaid, the given oaid and imei2, and queues
 * it on HttpClient. The static reportSent flag stops later calls once a report is judged complete.
 * canReport decides whether device data may be sent at all.
 */
package com.ixvavan.kuaiya.cover;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.qihoo.sdk.report.QHStatAgent;

public class AdActive {

    /**
     * Process-wide; until it becomes true, each reportActive call queues another request.
     */
    private static boolean reportSent = false;

    /**
     * 上传信息 muid qdasM2 ssaid ssoaid imei2
     * @param context
     * @param oaid
     */
    public static void reportActive(Context context,String oaid){
        LivingLog.d("AdActive","active oaid "+oaid);
        if (!reportSent && canReport()){
            LivingLog.d("AdActive","start report");
            HttpRequest request =new ModelRequest<>(HttpConstant.Other.AD_ACTIVE,null);
            String muid = Utils.getMuid();
            request.addGetParameter("muid",muid);
            String qdasM2 = QHStatAgent.getM2(context.getApplicationContext());
            request.addGetParameter("qdasM2",qdasM2);
            String ssaid = Utils.getSsaid();
            request.addGetParameter("ssaid",ssaid);
            request.addGetParameter("ssoaid", oaid);
            request.addGetParameter("imei2",Utils.getImei2());
            LivingLog.d("AdActive",
                    "muid:"+muid+",qdasM2:"+qdasM2
                            +",ssaid:"+ssaid+",ssoaid:"+oaid+
                            ",imei2:"+ Utils.getImei2());

            // The request is queued before the flag is decided, so an incomplete report is still
            // sent and the next call sends again.
            HttpClient.addRequest(request);
            // the report only counts once every id is present and muid is not a placeholder value
            if (!TextUtils.isEmpty(oaid) &&
                    !TextUtils.isEmpty(muid) &&
                    !TextUtils.isEmpty(qdasM2) &&
                    !TextUtils.isEmpty(ssaid) &&
                    !TextUtils.equals("d41d8cd98f00b204e9800998ecf8427e", muid) &&
                    !TextUtils.equals("5284047f4ffb4e04824a2fd1d1f0cd62", muid)){
                reportSent = true;
            }
            // On API levels above 28 this replaces the result of the check above: only a non-empty
            // oaid marks the report as sent, whatever the other ids are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P ){
                reportSent = !TextUtils.isEmpty(oaid);
            }
        }
    }

    /**
     * With no privacy policy reporting is allowed; with one, it follows the device-info consent
     * setting.
     */
    public static boolean canReport(){
        if (PrivatePolicyManager.getInstance().hasPrivacyPolicy())
            return PrivacyConfig.config.isDeviceInfoAllowed();
        else return true;
    }
}
