/*
 * Static helpers for an analytics reporting component. They read device and app facts such as
 * network type, identifiers, version, location, memory and installed packages, and they compress
 * and encode payloads with gzip and Base64. They also open HTTP connections and drive the report
 * timer. Several values are cached in static fields on first read, so later calls skip the
 * PackageManager or identifier lookups. Most methods catch every Throwable and return a fallback
 * such as "", null, 0 or -1 instead of throwing, passing the error to logException; in real-time
 * mode log lines are also appended to a text file named after the app key.
 */
package com.qihoo.qpush.report.storage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.location.LocationInfo;
import com.qihoo.qpush.report.timer.ReportTimer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The lint suppression covers the SimpleDateFormat built with the default locale in
 * writeLogToFile, which stamps each line written to the log file.
 */
@SuppressLint("SimpleDateFormat")
public class CommonUtil {
    /**
     * Cached app key. An empty value means not yet loaded, so getAppKey reads manifest metadata
     * again on every call until a non-empty key is found or setAppKey sets one.
     */
    private static String appKey = "";
    /**
     * Fallback channel from manifest metadata, used only when StatAgent has none. Once read it is
     * never null, because getMetaDataString returns "" rather than null, so the manifest is read
     * at most once.
     */
    private static String channel;
    /**
     * Log file path, empty until the first writeLogToFile call computes it; after that it stays
     * fixed even if the app key changes.
     */
    private static String logFilePath = "";
    private static int lastNetworkType = -1;
    /**
     * Suffix source for generateUniqueId, incremented on every call for the life of the process.
     */
    private static long counter = 0L;

    /**
     * Asks PackageManager whether this package holds the permission. A result of 0
     * (PERMISSION_GRANTED) counts as granted; any other result or any exception counts as denied.
     */
    public static boolean checkPermission2(Context context, String permission) {
        boolean granted = false;
        try {
            PackageManager pm = context.getPackageManager();
            int perm = pm.checkPermission(permission, context.getPackageName());
            if (perm == 0) {
                granted = true;
            } else {
                granted = false;
            }
        } catch (Throwable e) {
            logException("CommonUtil", "checkPermissions", e);
            granted = false;
        }

        return granted;
    }

