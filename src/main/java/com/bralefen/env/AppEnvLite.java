package com.bralefen.env;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;

import java.io.File;
import java.util.UUID;

/**
 * Process-wide application environment: the Application context, the app's identity (package,
 * version, name, channel) and the live/watch state flags that the screens set and read.
 * BaseApplication fills it in attachBaseContext through init().
 */
public class AppEnvLite {

    private static final String PREF_NAME = "app_env";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static final String KEY_AD_CHANNEL = "ad_channel";

    private static Context sContext;
    private static String sPackageName = "";
    private static String sVersionName = "";
    private static int sVersionCode;
    private static String sAppName = "";

    /** Distribution channel; AdActive may replace it with the channel the ad activation names. */
    public static String channel = "";
    /** Folder name of the app's own directories (external files and sdcard). */
    public static String dirName = "";
    public static String processName = "";
    public static String currentActivityName = "";

    private static volatile boolean sBackground;
    private static volatile boolean sLiving;
    private static volatile boolean sInLiveRoom;
    private static volatile boolean sInHardLive;
    private static volatile boolean sLinking;
    private static volatile boolean sInCall;
    private static volatile boolean sLiveDisabled;
    private static volatile boolean sRestrictedMode;
    private static String sEnterSource = "";
    private static String sSensorData = "";
    private static String sUniqueId;

    public static void init(Context context, String packageName, String versionName, int versionCode,
                            String appName, String appChannel) {
        sContext = context;
        sPackageName = packageName;
        sVersionName = versionName;
        sVersionCode = versionCode;
        sAppName = appName;
        channel = appChannel;
        dirName = appName;
    }

    /** The Application context (set by BaseApplication before anything else runs). */
    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Application getApplication() {
        return sContext instanceof Application ? (Application) sContext
                : sContext == null ? null : (Application) sContext.getApplicationContext();
    }

    public static String getPackageName() {
        if (TextUtils.isEmpty(sPackageName) && sContext != null) {
            return sContext.getPackageName();
        }
        return sPackageName;
    }

    public static String getAppPackageName() {
        return getPackageName();
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    public static String getAppName() {
        return sAppName;
    }

    public static String getChannel() {
        return channel;
    }

    /** Applies the channel that an earlier ad activation named (kept by setAdChannel), if there is one. */
    public static void restoreAdChannel() {
        if (sContext == null) {
            return;
        }
        String adChannel = sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_AD_CHANNEL, "");
        if (!TextUtils.isEmpty(adChannel)) {
            channel = adChannel;
        }
    }

    /** The ad activation named adChannel: it becomes the channel, now and on later starts (restoreAdChannel). */
    public static void setAdChannel(String adChannel) {
        if (TextUtils.isEmpty(adChannel)) {
            return;
        }
        channel = adChannel;
        if (sContext != null) {
            sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_AD_CHANNEL, adChannel).apply();
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAppDataDir() {
        return sContext == null ? "" : sContext.getFilesDir().getAbsolutePath() + File.separator;
    }

    /** Face-tracking bundle of the FU detector, kept in the app's data directory. */
    public static String getFUDetectionParam() {
        return getAppDataDir() + "fu" + File.separator + "ai_face_processor.bundle";
    }

    /** Licence/model path of the RI face detector, kept in the app's data directory. */
    public static String getRIDetectionParam() {
        return getAppDataDir() + "ri" + File.separator + "face_model";
    }

    /** A random id made once per install and kept in the preferences. */
    public static synchronized String getUniqueId() {
        if (sUniqueId == null) {
            if (sContext == null) {
                return "";
            }
            SharedPreferences sp = sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            sUniqueId = sp.getString(KEY_UNIQUE_ID, null);
            if (TextUtils.isEmpty(sUniqueId)) {
                sUniqueId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_UNIQUE_ID, sUniqueId).apply();
            }
        }
        return sUniqueId;
    }

    /** The signed-in user's id ("" when signed out). */
    public static String getUserId() {
        String uid = sContext == null ? null : UserUtilsLite.getUid();
        return uid == null ? "" : uid;
    }

    public static String getEnterSource() {
        return sEnterSource;
    }

    public static void setSensorData(String data) {
        sSensorData = data;
    }

    /**
     * Compares dotted version strings part by part as numbers: 1 when v1 is newer, -1 when older,
     * 0 when equal. A missing or non-numeric part counts as 0.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            long x = i < a.length ? parsePart(a[i]) : 0;
            long y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parsePart(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isBackground() {
        return sBackground;
    }

    public static void setBackground(boolean background) {
        sBackground = background;
    }

    /** True while this user is broadcasting. */
    public static boolean isLiving() {
        return sLiving;
    }

    public static void setLiving(boolean living) {
        sLiving = living;
    }

    public static boolean isInLiveRoom() {
        return sInLiveRoom;
    }

    public static void setInLiveRoom(boolean inLiveRoom) {
        sInLiveRoom = inLiveRoom;
    }

    public static void setInHardLive(boolean inHardLive) {
        sInHardLive = inHardLive;
    }

    /** Broadcasting in any form (hard-encoded live or the plain live flag). */
    public static boolean isInLive() {
        return sInHardLive || sLiving;
    }

    /** Watching someone else's room. */
    public static boolean isInWatch() {
        return sInLiveRoom;
    }

    public static boolean isLinking() {
        return sLinking;
    }

    public static boolean isInCall() {
        return sInCall;
    }

    public static boolean isLiveDisabled() {
        return sLiveDisabled;
    }

    public static boolean isInRestrictedMode() {
        return sRestrictedMode;
    }

    /** The main app process (named as the package). */
    public static boolean isPrimaryEnv() {
        return TextUtils.isEmpty(processName) || TextUtils.equals(processName, getPackageName());
    }

    /** A secondary process of the app (package name plus ":suffix"). */
    public static boolean isSecondaryEnv() {
        return !TextUtils.isEmpty(processName) && processName.startsWith(getPackageName() + ":");
    }
}
