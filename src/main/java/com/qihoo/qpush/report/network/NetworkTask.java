package com.qihoo.qpush.report.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.network.HttpConstant;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.GlobalConfig2;
import com.qihoo.qpush.report.store.ReportStore;
import com.qihoo.qpush.report.store.ReportStoreFactory;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * The report agent's uploader: sends the batch of kept reports to the report URL as a form
 * (appkey, m2, and data: the batch's lines, gzipped and Base64-encoded); a batch that the server
 * does not take (no 2xx answer, no network) is kept for the next upload. Where the
 * {@value HttpConstant#SERVER_PROPERTY} setting names a server, the agent's report and config
 * URLs go to it, path kept.
 */
public class NetworkTask {
    private static Context appContext;

    public static void start(Context context) {
        appContext = context.getApplicationContext();
        String server = System.getProperty(HttpConstant.SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            GlobalConfig2.reportUrl = server + Uri.parse(GlobalConfig2.reportUrl).getPath();
            GlobalConfig2.sdkUrl = server + Uri.parse(GlobalConfig2.sdkUrl).getPath();
        }
    }

    public static void sendAll() {
        Context context = appContext;
        if (context == null) {
            return;
        }
        byte[] batch = ReportStore.readReports(context);
        if (batch.length == 0) {
            return;
        }
        boolean sent = false;
        HttpURLConnection connection = null;
        try {
            String body = "appkey=" + URLEncoder.encode(CommonUtil.getAppKey(context), "UTF-8")
                    + "&m2=" + URLEncoder.encode(CommonUtil.getDeviceId2(context), "UTF-8")
                    + "&data=" + URLEncoder.encode(CommonUtil.gzipBase64String(CommonUtil.bytesToUtf8String(batch)), "UTF-8");
            String url = GlobalConfig2.reportUrl;
            String server = System.getProperty(HttpConstant.SERVER_PROPERTY);
            if (!TextUtils.isEmpty(server)) {
                // the setting at send time: the agent may have started before it was set
                url = server + Uri.parse(url).getPath();
            }
            connection = CommonUtil.openPostConnection(url, "POST", body, "UTF-8");
            int code = connection.getResponseCode();
            sent = code >= 200 && code < 300;
            CommonUtil.logDebug("NetworkTask", "upload " + batch.length + " bytes: " + code);
        } catch (Throwable e) {
            CommonUtil.logException("NetworkTask", "sendAll", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        ReportStoreFactory.createStore().finishSending(context, sent);
    }
}