    /**
     * Returns -1 when there is no usable active network, -101 for Wi-Fi, the TelephonyManager
     * network type for mobile, and 0 for other transports or on error. classifyNetworkType relies
     * on the -1 and -101 sentinels passing through unchanged.
     */
    public static int getNetworkType2(Context context) {
        int networkType = 0;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The active network must be both available and connected; a network that is present
            // but disconnected is treated the same as no network.
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
                networkType = -1;
                return networkType;
            }

            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = -101;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                networkType = telephonyManager.getNetworkType();
            }
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        }

        return networkType;
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, or null when there is no Wi-Fi service,
     * no connection info, or an exception.
     */
    public static String getWifiBssid(Context context) {
        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager == null) {
                return null;
            } else {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                return connectionInfo != null?connectionInfo.getBSSID():null;
            }
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
            return null;
        }
    }

    /**
     * Gzips the UTF-8 bytes of the text, Base64-encodes them without line breaks and turns the
     * ASCII result into a String. Null or empty input gives "", because gzipCompress returns an
     * empty array for it.
     */
    public static String gzipBase64String(String text) throws Exception {
        byte[] encoded = gzipBase64Bytes(text);
        return bytesToUtf8String(encoded);
    }

    public static String getAppKey(Context context) {
        if (appKey.length() > 0) {
            return appKey;
        } else {
            appKey = getMetaDataString(context, "DC_APPKEY");
            return appKey;
        }
    }

    /**
     * A non-null channel from StatAgent always takes priority and is not cached here. Otherwise
     * the DC_CHANNEL manifest value is read once and reused.
     */
    public static String getChannel(Context context) {
        String channel = StatAgent.getChannel(context);
        if (channel == null) {
            if (CommonUtil.channel == null) {
                CommonUtil.channel = getMetaDataString(context, "DC_CHANNEL");
            }

            return CommonUtil.channel;
        } else {
            return channel;
        }
    }

    public static void setAppKey(String sAppKey) {
        appKey = sAppKey;
    }

    /**
     * Derives a short name from the context's toString: the text after the last dot, up to the
     * first "@" or to the end when there is none. For "com.example.MainActivity@1a2b" this yields
     * "MainActivity"; a null context gives "".
     */
    public static String getPackageSimpleName(Context context) {
        if(context == null) {
            return "";
        } else {
            String name = context.toString();
            int start = name.lastIndexOf(".") + 1;
            int end = name.contains("@")?name.indexOf("@"):name.length();
            name = name.substring(start, end);
            return name;
        }
    }

    public static String getTopActivityName(Context context) {
        if(context == null) {
            return "";
        } else {
            try{
                ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                // Without GET_TASKS the method logs the missing permission and returns "" before
                // calling getRunningTasks.
                boolean hasPermission = checkPermission2(context, "android.permission.GET_TASKS");
                if(!hasPermission) {
                    logError("CommonUtil", "android.permission.GET_TASKS");
                    return "";
                }

                // Asking for one task returns at most the foreground task. Its top activity's
                // short class name is the result, and a null at any step yields "".
                List runningTasks = activityManager.getRunningTasks(1);
                if(runningTasks != null && !runningTasks.isEmpty()) {
                    ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo)runningTasks.get(0);
                    if(taskInfo != null) {
                        ComponentName topActivity = taskInfo.topActivity;
                        if(topActivity != null) {
                            return topActivity.getShortClassName();
                        }
                    }
                }

                return "";
            } catch (Throwable e) {
                logException("CommonUtil", "getActivityNameByRunningTasks", e);
                return "";
            }
        }
    }

    public static String getOsVersion(Context context) {
        String osVersion = Build.VERSION.RELEASE;
        if(StatAgent.isRealTimeEnabled()) {
            logDebug("android_osVersion", "OsVersion" + osVersion);
        }

        return osVersion;
    }

    /**
     * Polls for the telephony device id, sleeping 2 s after each failed attempt, but only off the
     * main thread so the UI is never blocked. maxRetries is half the report policy using integer
     * division: with policy 5 it is 2, giving attempts at times 1, 2 and 3 and up to three 2 s
     * sleeps (about 6 s). On the main thread, or when maxRetries is 0 or less, there is exactly
     * one attempt, and a missing id becomes "".
     */
    public static String getImei(Context context) {
        String imei;
        int maxRetries = ReportConfig.getReportPolicy() / 2;
        boolean isUiThread = Looper.myLooper() == Looper.getMainLooper();
        logDebug("CommonUtil", "isUIThread=" + isUiThread);

        int times = 0;
        do {
            imei = getTelephonyDeviceId(context);
            times++;
            if (imei == null && maxRetries > 0 && !isUiThread) {
                try {
                    Thread.sleep(2000L);
                } catch (Throwable e) {
                    logException("CommonUtil", "getIMEI", e);
                }
            }
        } while (imei == null && times <= maxRetries && !isUiThread);

        if(imei == null) {
            imei = "";
        }

        return imei;
    }

    /**
     * Tries Settings.System first and falls back to Settings.Secure only when that value is null
     * or empty; the result can still be null.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
        if(TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }

        return androidId;
    }

    /**
     * Passes a null IMEI so that generateDeviceId fetches it through getImei, which can block for
     * several seconds off the main thread.
     */
    public static String getDeviceId2(Context context) {
        return generateDeviceId(context, (String)null);
    }


    /**
     * Reads the stored policy as a long with a default of 1 and narrows it to int.
     */
    public static int getLocalReportPolicy(Context context) {
        long policy = SpUtil.getLong3(context, "local_report_policy", 1L);
        return (int) policy;
    }

    /**
     * Needs fine location permission on Android M and above; without it the returned LocationInfo
     * keeps its default fields. Every provider is asked for its last known fix and each non-null
     * fix overwrites the previous one, so the last provider in getAllProviders order that has a
     * fix wins.
     */
    public static LocationInfo getLocation(Context context) {
        LocationInfo locationInfo = new LocationInfo();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                logDebug("QHStatAgent", "没有读取位置权限");
            } else {
                LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                List providers = locationManager.getAllProviders();
                Iterator iterator = providers.iterator();

                while(iterator.hasNext()) {
                    String provider = (String)iterator.next();
                    if (!TextUtils.isEmpty(provider)) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            locationInfo.latitude = "" + location.getLatitude();
                            locationInfo.longitude = "" + location.getLongitude();
                        } else {
                            logDebug("QHStatAgent", "location is null");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        }

        return locationInfo;
    }

    /**
     * The label is cast to String. Any failure, including a label that is not a String, is logged
     * and gives "".
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return (String)pm.getApplicationLabel(applicationInfo);
        } catch (Throwable e) {
            logException("CommonUtil", "AppName", e);
            return "";
        }
    }

    /**
     * A null or empty versionName and any lookup failure all give "".
     */
    public static String getVersionName(Context context) {
        String versionName = "";

        try {
            PackageManager pm = context.getPackageManager();
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            } else {
                return "";
            }
        } catch (Throwable e) {
            logException("CommonUtil", "VersionInfo", e);
            return versionName;
        }
    }

    /**
     * A null context or a failed lookup gives 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        if (context == null) {
            return versionCode;
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionCode = pi.versionCode;
                return versionCode;
            } catch (Throwable e) {
                logException("CommonUtil", "getVersionCode", e);
            }
            return versionCode;
        }
    }

    /**
     * Only stops the shared ReportTimer instance; it does not upload anything itself.
     */
    public static void flushReport(Context context) {
        ReportTimer reportTimer = ReportTimer.getInstance(context);
        reportTimer.stop();
    }

    /**
     * Returns available memory in bytes as reported by ActivityManager, or -1 on any failure.
     */
    public static long getAvailableMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        } catch (Throwable e) {
            return -1L;
        }
    }

    /**
     * Builds an order-independent fingerprint of the installed apps. Package names are sorted,
     * concatenated with no separator and passed to HashUtil.hash, so the same set of packages
     * gives the same input whatever order PackageManager lists them in. An OutOfMemoryError or any
     * other error gives "".
     */
    public static String getInstalledPackagesHash(Context context) {
        try {
            List packageNames = new ArrayList(256);

            PackageManager pm = context.getPackageManager();
            List installedPackages = pm.getInstalledPackages(0);

            int i;
            for(i = 0; i < installedPackages.size(); ++i) {
                String packageName = ((PackageInfo)installedPackages.get(i)).packageName;
                packageNames.add(packageName);
            }

            Collections.sort(packageNames);
            // The capacity is only an initial size hint; the builder grows as names are appended.
            StringBuilder builder = new StringBuilder(packageNames.size() + 10);

            for(i = 0; i < packageNames.size(); ++i) {
                builder.append((String)packageNames.get(i));
            }

            return HashUtil.hash(builder.toString());
        } catch (OutOfMemoryError e) {
            return "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Returns TelephonyManager's device id, or null. A SecurityException or any other error is
     * logged and yields null, which getImei treats as a reason to retry.
     */
    private static String getTelephonyDeviceId(Context context) {
        String deviceId = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            logDebug("Permission", deviceId == null?"no device id":deviceId);
        } catch (Throwable e) {
            logException("CommonUtil", "getDeviceId", e);
        }

        return deviceId;
    }

    /**
     * Requires the INTERNET permission and an active network that reports itself available. Unlike
     * getNetworkType2, it does not also require the network to be connected. Both lookups use the
     * application context.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            Context applicationContext = context.getApplicationContext();

            boolean hasPermission = checkPermission2(applicationContext, "android.permission.INTERNET");
            if(!hasPermission) {
                logError("CommonUtil", "lost----> android.permission.INTERNET");
                return false;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }

            logError("CommonUtil", "Network error");
        } catch (Throwable e) {
            logException("CommonUtil", "isNetworkAvailable", e);
        }

        return false;
    }

    /**
     * Returns "" for the five listed operator codes, compared ignoring case. Every other code,
     * including null, is returned unchanged.
     */
    public static String normalizeOperatorCode(String operatorCode) {
        if(operatorCode != null) {
            if(!operatorCode.equalsIgnoreCase("46000") && !operatorCode.equalsIgnoreCase("46002") && !operatorCode.equalsIgnoreCase("46007")) {
                if(operatorCode.equalsIgnoreCase("46001")) {
                    return "";
                }

                if(operatorCode.equalsIgnoreCase("46003")) {
                    return "";
                }
            } else {
                operatorCode = "";
            }
        }

        return operatorCode;
    }

    /**
     * Follows the same pipeline as gzipBase64String but returns the ASCII bytes. Null or empty
     * text gives an empty array, since Base64 of zero bytes is empty.
     */
    public static byte[] gzipBase64Bytes(String text) throws Exception {
        byte[] compressed = gzipCompress(text);
        return Base64.encode(compressed, Base64.NO_WRAP);
    }

    /**
     * Encodes the text as UTF-8 and falls back to the platform default charset if that throws. A
     * null text makes the fallback throw as well.
     */
    public static byte[] toUtf8Bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (Throwable e) {
            return text.getBytes();
        }
    }

    /**
     * Appends one line of the form "timestamp TAB pid-tid TAB message" to the log file, opening
     * and closing the file on every call. The path is computed once from the root directory and
     * the app key, and missing parent folders and the file itself are created. Every error is
     * swallowed so that logging never disturbs the caller.
     */
    private static void writeLogToFile(String message) {
        Context context = GlobalConfig2.getAppContextValue();

        try {
            if(logFilePath.length() == 0) {
                try {
                    FileUtil2.ensureDir(FileUtil2.joinPath(FileUtil2.getRootDir(context), ""));
                    logFilePath = FileUtil2.joinPath(FileUtil2.getRootDir(context), "" + getAppKey(context) + ".txt");
                } catch (Throwable e) {
                    logException("CommonUtil", "", e);
                }
            }

            String path = logFilePath;
            File file = new File(path);
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if(!file.exists()) {
                logDebug("CommonUtil", "开始创建文件" + path);

                try {
                    file.createNewFile();
                    logDebug("CommonUtil", "" + path + "");
                } catch (Throwable e) {
                }
            }

            // Append mode keeps earlier lines. Closing the PrintStream also closes the underlying
            // FileOutputStream.
            FileOutputStream outputStream = new FileOutputStream(path, true);
            PrintStream printStream = new PrintStream(outputStream);
            printStream.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t"
                    + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "\t" + message);
            printStream.close();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the id stored through GlobalConfig2.getM2 when present. Otherwise it hashes imei +
     * androidId + serial number with HashUtil.hash, saves the hash through setM2 and records the
     * inputs under "M2_Info", so later calls return the same id even if the inputs change. String
     * concatenation turns a null Android id or serial into the text "null" instead of failing.
     * Errors give "".
     */
    public static String generateDeviceId(Context context, String imei) {
        try {
            String savedDeviceId = GlobalConfig2.getM2(context);
            if (!TextUtils.isEmpty(savedDeviceId)) {
                return savedDeviceId;
            }

            if (imei == null) {
                imei = getImei(context);
            }

            String androidId = getAndroidId(context);
            String serialNo = getSerialNumber();
            String imei2 = HashUtil.hash(imei + androidId + serialNo);
            String info = "imei=" + imei + ", androidId=" + androidId + ", serialNo=" + serialNo + ", sImei2=" + imei2;
            logDebug("getIMEI2", info);
            GlobalConfig2.setM2(context, imei2);
            SpUtil.putValue("", context, "M2_Info", (Object) info, false);
            return imei2;
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
            return "";
        }
    }

    /**
     * Chooses a limit by network category: -101 uses getWeekLimit, 2 the G3 limit and 3 the G4
     * limit. Every other category, including 1, 0 and -1, falls back to the G2 limit.
     */
    public static long getPolicyValue(Context context, StatAgent.EventLevel eventLevel) {
        int networkCategory = getNetworkCategory(context);
        switch (networkCategory) {
            case -101:
                return GlobalConfig2.getWeekLimit(context, eventLevel);
            case 2:
                return GlobalConfig2.getG3Limit(context, eventLevel);
            case 3:
                return GlobalConfig2.getG4Limit(context, eventLevel);
            default:
                return GlobalConfig2.getG2Limit(context, eventLevel);
        }
    }

    /**
     * Returns an empty array for null or empty text. Fatal VM errors during compression are
     * rethrown as checked Exceptions that carry only the error's name; I/O exceptions propagate
     * unchanged.
     */
    public static byte[] gzipCompress(String text) throws Exception {
        byte[] result = new byte[0];

        try {
            if (text != null && text.length() != 0) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                byte[] srcData = toUtf8Bytes(text);
                gzip.write(srcData);
                // finish writes the gzip trailer, so the bytes taken from out below form a
                // complete stream.
                gzip.finish();
                gzip.close();
                result = out.toByteArray();
                out.close();
                return result;
            } else {
                return result;
            }
        } catch (OutOfMemoryError e) {
            throw new Exception("OutOfMemoryError");
        } catch (InternalError e) {
            throw new Exception("InternalError");
        } catch (StackOverflowError e) {
            throw new Exception("StackOverflowError");
        }
    }

    /**
     * Combines getNetworkType2 with classifyNetworkType. For example, Wi-Fi gives -101 and a
     * TelephonyManager type of 13 gives 3.
     */
    public static int getNetworkCategory(Context context) {
        return classifyNetworkType(getNetworkType2(context));
    }

    /**
     * Reverses gzipBase64Bytes: it Base64-decodes the input, gunzips it in 256-byte chunks and
     * decodes the result with the platform default charset. Null or empty input gives "" before
     * any decoding. So does input whose length is not a multiple of 4, such as 10 bytes with a
     * remainder of 2.
     */
    public static String gunzipBase64String(byte[] data) throws Exception {
        if(data != null && data.length != 0) {
            int remainder = data.length % 4;
            if(remainder > 0) {
                return "";
            } else {
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
                    ByteArrayInputStream byteInputStream = new ByteArrayInputStream(decoded);
                    GZIPInputStream gzipInputStream = new GZIPInputStream(byteInputStream);
                    byte[] buffer = new byte[256];

                    while(true) {
                        int read = gzipInputStream.read(buffer);
                        if(read < 0) {
                            // The collected bytes are converted to text only once end of stream is
                            // reached. The streams are closed afterwards, and a failure while
                            // closing is logged without affecting the result.
                            String result = outputStream.toString();

                            try {
                                gzipInputStream.close();
                                byteInputStream.close();
                                outputStream.close();
                            } catch (Throwable e) {
                                logException("CommonUtil", "", e);
                            }

                            return result;
                        }

                        outputStream.write(buffer, 0, read);
                    }
                } catch (OutOfMemoryError e) {
                    throw new Exception("OutOfMemoryError");
                } catch (InternalError e) {
                    throw new Exception("InternalError");
                } catch (StackOverflowError e) {
                    throw new Exception("StackOverflowError");
                } catch (Throwable e) {
                    Context appContext = GlobalConfig2.getAppContextValue();
                    long feedback = GlobalConfig2.getFeedback(appContext);
                    boolean shouldReport = isBitSet(feedback, 2);
                    if(shouldReport) {
                        Context reportContext = GlobalConfig2.getAppContextValue();
                        String stackTrace = getStackTraceString(e);
                        String rawData = new String(data);
                        StringBuilder builder = new StringBuilder();
                        String report = builder.append(stackTrace).append("\n").append(rawData).toString();
                        StatAgent.reportEventAsync(reportContext, report, "");
                    }

                    logException("CommonUtil", "", e);
                    return "";
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Reads the ro.serialno system property through reflection on the hidden SystemProperties
     * class. Any failure, such as the class or method being unavailable, gives null.
     */
    private static String getSerialNumber() {
        Object serialNumber = null;

        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", new Class[]{String.class});
            String value = (String)getMethod.invoke(systemProperties, new Object[]{"ro.serialno"});
            serialNumber = value;
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
            serialNumber = null;
        }

        return (String)serialNumber;
    }

    /**
     * Reads a manifest meta-data value; flag 128 asks PackageManager to fill
     * ApplicationInfo.metaData. Any value type is turned into a trimmed string through toString,
     * so a numeric value 12345 comes back as "12345". A null context, missing bundle, missing key,
     * null value or error all give "".
     */
    public static String getMetaDataString(Context context, String key) {
        if (context == null) {
            return "";
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 128);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData == null) {
                        return "";
                    }

                    if (!applicationInfo.metaData.containsKey(key)) {
                        return "";
                    }

                    Object value = applicationInfo.metaData.get(key);
                    if (value == null) {
                        return "";
                    }

                    String text = value.toString();
                    return text.trim();
                }
            } catch (Throwable e) {
                logException("CommonUtil", "Could not read " + key + " meta-data from AndroidManifest.xml.", e);
            }

            return "";
        }
    }

    /**
     * Concatenates the current time in milliseconds with the per-process counter, which is read
     * and then incremented. For example, time 1000 and counter 7 give "10007".
     */
    public static String generateUniqueId() {
        return String.valueOf(System.currentTimeMillis()) + String.valueOf(counter++);
    }

    /**
     * Always logs to Logcat at error level. In real-time mode the tag and message are also
     * appended to the log file.
     */
    public static void logError(String TAGO, String message) {
        try {
            String tag = TAGO;
            if(!TAGO.startsWith("QHStatAgent")) {
                tag = "" + TAGO;
            }

            String text = "" + message;
            Log.e(tag, text);
            if(StatAgent.isRealTimeEnabled()) {
                String line = tag + "\t" + text;
                writeLogToFile(line);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Reads the first two lines of /proc/cpuinfo and returns text built from the first line,
     * trimmed. The pieces of that line from index 2 onward are joined with single spaces. An empty
     * file gives "".
     */
    public static String getCpuInfo() {
        String[] cpuInfo = {"", ""};
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader, 8192);
            String name = reader.readLine();
            if (name == null) {
                return "";
            }
            String[] division = name.split("");
            for (int i = 2; i < division.length; i++) {
                cpuInfo[0] = cpuInfo[0] + division[i] + " ";
            }
            String[] frequency = reader.readLine().split("");
            cpuInfo[1] = cpuInfo[1] + frequency[2];
            reader.close();
            return cpuInfo[0].trim();
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        } finally {
            // Both readers are closed quietly here whichever path was taken; closing again after
            // the explicit close has no effect.
            closeQuietly(reader);
            closeQuietly(fileReader);
        }
        // on failure returns whatever was read before the error
        return cpuInfo[0].trim();
    }

    /**
     * In immediate mode the shared ReportTimer uploads right away; otherwise the timer is started
     * with the interval from getReportToSleepTimes. Failures are never thrown. They are sent as an
     * async event only when bit 2 of the feedback flags is set.
     */
    public static void triggerReport(Context context, boolean isImmediately) {
        try {
            long reportInterval;
            if (isImmediately) {
                logDebug("QHStatAgent", "immediately");
                ReportTimer.getInstance(context).upload();
            } else {
                reportInterval = GlobalConfig2.getReportToSleepTimes(context);
                ReportTimer.getInstance(context).start(reportInterval);
            }
        } catch (Throwable e) {
            long feedback = GlobalConfig2.getFeedback(context);
            boolean shouldReport = isBitSet(feedback, 2);
            if (shouldReport) {
                String stackTrace = getStackTraceString(e);
                StatAgent.reportEventAsync(context, stackTrace, "");
            }
        }
    }

    /**
     * Decodes the bytes as UTF-8 and falls back to the platform default charset if that throws.
     */
    public static String bytesToUtf8String(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (Throwable e) {
            return new String(data);
        }
    }

    /**
     * Returns the stack trace text from Log, or "" if producing it throws.
     */
    public static String getStackTraceString(Throwable throwable) {
        try {
            return Log.getStackTraceString(throwable);
        } catch (Throwable e) {

            logException("CommonUtil", "getErrorInfo", e);
        }

        return "";
    }

    /**
     * Writes to Logcat only in real-time mode and never to the file. The tag gets a "QHStatAgent_"
     * prefix unless it already starts with "QHStatAgent", and the message gets the thread id. For
     * example, tag "CommonUtil" on thread 12 logs under "QHStatAgent_CommonUtil" with message
     * "(12) text".
     */
    public static void logDebug(String tag, String message) {
        try {
            if (StatAgent.isRealTimeEnabled()) {
                String logTag = tag;
                if (!tag.startsWith("QHStatAgent")) {
                    logTag = "QHStatAgent" + "_" + tag;
                }

                long threadId = Thread.currentThread().getId();
                String text = "(" + threadId + ") " + message;
                Log.d(logTag, text);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Logs the message and throwable to Logcat every time. In real-time mode it also appends the
     * tag, message and full stack trace to the log file, and any exception raised while logging is
     * swallowed.
     */
    public static void logException(String tag, String message, Throwable throwable) {
        try {
            String logTag = tag;
            if (!tag.startsWith("QHStatAgent")) {
                logTag = "" + tag;
            }

            String text = "" + message;
            Log.e(logTag, text, throwable);
            if (StatAgent.isRealTimeEnabled()) {
                String line = logTag + "\t" + text + "\n" + Log.getStackTraceString(throwable);
                writeLogToFile(line);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Closes a non-null resource and ignores any failure; null is a no-op.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Skips reporting when ReportConfig.isInitialized returns true (logged as manual mode) or when
     * survival is enabled; otherwise hands off to triggerReport. Errors are handled as in
     * triggerReport: they become an async event only when bit 2 of the feedback flags is set.
     */
    public static void reportOnStart(Context context, boolean isImmediately) {
        try {
            boolean isManualMode = ReportConfig.isInitialized(context);
            if (isManualMode) {
                logDebug("isManualMode", "true");
                return;
            }

            boolean isRecorderMode = ReportConfig.isSurvivalEnabled();
            if (isRecorderMode) {
                logDebug("isRecorderMode", "true");
                return;
            }

            logDebug("isManualMode", "false");
            triggerReport(context, isImmediately);
        } catch (Throwable e) {
            long feedback = GlobalConfig2.getFeedback(context);
            boolean shouldReport = isBitSet(feedback, 2);
            if (shouldReport) {
                String stackTrace = getStackTraceString(e);
                StatAgent.reportEventAsync(context, stackTrace, "");
            }
        }
    }

    /**
     * Tests a single bit with a mask. For example, value 6 with bit 2 uses mask 4, and 6 & 4 = 4 >
     * 0, so the result is true. Bits above 63 give false.
     */
    public static boolean isBitSet(long value, int bit) {
        boolean isSet = false;
        if(bit > 63) {
            return false;
        } else {
            long mask = 1L << bit;
            if((value & mask) > 0L) {
                isSet = true;
            }

            return isSet;
        }
    }

    /**
     * Builds an HttpURLConnection with a 45 s connect timeout, a 60 s read timeout, no caching and
     * no automatic redirects, using dataSend as the HTTP method. When msg is non-null it is
     * encoded with charset, sent in fixed-length streaming mode with an explicit Content-Length,
     * and written and flushed before the method returns. The caller owns the returned connection
     * and must read the response, close the stream and disconnect.
     */
    public static HttpURLConnection openPostConnection(String url, String dataSend, String msg, String charset) throws Exception {

        URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection)requestUrl.openConnection();
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 19 the request asks the server to close the connection after the exchange.
        if(sdkInt < 19) {
            connection.setRequestProperty("Connection", "close");
        }

        connection.setConnectTimeout(45000);
        connection.setReadTimeout(60000);
        connection.setAllowUserInteraction(false);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(dataSend);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if(msg != null) {
            byte[] body = msg.getBytes(charset);
            long length = (long)body.length;
            // The long overload of setFixedLengthStreamingMode exists only from API 19, so older
            // versions use the int overload.
            if(sdkInt >= 19) {
                connection.setFixedLengthStreamingMode(length);
            } else {
                connection.setFixedLengthStreamingMode((int)length);
            }

            connection.setRequestProperty("Content-Length", String.valueOf(length));
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body);
            outputStream.flush();
        }

        return connection;
    }

    /**
     * Reads the stream to its end in 5120-byte chunks and decodes the bytes with the given
     * charset. A null stream gives null, and any read or decode error is logged and also gives
     * null. The input stream is not closed here, so it stays the caller's responsibility.
     */
    public static String readStreamToString(InputStream inputStream, String charset) {
        if(inputStream == null) {
            return null;
        } else {
            String result = null;
            if(charset == null) {
                charset = "";
            }

            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[5120];

                while(true) {
                    int read = inputStream.read(buffer);
                    if(read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }
                result = outputStream.toString(charset);
            } catch (Throwable e) {
                logException("CommonUtil", "readFromInputStream", e);
            } finally {
                if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable e) {
                        logException("CommonUtil", "readFromInputStream", e);
                    }
                }
            }

            return result;
        }
    }


    /**
     * Decides whether the caller runs in a Service. An Activity context gives false and a Service
     * context gives true. Otherwise it finds the frame after the call to TAG.methodName,
     * instantiates that frame's class through its no-arg constructor, and returns true only if the
     * instance is a Service. A class that cannot be instantiated this way ends in the catch and
     * gives false.
     */
    public static boolean isCalledFromService(Context context, StackTraceElement[] stackTraceElements, String TAG, String methodName) {

        try {
            if (context != null) {
                if (context instanceof Activity) {
                    return false;
                }

                if (context instanceof Service) {
                    return true;
                }
            }

            StackTraceElement stackTraceElement = findCallerElement(stackTraceElements, TAG, methodName, true);
            if (stackTraceElement == null) {
                return false;
            }

            String className = stackTraceElement.getClassName();
            Object object = Class.forName(className).newInstance();
            if (object instanceof Service) {
                return true;
            }
        } catch (Throwable throwable) {
            logException("CommonUtil", "isCallClassIsService", throwable);
        }
        return false;
    }

    /**
     * Scans the frames for those whose class equals TAG and whose method equals methodName. With
     * isPreviousValid false it returns the frame right after the first match. With it true it
     * returns the first non-matching frame after the run of matches: for frames [A.x, T.m, T.m,
     * B.y] it returns B.y. A null array or method name, no match, or a match in the last frame
     * gives null.
     */
    public static StackTraceElement findCallerElement(StackTraceElement[] stackTraceElements, String TAG, String methodName, boolean isPreviousValid) {
        if (stackTraceElements == null || methodName == null) {
            return null;
        }

        StackTraceElement previousStackTraceElement = null;
        boolean isCurrentValid = false;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (isCurrentValid) {
                if (!isPreviousValid) {
                    return stackTraceElement;
                } else {
                    previousStackTraceElement = stackTraceElement;
                }
            }

            if (stackTraceElement.getClassName().equals(TAG) && stackTraceElement.getMethodName().equals(methodName)) {
                isCurrentValid = true;
            } else {
                if (previousStackTraceElement != null) {
                    return previousStackTraceElement;
                }
            }
        }
        return null;
    }

    // Maps a network type to a category: -101 wifi, -1 no network, 1/2/3 mobile generations, 0 other.
    private static int classifyNetworkType(int networkType) {
        switch (networkType) {
            case 1://GPRS
            case 2://EDGE
            case 4://CDMA
            case 7://1xRTT
            case 11://IDEN
                return 1;
            case 3://UMTS
            case 5://EVDO_0
            case 6://EVDO_A
            case 8://HSDPA
            case 9://HSUPA
            case 10://HSPA
            case 12://EVDO_B
            case 14://eHRPD
            case 15://HSPA+
                return 2;
            case 13:
                return 3;
            case -101:
                return -101; //wifi
            case -1:
                return -1; // 无网络
            default:
                // This also covers the 0 that getNetworkType2 returns for non-Wi-Fi, non-mobile
                // transports and on error.
                return 0;
        }
    }

}
