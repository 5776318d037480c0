/*
 * Drives the advertising activation, repay and retention uploads for the app. init stores the
 * context, picks an ActiveStrategy from the configured mode and hands it a callback that queues an
 * UploadActiveTask. The two trigger methods instead run the strategy's activate on the same
 * single-worker executor. The task calls the gate methods here (canUpload, checkRetainPeriod,
 * checkPeriodWithImei) and then one of the upload paths, each of which posts a form body through
 * postData. Progress is kept in preferences: first call time, first success time, IMEI success
 * time and one retain time per retention day, and each gate refuses once its key is set.
 */
package com.qihoo.sdk.report.adv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.VisibleForTesting;

import com.didiglobal.booster.instrument.ShadowThreadPoolExecutor;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.SafeRunnable;
import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.Md5Util;
import com.qihoo.sdk.report.common.OaidHelper;
import com.qihoo.sdk.report.common.PrefUtil;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.executor.ExecutorWrapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.json.JSONObject;

public class AppActiveManager {
    /**
     * Set by init and read by every method here and by UploadActiveTask; it stays null until init
     * runs, which the trigger methods check.
     */
    @VisibleForTesting
    static Context appContext;
    /**
     * Days since the first call on which a retention event is due; checkRetainPeriod returns the
     * matching day and uploadRetain turns it into an event id.
     */
    static final List<Long> retainDays = new ArrayList<>();
    static {
        retainDays.add(1L);
        retainDays.add(2L);
        retainDays.add(6L);
        retainDays.add(13L);
    }
    /**
     * Built lazily by getExecutor; volatile so the double-checked lock publishes a fully built
     * executor.
     */
    private static volatile ExecutorService executor;
    /**
     * Chosen in init from the adver mode; the trigger methods refuse to run while it is null.
     */
    static ActiveStrategy strategy;

    /**
     * 补报激活，上传时带 isRepay 标记
     */
    static void uploadRepay(String reqUrl) throws Exception {
        // Same upload as the first activation with ttimes 0 plus an isRepay flag; it also rewrites
        // the success time, and the IMEI success time when an IMEI hash is included.
        uploadLog(0, reqUrl, true);
    }


    /**
     * 手动模式下触发激活
     */
    public static void triggerAutoActive() {
        // Runs the strategy only when it is initialised, activation is enabled and the mode is
        // exactly 3; for every other mode triggerManualActive is the entry point instead.
        if (appContext == null || strategy == null) {
            CommonUtils.debug("AppActiveManager", "adver is not init");
            return;
        }
        if (!QHConfig.isAdverActiveEnable()) {
            CommonUtils.debug("AppActiveManager", "now is disable adver active");
            return;
        }
        int mode = QHConfig.getAdverActiveMode();
        if (mode != 3) {
            CommonUtils.debug("AppActiveManager", "current active type is not manual mode");
            return;
        }
        // activate runs on the shared single-worker executor, so it queues behind any pending
        // upload task rather than running on the caller's thread.
        getExecutor(appContext).submit(new SafeRunnable(false) {
            @Override
            public void runSafely() {
                strategy.activate();
            }
        });
    }

    /**
     * Gate for the first activation upload: false in manual or safe mode, once a success time is
     * stored, without network, when the Android ID equals the sixteen-zero string while LDID
     * replacement is off, or when m2 is empty. The checks run in this order, so after one success
     * the device lookups are skipped.
     */
    @VisibleForTesting
    static boolean canUpload() {
        if (QHConfig.isManualMode(appContext)) {
            CommonUtils.debug("AppActiveManager", "now is manual mode");
            return false;
        }
        if (QHConfig.isSafeModel(appContext)) {
            CommonUtils.debug("AppActiveManager", "now is safe mode ");
            return false;
        }
        // Any stored success time, including one written by a repay upload, closes this gate for
        // good.
        Long currentTime = PrefUtil.getLong(null, appContext, "KEY_UPLOAD_SUCCESS_TIME", 0L);
        if (currentTime > 0) {
            CommonUtils.debug("AppActiveManager", "has upload success ");
            return false;
        }
        if (!CommonUtils.isNetworkAvailable(appContext)) {
            CommonUtils.debug("AppActiveManager", "network is not available");
            return false;
        }
        String aId = CommonUtils.getAndroidId();
        if (aId.equals("0000000000000000") && !QHConfig.isUseLDIdReplaceM2())
        {
            CommonUtils.debug("AppActiveManager", "can not get aid");
            return false;
        }

        String m2 = CommonUtils.getM2(appContext);
        if (TextUtils.isEmpty(m2)) {
            CommonUtils.debug("AppActiveManager", "can not get m2");
            return false;
        }
        return true;
    }

