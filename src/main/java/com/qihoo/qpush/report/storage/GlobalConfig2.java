/*
 * Holds the reporting SDK's settings as static fields with built-in defaults. loadConfig reads
 * stored overrides through SpUtil and should run before the getters that return cached fields,
 * such as getFeedback and getTimeIntervalConfig. Other getters read SpUtil on every call and use
 * the field only as the fallback. Each setter updates the field and persists the value under the
 * same key. init stores the application context that getAppContext and getDeviceIdOrLoad rely on.
 * The class also manages cache-dir files for the device id, per-package counters and lock paths.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.control.ReportData;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class GlobalConfig2 {
    // 统计上报URL
    public static String reportUrl = "http://pstat.example/pstat/plog.php";
    // 更新URL
    public static String updateUrl = "http://pstat.example/update/update.php";
    public static String functionUrl = "http://fstat.example/msl/sdk/function.gif";
    public static String updateGifUrl = "http://fstat.example/update/update.gif";
    public static String sdkUrl = "http://sdkinfo.example/ak/";

    // 统计数据持久化存储目录
    public static String persistenceDir = "360/sdk/persistence/";

	private static Context appContext = null;
	public static int reportFlag = 0;
    private static String lastVersion = "";
    private static String deviceId = "";
    private static String channel = "";
    private static String lockDir = "";
    private static String cacheDir = "";
    /**
     * Thirty seconds expressed in milliseconds, 30000.
     */
    private static long continueSessionMillis = 30 * 1000;
    /**
     * 5 * 1024 = 5120, used until a stored "PackageMaxSize" replaces it.
     */
    private static long packageMaxSize = 5 * 1024;
    private static long reportProtocol = 0x01;
    private static long feedback = 0x10;
    private static long maxExceptionCount = 100;
    private static long reportTimerMaxTime = 30;
    private static String tempDir;
    /**
     * 2 MiB by default. loadConfig may lower it to 100 KiB on devices with little available
     * memory.
     */
    private static long maxBackupSize = 2 * 1024 * 1024;
    /**
     * 50 MiB (52428800) unless a stored "MinStorageSize" overrides it.
     */
    private static long minStorageSize = 50 * 1024 * 1024;
    private static long timeIntervalConfig = 24;
    /**
     * Keyed by strategy names such as "G2L1" or "WL5". The map is filled by loadIntervalLimits and
     * putLimit, and read through getLimitOrDefault.
     */
    private static HashMap<String, Long> intervalLimits = new HashMap<String, Long>();
    private static long timeIntervalBg = 8 * 3600;
    private static long reportToSleepTimes = 1;
    private static long limitItems = 0x1B1D77;

    private static ReportData limiter = new ReportData(limitItems);

	public static void init(Context context) {
		try {
			// Any failure is swallowed, leaving appContext null. getAppContext then falls back to
			// its argument's application context.
			appContext = context.getApplicationContext();
		} catch (Throwable e) {
		}
	}

	public static void loadConfig(Context context) {
		String appKey = CommonUtil.getAppKey(context);
		// Migration runs first so the renamed cache file exists before anything else reads it.
		migrateData(context, appKey);

		// The "?" check makes the app-key query parameter get appended only once, even if
		// loadConfig runs repeatedly.
		if (!updateUrl.contains("?")) {
			updateUrl = updateUrl + "?p=" + CommonUtil.getAppKey(context);
		}

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtil.getVersionName(context);
        }

        // The stored "LastVersion" falls back to deviceId, which the lines above fill from the
        // version name when it is empty.
        lastVersion = SpUtil.getString3(context, "LastVersion", deviceId);
        minStorageSize = getMinStorageSize(context);
        maxBackupSize = getMaxBackupSize(context);
        // Caps the backup size when available memory is under 100 MiB. For example, a stored
        // 2097152 with 80 MiB free becomes 102400, while a stored 51200 is kept.
        if (CommonUtil.getAvailableMemory(context) < 100 * 1024 * 1024) {
            if (maxBackupSize > 100 * 1024) {
                maxBackupSize = 100 * 1024;
            }
        }

        packageMaxSize = getPackageMaxSize(context);
        feedback = SpUtil.getLong3(context, "Feedback", feedback);
        timeIntervalConfig = SpUtil.getLong3(context, "timeInterval_Config", timeIntervalConfig);
        loadIntervalLimits(context);

        // tempDir is filled only when ReportConfig flag 8 is clear and CommonUtil.isBitSet reports
        // bit 4 of the feedback value. Otherwise getTempDir returns null.
        if (!ReportConfig.hasFlag(8)
				&&CommonUtil.isBitSet(getFeedback(context), 4)) {
            tempDir = CommonUtil.getInstalledPackagesHash(context);
        }
    }

    public static String getM2(Context context) {
        return ValueCache.getString("QH_SDK_M2", context, "M2", "", false);
    }

    protected static String getCacheDir(Context context) {
        // Computed lazily and kept for later calls. An empty result from prepareCacheDir causes it
        // to be recomputed next time.
        if (cacheDir.length() == 0) {
            cacheDir = FileUtil2.prepareCacheDir(context);
        }
        return cacheDir;
    }

    /**
     * Copies the cache file named by the Base64 of the package name to a file named by the app
     * key. The per-app-key flag is stored after the copy, so later loadConfig calls return at the
     * top.
     */
    private static void migrateData(Context context, String appKey) {
		// 将之前以package命名的数据文件改成以appKey为名称

		if (SpUtil.getBoolean3(context, "tt_upgrade_flag-" + appKey, false)) {
			return;
		}

        String fileName = CommonUtil.bytesToUtf8String(Base64.encode(CommonUtil.toUtf8Bytes(context.getPackageName()), Base64.NO_WRAP));

        FileUtil2.copyFile(getCacheDir(context) + fileName, getCacheDir(context) + appKey);

        SpUtil.putValue(context, "tt_upgrade_flag-" + appKey, true);
    }

    /**
     * Returns the cached field, which reflects storage only after loadConfig has run or the setter
     * was called.
     */
    public static long getTimeIntervalConfig(Context context) {
        return timeIntervalConfig;
    }

    public static long getReportToSleepTimes(Context context) {
        return SpUtil.getLong3(context, "reportToSleepTimes", reportToSleepTimes);
    }

    public static long getPackageMaxSize(Context context) {
        return SpUtil.getLong3(context, "PackageMaxSize", packageMaxSize);
    }

    public static long getMaxBackupSize(Context context) {
        return SpUtil.getLong3(context, "MaxBackupSize", maxBackupSize);
    }

    public static long getMinStorageSize(Context context) {
        return SpUtil.getLong3(context, "MinStorageSize", minStorageSize);
    }

    public static long getReportProtocol(Context context) {
        return SpUtil.getLong3(context, "ReportPortocol", reportProtocol);
    }

    /**
     * Unlike most getters, this does not consult SpUtil; the stored "Feedback" value is loaded
     * into the field by loadConfig.
     */
    public static long getFeedback(Context context) {
        return feedback;
    }

    /**
     * Read through ValueCache, so the first non-default value found is kept in memory for later
     * calls.
     */
    public static long getMaxExceptionCount(Context context) {
        return ValueCache.getLong(context, "MaxExceptionCount", maxExceptionCount);
    }

    public static long getReportTimerMaxTime(Context context) {
        return ValueCache.getLong(context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    /**
     * Builds a fresh ReportData from the stored "LimitItems" value on each call, falling back to
     * the field.
     */
    public static ReportData getLimitItems(Context context) {
        long items = SpUtil.getLong3(context, "LimitItems", limitItems);
        return new ReportData(items);
    }

    /**
     * Reads up to 50 units from dcsdid.dat in the cache dir. When nothing is there, it generates a
     * 32-character hex id (a random UUID with its four dashes removed) and writes it back, so
     * later calls return the same id. Any failure yields "".
     */
    public static String getDeviceId(Context context) {
        try {
            String path = getCacheDir(context) + "dcsdid.dat";
            String did = FileUtil2.readString(path, 50);
            if (did == null || did.length() == 0) {
                did = UUID.randomUUID().toString().replace("-", "");
                FileUtil2.writeText(path, did);
            }
            return did;
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Prefers the context stored by init. Otherwise it returns the argument's application context,
     * or the argument itself if that lookup throws.
     */
    public static Context getAppContext(Context context) {
		if (appContext == null) {
            CommonUtil.logDebug("GlobalConfig", "applicationContext is null");
			try {
				context = context.getApplicationContext();
            } catch (Throwable e) {
            }
            return context;
		} else {
			return appContext;
		}
	}

    /**
     * Each limit is the stored value or a built-in default: 86400 for the L1 keys, and 600, 300,
     * 180 and 30 for G2L5, G3L5, G4L5 and WL5.
     */
    private static void loadIntervalLimits(Context context) {
        try {
            intervalLimits.put("G2L1", SpUtil.getLong3(context, "G2L1", 86400L));
            intervalLimits.put("G3L1", SpUtil.getLong3(context, "G3L1", 86400L));
            intervalLimits.put("G4L1", SpUtil.getLong3(context, "G4L1", 86400L));
            intervalLimits.put("WL1", SpUtil.getLong3(context, "WL1", 86400L));
            intervalLimits.put("G2L5", SpUtil.getLong3(context, "G2L5", 600L));
            intervalLimits.put("G3L5", SpUtil.getLong3(context, "G3L5", 300L));
            intervalLimits.put("G4L5", SpUtil.getLong3(context, "G4L5", 180L));
            intervalLimits.put("WL5", SpUtil.getLong3(context, "WL5", 30L));

        } catch (Throwable e) {
            // On failure, the stack trace is reported as an event only when feedback bit 2 is set,
            // and the error is always logged. Errors raised while handling the failure are
            // swallowed so loadConfig continues.
            try {
                if (CommonUtil.isBitSet(getFeedback(context), 2)) {
                    StatAgent.reportEventAsync(context, CommonUtil.getStackTraceString(e), "dcsdk");
                }

                CommonUtil.logException("GlobalConfig", "", e);
            } catch (Throwable e2) {
            }
        }
    }


    public static String getLastVersion() {
        return lastVersion;
    }

    /**
     * Reads a decimal counter from the cache file named by packageName and returns 1 when the file
     * is empty, unparsable or unreadable. For example, file text "7" gives 7 and "abc" gives 1.
     * saveLongFile writes files in this format.
     */
    public static long loadPackageTimes(Context context, String packageName) {
        long count = 1;
        try {
            String counts = FileUtil2.readString(getCacheDir(context) + packageName, 20);
            if (counts != null && counts.length() > 0) {
                try {
                    count = Long.parseLong(counts);
                } catch (Throwable e) {
                    return 1;
                }
            }
            CommonUtil.logDebug("TTimes---packageName", "TTimes:" + count + "-----appkey" + packageName);
        } catch (Throwable e) {
            CommonUtil.logError("GlobalConfig", e.toString());
            return 1;
        }
        return count;
    }

    public static void setMaxBackupSize(Context context, long maxBackupSize) {
        GlobalConfig2.maxBackupSize = maxBackupSize;
        SpUtil.putValue(context, "MaxBackupSize", maxBackupSize);
    }

    public static void setMinStorageSize(Context context, long minStorageSize) {
        GlobalConfig2.minStorageSize = minStorageSize;
        SpUtil.putValue(context, "MinStorageSize", minStorageSize);
    }

    public static void setReportProtocol(Context context, long reportProtocol) {
        GlobalConfig2.reportProtocol = reportProtocol;
        SpUtil.putValue(context, "ReportPortocol", reportProtocol);
    }

    public static void setFeedback(Context context, long feedback) {
        GlobalConfig2.feedback = feedback;
        SpUtil.putValue(context, "Feedback", feedback);
    }

    public static void setMaxExceptionCount(Context context, long maxExceptionCount) {
        GlobalConfig2.maxExceptionCount = maxExceptionCount;
        SpUtil.putValue(context, "MaxExceptionCount", maxExceptionCount);
    }

    public static void setReportTimerMaxTime(Context context, long reportTimerMaxTime) {
        GlobalConfig2.reportTimerMaxTime = reportTimerMaxTime;
        SpUtil.putValue(context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    public static void setLimitItems(Context context, long limitItems) {
        CommonUtil.logDebug("GlobalConfig", "---------------" + String.valueOf(limitItems));
        GlobalConfig2.limitItems = limitItems;
        // The limiter is rebuilt so that the in-memory ReportData matches the new bitmask.
        GlobalConfig2.limiter = new ReportData(limitItems);
        SpUtil.putValue(context, "LimitItems", limitItems);
        CommonUtil.logDebug("GlobalConfig", "LimitItems:" + GlobalConfig2.limitItems);
    }

    public static void setDeviceId(String deviceId) {
        GlobalConfig2.deviceId = deviceId;
    }

    public static void setM2(Context context, String m) {
        ValueCache.setString("QH_SDK_M2", context, "M2", m, false);
        CommonUtil.logDebug("GlobalConfig", "SetM2=" + m);
    }

    /**
     * True only when the stored result is -1. An app key that updateSampling never ran for also
     * reads as -1 through the default, so it counts as a hit.
     */
    public static boolean isSamplingHit(Context context, String appkey) {
        return SpUtil.getLong3(context, "SamplingResult_" + appkey, -1L) == -1;
    }

    public static long getCachedMinStorageSize() {
        return minStorageSize;
    }

    public static float getTimeZoneOffsetHours() {
        TimeZone tz = TimeZone.getDefault();
        // Converts the raw offset in milliseconds to hours, ignoring daylight saving. For example,
        // 19800000 ms gives 5.5.
        return tz.getRawOffset() / 60f / 60f / 1000f;
    }

    public static Context getAppContextValue() {
        return appContext;
    }

    /**
     * The key is "W" plus the level name, so a level named L5 reads "WL5". The stored value wins,
     * then the map entry, then 30.
     */
    public static long getWeekLimit(Context context, StatAgent.EventLevel level) {
        String key = "W" + level.name();
        return SpUtil.getLong3(context, key, getLimitOrDefault(key, 30L));
    }

    /**
     * Writes the value as decimal text to the cache file named by appKey, which loadPackageTimes
     * can read back. Failures are only logged.
     */
    public static void saveLongFile(Context context, long value, String appKey) {
        try {
            FileUtil2.writeText(getCacheDir(context) + appKey, "" + value);
        } catch (Throwable e) {
            CommonUtil.logError("GlobalConfig", e.toString());
        }
    }

    public static String getTempDir() {
        return tempDir;
    }

    public static void setContinueSessionMillis(Context context, long continueSessionSeconds) {
        GlobalConfig2.continueSessionMillis = continueSessionSeconds;
        SpUtil.putValue(context, "ContinueSessionMillis", continueSessionSeconds);
    }

    /**
     * Acts only when the rate differs from the stored one, so an unchanged rate keeps the earlier
     * draw. A rate of zero or less always stores a miss (-2). Otherwise a draw from 0 to 99 hits
     * when it is below the rate; for example, rate 30 hits for draws 0 through 29, about 30
     * percent of the time.
     */
    public static void updateSampling(Context context, String appkey, long rate) {
        if (rate != SpUtil.getLong3(context, "Sampling_" + appkey, -1L)) {
            CommonUtil.logDebug("GlobalConfig", appkey + "的采样比例设置为：" + rate);
            SpUtil.putValue(context, "Sampling_" + appkey, rate);
            if (rate <= 0) {
                SpUtil.putValue(context, "SamplingResult_" + appkey, -2L);
            } else {
                int guid = new Random().nextInt(100);
                CommonUtil.logDebug("GlobalConfig", appkey + "的采样抽签值为：" + guid);
                if (guid < rate) {
                    SpUtil.putValue(context, "SamplingResult_" + appkey, -1L);
                } else {
                    SpUtil.putValue(context, "SamplingResult_" + appkey, -2L);
                }
            }
        }
    }

    /**
     * A level named L5 maps to "G4L5". The stored value wins over the map entry, and the map entry
     * wins over 180.
     */
    public static long getG4Limit(Context context, StatAgent.EventLevel level) {
        String key = "G4" + level.name();
        return SpUtil.getLong3(context, key, getLimitOrDefault(key, 180L));
    }

    public static long getTimeIntervalBg(Context context) {
        return SpUtil.getLong3(context, "timeInterval_BG", timeIntervalBg);
    }

    public static long getCachedPackageMaxSize() {
        return packageMaxSize;
    }

    public static void setPackageMaxSize(Context context, long packageMaxSize) {
        GlobalConfig2.packageMaxSize = packageMaxSize;
        SpUtil.putValue(context, "PackageMaxSize", packageMaxSize);
    }

    public static void setReportToSleepTimes(Context context, long reportToSleepTimes) {
        GlobalConfig2.reportToSleepTimes = reportToSleepTimes;
        SpUtil.putValue(context, "reportToSleepTimes", reportToSleepTimes);
    }

    public static long getCachedMaxBackupSize() {
        return maxBackupSize;
    }

    /**
     * The caller's default applies only for keys the map lacks, for example before loadConfig has
     * filled it or for a level with no loaded entry.
     */
    private static long getLimitOrDefault(String strategy, long defaultValue) {
        if (intervalLimits.containsKey(strategy)) {
            return intervalLimits.get(strategy);
        }
        return defaultValue;
    }

    /**
     * A level named L5 maps to "G2L5", falling back from storage to the map and then to 600.
     */
    public static long getG2Limit(Context context, StatAgent.EventLevel level) {
        String key = "G2" + level.name();
        return SpUtil.getLong3(context, key, getLimitOrDefault(key, 600L));
    }

    /**
     * Relies on appContext set by init. The version name is cached in deviceId after the first
     * call.
     */
    public static String getDeviceIdOrLoad() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtil.getVersionName(appContext);
            return deviceId;
        }
        return deviceId;

    }

    public static void setTimeIntervalBg(Context context, long timeIntervalBg) {
        GlobalConfig2.timeIntervalBg = timeIntervalBg;
        SpUtil.putValue(context, "timeInterval_BG", timeIntervalBg);
    }

    public static String getLockFilePathForKey(Context context, String key) {
        if (lockDir.length() == 0) {
            // The directory part ends in the Base64 of the package name. The later ".", key and
            // ".lock" are appended to that name, so each lock file sits directly inside the lock/
            // folder.
            lockDir = FileUtil2.getCacheDir(context) + "lock/" + CommonUtil.bytesToUtf8String(Base64.encode(CommonUtil.toUtf8Bytes(context.getPackageName()), Base64.NO_WRAP));

            // mkdir creates only the last level, so the cache dir itself must already exist.
            File dir = new File(FileUtil2.getCacheDir(context) + "lock/");
            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        String path = lockDir + "." + key + ".lock";
        File f = new File(path);
        // The file is created eagerly so callers can open it right away. A creation failure is
        // logged and the path is still returned.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Throwable e) {
                CommonUtil.logException("GlobalConfig", "", e);
            }
        }
        return path;
    }

    /**
     * A level named L5 maps to "G3L5", falling back from storage to the map and then to 300.
     */
    public static long getG3Limit(Context context, StatAgent.EventLevel level) {
        String key = "G3" + level.name();
        return SpUtil.getLong3(context, key, getLimitOrDefault(key, 300L));
    }

    public static void setTimeIntervalConfig(Context context, long timeIntervalConfig) {
        GlobalConfig2.timeIntervalConfig = timeIntervalConfig;
        SpUtil.putValue(context, "timeInterval_Config", timeIntervalConfig);
    }

    /**
     * Updating both the map and storage means getG2Limit and the related getters see the new value
     * whichever source they end up using.
     */
    public static void putLimit(Context context, String key, long value) {
        intervalLimits.put(key, value);
        SpUtil.putValue(context, key, value);
        CommonUtil.logDebug("GlobalConfig", key + ":" + value);
    }
}
