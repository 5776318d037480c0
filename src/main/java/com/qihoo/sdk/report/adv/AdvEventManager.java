/*
 * Sends one named advertising event as a form-style POST of app and device identifiers.
 * reportEvent wraps the work in a SafeRunnable and queues it on a lazily built single-thread
 * executor, so calls return at once and uploads run one after another. The task drops the event in
 * manual mode, in safe mode, when the feature is off or without a network, then rebuilds the
 * parameters with buildUploadParams and posts them, with at most three attempts.
 */
package com.qihoo.sdk.report.adv;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowThreadPoolExecutor;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.SafeRunnable;
import com.qihoo.sdk.report.common.Md5Util;
import com.qihoo.sdk.report.common.OaidHelper;
import com.qihoo.sdk.report.common.PrefUtils;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.config.ControlFlag;
import com.qihoo.sdk.report.executor.ExecutorWrapper;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AdvEventManager {
    /**
     * Created once by getExecutor and read outside the lock, hence volatile.
     */
    private static volatile ExecutorService executor;

    private static ExecutorService getExecutor(Context context) {
        // The second null test inside the lock stops two threads that both saw null from building
        // two pools.
        if (executor == null) {
            synchronized (EventReporter.class) {
                if (executor == null) {
                    // Core size 0, one thread at most and an unbounded queue: tasks wait behind a
                    // single worker, which can end once the queue drains because keep-alive is
                    // zero.
                    ShadowThreadPoolExecutor pool = new ShadowThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), "\u200bcom.qihoo.sdk.report.a.b", true);
                    ExecutorWrapper.init(context);
                    executor = ExecutorWrapper.wrap(pool);
                }
            }
        }

        return executor;
    }

    public static void reportEvent(final Context context, final String event_name) {
        SafeRunnable task = new SafeRunnable(false) {
            @Override
            public final void doWork() {
                // If it's in manual mode, it returns directly
                if (QHConfig.isManualMode(context)) {
                    return;
                }

                if (QHConfig.isSafeModel(context)) {
                    return;
                }

                if (!QHConfig.isAdverActiveEnable()) {
                    Utils.logDebug("AdvEventManager", "");
                    return;
                }

                if (!Utils.isNetworkAvailable(context)) {
                    Utils.logDebug("AdvEventManager", "network is not availale");

                    return;
                }

                // Try up to three times.
                for (int i = 0; i < 3; i++) {

                    try {
                        // Rebuilt on every attempt, so each retry reads the current identifiers.
                        String params = buildUploadParams(context, event_name);
                        HttpURLConnection connection = null;
                        try {
                            connection = Utils.openConnection(ReportConfig.advEventUrl, "POST", params,
                                    "UTF-8");
                            int code = connection.getResponseCode();
                            // A status other than 200 counts as failure and, like an I/O error, is
                            // rethrown to the outer catch so the retry path runs.
                            if (code != HttpURLConnection.HTTP_OK) {
                                throw new Exception("upload failed");
                            }
                        } catch (Throwable e1) {
                            Utils.logError("AdvEventManager", "readFromPath", e1);
                            throw new Exception(e1);
                        } finally {
                            // Nested finally: disconnect runs even if getting or closing the
                            // response stream throws.
                            try {
                                if (connection != null) {
                                    Utils.closeQuietly(connection.getInputStream());
                                }
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }

                        Utils.logDebug("AdvEventManager", "upload adver event " + event_name + " succcess");
                        break;

                    } catch (Throwable t) {
                        Utils.logError("AdvEventManager", "onEvent", t);

                        // sleep 1 or 3 seconds.
                        try {
                            // Waits 1 s after the first failure, 3 s after the second and none
                            // after the third, which ends the loop; fail, fail, succeed waits
                            // about 4 s.
                            if (i == 0) {
                                Thread.sleep(1000);
                                Utils.logDebug("AdvEventManager", "sleep: 1000毫秒");
                            } else if (i == 1) {
                                Thread.sleep(3000);
                                Utils.logDebug("AdvEventManager", "sleep: 3000毫秒");
                            }
                        } catch (Throwable e2) {
                        }
                    }
                }
            }
        };

        getExecutor(context).execute(task);
    }

    /**
     * 组装名单上传的参数
     */
    public static String buildUploadParams(Context context, String custom_event) {

        ControlFlag flag = ReportConfig.getControlFlag(context);
        StringBuilder sb = new StringBuilder();
        sb.append("appkey=" + Utils.getAppKey(context));
        // The OAID is sent both plain and as an MD5 hash, only when non-empty; the IMEI below is
        // sent only hashed.
        String oaid = OaidHelper.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            sb.append("&oaid=" + oaid);
            sb.append("&oaid_md5=" + Md5Util.md5(oaid));
        }
        sb.append("&androidid=" + Utils.getAndroidId());
        if (!TextUtils.isEmpty(Utils.getLdid())) {
            sb.append("&ldid=" + Utils.getLdid());
        }
        String imei = Utils.getImei();
        if (!TextUtils.isEmpty(imei)) {
            sb.append("&imei_md5=" + Md5Util.md5(imei));
        }
        sb.append("&os=" + 0);
        sb.append("&vc=2.17.10_dd3fbd2b");
        // Bit 0 gates the model, bit 5 the manufacturer and bit 4 the brand; each is sent only
        // when its bit is set and it has at most 20 characters, else the key is omitted, so a
        // 7-character model is sent and a 25-character one is not.
        if (flag.isEnabled(0)) {
            //Build.MODEL不做加密上传。
            String deviceName = Build.MODEL;
            if (deviceName.length() <= 20) {
                sb.append("&model=" + deviceName);
            }
        }
        if (flag.isEnabled(5)) {
            //Build.MANUFACTURER不加密上传。
            String MANUFACTURER = Build.MANUFACTURER;
            if (MANUFACTURER.length() <= 20) {
                sb.append("&mf=" + MANUFACTURER);
            }
        }
        if (flag.isEnabled(4)) {
            String BRAND = Build.BRAND;
            if (BRAND.length() <= 20) {
                sb.append("&br=" + BRAND);
            }
        }

        sb.append("&ch=" + Utils.getChannel(context));
        sb.append("&osVersion=" + Utils.getOsVersion());
        sb.append("&pkg=" + context.getPackageName());
        // If the stored uid comes back null, concatenation writes the text null as its value.
        sb.append("&u=" + PrefUtils.getString(context, "uid", (String) null));
        sb.append("&event_name=" + custom_event);
        return sb.toString();
    }
}
