package com.bralefen.cover;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;

import androidx.multidex.MultiDex;

/**
 * Below Android 5.0 the first MultiDex.install of a version is slow: it runs here, in the separate
 * ":loaddex" process, while the main process waits in waitForDexInstall(). The installed version is
 * kept in a multi-process preference.
 */
public class LoadDexActivity extends Activity {

    private static final String PROCESS_SUFFIX = ":loaddex";
    private static final String PREF_NAME = "load_dex";
    private static final String KEY_INSTALLED_VERSION = "installed_version";
    private static final long WAIT_TIMEOUT_MS = 20 * 1000L;
    private static final long WAIT_STEP_MS = 200L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultiDex.install(getApplication());
                markInstalled(LoadDexActivity.this);
                finish();
            }
        }, "LoadDex").start();
    }

    @Override
    public void onBackPressed() {
        // The main process waits for this screen; it cannot be left before the install is done.
    }

    public static boolean isLoadDexProcess(Context context) {
        String name = processName(context);
        return name != null && name.endsWith(PROCESS_SUFFIX);
    }

    /** True while the dex files of the installed version have not been set up yet. */
    public static boolean needWaitDex(Context context) {
        return prefs(context).getInt(KEY_INSTALLED_VERSION, -1) != versionCode(context);
    }

    /** Starts the install in the ":loaddex" process and blocks until it is done or times out. */
    public static void waitForDexInstall(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), LoadDexActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        long deadline = SystemClock.uptimeMillis() + WAIT_TIMEOUT_MS;
        while (needWaitDex(context) && SystemClock.uptimeMillis() < deadline) {
            SystemClock.sleep(WAIT_STEP_MS);
        }
    }

    private static void markInstalled(Context context) {
        prefs(context).edit().putInt(KEY_INSTALLED_VERSION, versionCode(context)).commit();
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    private static int versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String processName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