    /**
     * The first call time is written only once; it is the base for the retention day count and the
     * atime field, so overwriting it would shift every retention day.
     */
    @VisibleForTesting
    static void recordFirstCallTime() {
        Long currentTime = PrefUtil.getLong(null, appContext, "KEY_FIRST_CALL_TIME", 0L);
        if (currentTime > 0) {
            CommonUtils.debug("AppActiveManager", "has write first call time ");
            return;
        }
        PrefUtil.putLong(appContext, "KEY_FIRST_CALL_TIME", System.currentTimeMillis());
    }

    /**
     * 触发激活上传操作
     */
    static void uploadActive() {
        // Called from the strategy callback set in init; the task is queued on the same executor
        // as the trigger tasks.
        CommonUtils.debug("AppActiveManager", "app active upload ");
        getExecutor(appContext).submit(new UploadActiveTask());
    }

    /**
     * 等待获取设备号信息
     */
    static void waitForDeviceIds() throws Exception {
        // Whole seconds of the configured wait in milliseconds: 5500 gives 5, and anything under
        // 1000 gives 0, so the upload goes out on the first pass.
        int maxWaitTime = QHConfig.getAdverActiveMaxWaitTimes() / 1000;
        // Runs maxWaitTime + 1 passes; a pass with neither an OAID (API 29+ only) nor an IMEI
        // sleeps one second, and the upload happens on the first pass with an ID or on the last
        // pass regardless. With a limit of 5 and an OAID appearing after two sleeps, i is 2 and
        // ttimes is sent as 2.
        for (int i = 0; i <= maxWaitTime; i++) {
            boolean hasDeviceIds = (
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasOaid())  // VERSION_CODES.Q oaid information
                            || hasImei());
            if (!(hasDeviceIds || i == maxWaitTime)) {
                try {
                    CommonUtils.debug("AppActiveManager", "not get deviceId sleep 1000ms");
                    // Interruptions and other throwables from the sleep are swallowed, so the loop
                    // keeps counting passes.
                    Thread.sleep(1000);
                } catch (Throwable ignored) {

                }
                continue;
            }
            // The pass index goes out as ttimes; an exception from the upload propagates to the
            // task and leaves no success time stored.
            uploadLog(i, ReportConfig.activeUrl, false);
            break;
        }
    }

    /**
     * 检测留存天数
     * @return 0 为禁止上传，其他为留存天数
     */
    static long checkRetainPeriod() {
        // Same manual, safe, Android ID, m2 and network gates as canUpload but without the
        // success-time check, so it keeps working after the first activation.
        if (QHConfig.isManualMode(appContext)) {
            CommonUtils.debug("AppActiveManager", "checkRetainPeriod now is manual mode");
            return 0;
        }
        if (QHConfig.isSafeModel(appContext)) {
            CommonUtils.debug("AppActiveManager", "checkRetainPeriod now is safe mode");
            return 0;
        }
        String aId = CommonUtils.getAndroidId();
        if (aId.equals("0000000000000000") && !QHConfig.isUseLDIdReplaceM2())
        {
            CommonUtils.debug("AppActiveManager", "can not get aid");
            return 0;
        }
        String m2 = CommonUtils.getM2(appContext);
        if (TextUtils.isEmpty(m2)) {
            CommonUtils.debug("AppActiveManager", "can not get m2");
            return 0;
        }
        if (!CommonUtils.isNetworkAvailable(appContext)) {
            CommonUtils.debug("AppActiveManager", "checkRetainPeriod network is not available ");
            return 0;
        }

        Long firstCallTime = PrefUtil.getLong(null, appContext, "KEY_FIRST_CALL_TIME", 0L);
        // Whole local calendar days between the first call and now, using the raw zone offset
        // without daylight saving. A first call at 23:00 and now at 01:00 the next day gives 1.
        // With no stored first call time the base is the epoch, giving a count far outside
        // retainDays.
        long diffDay = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 86400000 - (firstCallTime + TimeZone.getDefault().getRawOffset()) / 86400000;
        CommonUtils.debug("AppActiveManager", "diffDay: " + diffDay);
        // Only days 1, 2, 6 and 13 qualify; contains works because the boxed Long values compare
        // by value.
        if (!retainDays.contains(diffDay)) {
            return 0;
        }

        Long lastUploadRetainTime = 0L;
        // Day 1 uses the bare key and later days append the number, e.g. KEY_UPLOAD_RETAIN_TIME6
        // for day 6; uploadRetain writes these same keys.
        if (diffDay == 1L) {
            lastUploadRetainTime = PrefUtil.getLong(null, appContext, "KEY_UPLOAD_RETAIN_TIME", 0L);
        } else {
            lastUploadRetainTime = PrefUtil.getLong(null, appContext, "KEY_UPLOAD_RETAIN_TIME" + String.valueOf(diffDay), 0L);
        }

        // Each retention day is sent at most once; a stored time for that day blocks it.
        if (lastUploadRetainTime > 0L) {
            CommonUtils.debug("AppActiveManager", "checkRetainPeriod has upload Retain log ");
            return 0;
        }
        return diffDay;
    }

    /**
     * 检测操作有imei的激活
     */
    static boolean checkPeriodWithImei() {
        // Gate for the repay upload: like canUpload but keyed on the IMEI success time, so it
        // stays open after an activation without an IMEI hash until one carrying an IMEI hash
        // succeeds.
        if (QHConfig.isManualMode(appContext)) {
            CommonUtils.debug("AppActiveManager", "checkPeriodWithImei now is manual mode");
            return false;
        }
        if (QHConfig.isSafeModel(appContext)) {
            CommonUtils.debug("AppActiveManager", "checkPeriodWithImei now is safe mode");
            return false;
        }
        Long hasImeiSuccessTime = PrefUtil.getLong(null, appContext, "KEY_UPLOAD_HAS_IMEI_SUCCESS_TIME", 0L);
        if (hasImeiSuccessTime > 0) {
            CommonUtils.debug("AppActiveManager", "checkPeriodWithImei has upload success with imei ");
            return false;
        }
        String aId = CommonUtils.getAndroidId();
        if (aId.equals("0000000000000000") && !QHConfig.isUseLDIdReplaceM2())
        {
            CommonUtils.debug("AppActiveManager", "checkPeriodWithImei can not get aid");
            return false;
        }
        String m2 = CommonUtils.getM2(appContext);
        if (TextUtils.isEmpty(m2)) {
            CommonUtils.debug("AppActiveManager", "checkPeriodWithImei can not get m2");
            return false;
        }
        if (!CommonUtils.isNetworkAvailable(appContext)) {
            CommonUtils.debug("AppActiveManager", "checkPeriodWithImei network is not available ");
            return false;
        }
        return true;
    }

    /**
     * 是否有oaid 信息
     */
    static boolean hasOaid() {

        return !TextUtils.isEmpty(OaidHelper.getOaid());
    }

    /**
     * 是否有imei 信息
     */
    static boolean hasImei() {
        return !TextUtils.isEmpty(CommonUtils.getImei());
    }

    /**
     * 初始化
     *
     */
    public static void init(Context context) {
        try {
            // Stored before the strategy is built so the strategy and the callback's upload path
            // both see it.
            appContext = context;
            // Modes 1, 2 and 3 select the three strategies; other values assign nothing here.
            if (QHConfig.getAdverActiveMode() == 1) {
                strategy = new AdvOnlineService();
            } else if(QHConfig.getAdverActiveMode() == 2) {
                strategy = new AdvActiveService();
            } else if(QHConfig.getAdverActiveMode() == 3) {
                strategy = new AdvManualService();
            }
            // The strategy decides when to fire onTrigger; each call queues a new
            // UploadActiveTask, and overlapping tasks are turned away by the task's process lock.
            strategy.init(appContext, new AdvCallback() {
                @Override
                public void onTrigger() {
                    CommonUtils.debug("AppActiveManager", "iAdvService.callBack");
                    uploadActive();
                }
            });
        } catch (Throwable t) {
            // Any failure during setup is logged and not rethrown, so the caller never sees it.
            CommonUtils.error("AppActiveManager", "init", t);
        }
    }


    /**
     * 获取线程池
     */
    private static ExecutorService getExecutor(Context context) {
        // The unsynchronised read is the fast path; the second read inside the lock stops two
        // threads from each building a pool.
        if (executor == null) {
            synchronized (AppActiveManager.class) {
                if (executor == null) {
                    // Core size 0, at most one thread and an unbounded queue: tasks run one at a
                    // time in submission order, and the worker ends once the queue is empty.
                    ShadowThreadPoolExecutor pool = new ShadowThreadPoolExecutor(0, 1,
                            0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), "\u200bcom.qihoo.sdk.report.a.f", true);
                    ExecutorWrapper.init(context);
                    executor = ExecutorWrapper.wrap(pool);
                }
            }
        }
        return executor;
    }

    /**
     * 非手动模式下触发激活
     */
    public static void triggerManualActive() {
        // Mirror of triggerAutoActive for every mode except 3; both run activate on the shared
        // executor.
        if (appContext == null || strategy == null) {
            CommonUtils.debug("AppActiveManager", "adver is not init");
            return;
        }
        if (!QHConfig.isAdverActiveEnable()) {
            CommonUtils.debug("AppActiveManager", "now is disable adver active");
            return;
        }
        int mode = QHConfig.getAdverActiveMode();
        if (mode == 3) {
            CommonUtils.debug("AppActiveManager", "current active type is  manual mode");
            return;
        }
        getExecutor(appContext).submit(new SafeRunnable(false) {
            @Override
            public void runSafely() {
                strategy.activate();
            }
        });
    }

    /**
     * 执行并上报
     */
    @VisibleForTesting
    private static void uploadLog(int ttimes, String reqUrl, boolean isRepay) throws Exception {
        // Builds the payload, posts it, and only then stores timestamps; postData throws on any
        // failure, so nothing is recorded unless the server answered 200.
        JSONObject jsonObject = buildPayload(ttimes);
        if (isRepay) {
            jsonObject.put("isRepay", 1);
        }
        // Read before posting so the IMEI success time is set only when this body actually carried
        // an IMEI hash.
        boolean hasImei = !TextUtils.isEmpty(jsonObject.optString("imei_md5", null));
        String c = jsonObject.toString();

        // r is the CRC32 of the JSON text c over its default-charset bytes; the body reads
        // k=appkey&c=json&t=a&r=checksum&rt=send time in milliseconds.
        CRC32 crc32 = new CRC32();
        crc32.update(c.getBytes());
        StringBuilder builder = new StringBuilder();
        builder.append("k=" + CommonUtils.getAppKey(appContext));
        builder.append("&c=" + String.valueOf(c));
        builder.append("&t=a");
        builder.append("&r=" + crc32.getValue());
        builder.append("&rt=" + System.currentTimeMillis());
        CommonUtils.debug("AppActiveManager", "upload string：" + builder);
        postData(builder.toString(), reqUrl);
        if (hasImei) {
            PrefUtil.putLong(appContext,"KEY_UPLOAD_HAS_IMEI_SUCCESS_TIME", System.currentTimeMillis());
        }

        // Written for first and repay uploads alike; canUpload stays closed from here on.
        PrefUtil.putLong(appContext, "KEY_UPLOAD_SUCCESS_TIME", System.currentTimeMillis());
        CommonUtils.debug("AppActiveManager", "upload app active log success");
    }

    /**
     * Throws for a non-200 status or any connection error, wrapping the cause, so a normal return
     * means a confirmed upload.
     */
    static void postData(String string,String reqUrl) throws Exception {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = CommonUtils.openConnection(reqUrl, "POST", string, "UTF-8");
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("upload failed");
            }
        } catch (Throwable e) {
            CommonUtils.error("AppActiveManager", "readFromPath", e);
            throw new Exception(e);
        } finally {
            if (httpURLConnection != null) {
                // The finally block runs even when the connection failed; getInputStream can
                // itself throw there, so that is caught and ignored.
                try {
                    CommonUtils.closeQuietly(httpURLConnection.getInputStream());
                } catch (Throwable ignored) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * 构建json对象
     */
    @VisibleForTesting
    private static JSONObject buildPayload(int ttimes) throws Exception  {
        // Collects device and app fields into one JSON object; ttimes is the number of one-second
        // waits made before sending.
        JSONObject jsonObject = new JSONObject();
        String channel = CommonUtils.getChannel(appContext);
        // An empty channel falls back to DEFAULT_CHANNEL so the field is always present.
        if (TextUtils.isEmpty(channel)) {
            channel = "DEFAULT_CHANNEL";
        }
        jsonObject.put("channel", channel);
        String oaid = OaidHelper.getOaid();
        // The OAID is sent in plain and MD5 form only when present; the IMEI is sent only as an
        // MD5, and uploadLog checks imei_md5 to decide on the IMEI success time.
        if (!TextUtils.isEmpty(oaid)) {
            jsonObject.put("oaid", oaid);
            jsonObject.put("oaid_md5", Md5Util.md5(oaid));
        }
        jsonObject.put("appkey", CommonUtils.getAppKey(appContext));
        String imei = CommonUtils.getImei();
        if (!TextUtils.isEmpty(imei)) {
            jsonObject.put("imei_md5", Md5Util.md5(imei));
        }

        jsonObject.put("androidid", CommonUtils.getAndroidId());

        jsonObject.put("ldid", CommonUtils.getLdid());

        jsonObject.put("versionName", CommonUtils.getVersionName(appContext));
        jsonObject.put("brand", Build.BRAND);
        jsonObject.put("model", Build.MODEL);
        jsonObject.put("mf", Build.MANUFACTURER);
        jsonObject.put("osVersion", CommonUtils.getOsVersion());
        jsonObject.put("ttimes", ttimes);
        // screen is left out when no WindowManager is returned; its format is width x height in
        // pixels, e.g. 1080x2340.
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            jsonObject.put("screen", w + "x" + h);
        }
        jsonObject.put("pkg", appContext.getPackageName());

        // If recordFirstCallTime never ran, atime falls back to the current time.
        Long firstCallTime = PrefUtil.getLong(null, appContext, "KEY_FIRST_CALL_TIME", System.currentTimeMillis());
        jsonObject.put("atime", firstCallTime);

        long firstInstallTime = 0l;
        long lastUpdateTime = 0l;
        // itime and utime stay 0 when the package lookup fails; the error is logged and the
        // payload still goes out.
        try {
            PackageInfo packageInfo = appContext.getApplicationContext().getPackageManager().getPackageInfo
                    (appContext.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Throwable e) {
            CommonUtils.error("AppActiveManager", "app time", e);
        }
        jsonObject.put("itime", firstInstallTime);
        jsonObject.put("utime", lastUpdateTime);
        jsonObject.put("os", "android");
        jsonObject.put("m2", CommonUtils.getM2(appContext));
        return jsonObject;
    }

    /**
     * Waits up to five one-second passes for identifiers, then posts the retention event whether
     * or not one appeared.
     */
    static void uploadRetain(long diffDay) {
        // Stops early when an IMEI is readable and an IMEI upload already succeeded, or when an
        // OAID is available; an error in a pass is logged and still counts as a pass.
        for (int currentTime = 0; currentTime < 5; currentTime++) {
            CommonUtils.debug("AppActiveManager", "currentTime: " + currentTime);
            try {
                boolean imeiUploaded = false;
                if (!TextUtils.isEmpty(CommonUtils.getImei())) {
                    Long hasImeiSuccessTime = PrefUtil.getLong(null, appContext, "KEY_UPLOAD_HAS_IMEI_SUCCESS_TIME", 0L);
                    if (hasImeiSuccessTime > 0) {
                        CommonUtils.debug("AppActiveManager", "checkPeriodWithImei has upload success with imei ");
                        imeiUploaded = true;
                    }
                }
                if (imeiUploaded) {
                    CommonUtils.debug("AppActiveManager", "imei is not null  break");
                    break;
                }
                boolean hasOaid = hasOaid();
                if (hasOaid) {
                    CommonUtils.debug("AppActiveManager", "oaid   is not null  break");
                    break;
                }
                CommonUtils.debug("AppActiveManager", "oaid is null sleep 1000 毫秒");
                Thread.sleep(1000);
            } catch (Throwable t) {
                CommonUtils.error("AppActiveManager", "uploadReatin.getOAID()", t);
            }
        }

        try {
            String eventId = "";
            // The event id is $retain plus one more than the day, except that day 1 stays 1: day 2
            // gives $retain3, day 6 gives $retain7 and day 13 gives $retain14.
            if (diffDay == 1) {
                eventId = "$retain" + 1;
            } else {
                eventId = "$retain" + (1 + diffDay);
            }
            // Params come from AdvEventManager for this id and go to the retention URL; postData
            // throws on failure, so the day key below is written only after a 200.
            String params = AdvEventManager.buildUploadParams(appContext, eventId);
            postData(params, ReportConfig.retainUrl);
            if (diffDay == 1L) {
                PrefUtil.putLong(appContext, "KEY_UPLOAD_RETAIN_TIME", System.currentTimeMillis());
            } else {
                PrefUtil.putLong(appContext, "KEY_UPLOAD_RETAIN_TIME" + String.valueOf(diffDay), System.currentTimeMillis());
            }
            CommonUtils.debug("AppActiveManager", "upload Reatin  log success");
            // After a successful post the same id is also recorded through QHStatAgent.onEvent at
            // level L9.
            QHStatAgent.onEvent(appContext, eventId ,"", 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);

        } catch (Throwable e) {
            // A failed post is only logged; with no day key stored, checkRetainPeriod returns the
            // same day again on a later run that day.
            CommonUtils.error("AppActiveManager", "uploadReatin", e);
        }
    }
}
