/*
 * Sets up and drives the native long-connection library. Loading the class loads the qchat
 * library; doInit wires a MarsAppCallback into AppLogic, stores the host callback, initializes
 * PlatformComm on the main looper and calls native init. doLogin fills the account data AppLogic
 * reads and then calls native login, while the other operations go straight to native methods.
 * doInit does its work only the first time, so later calls, even with a different callback, change
 * nothing.
 */
package com.qihoo.qchat.net.longlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.app.AppLogic;
import com.tencent.mars.comm.PlatformComm;

import java.io.File;

public class LongLinkManager {
    public static final String TAG = "qchat.long";

    private static MarsAppCallback marsAppCallback;
    private static LonglinkCallback callback;

    static {
        // Load errors are logged and swallowed; the native methods below then throw
        // UnsatisfiedLinkError when called.
        loadDefaultQchatLibrary();
    }

    public static void doInit(Context ctx, String persistPath, LonglinkCallback cb) {
        // marsAppCallback doubles as the already-initialized flag.
        if (marsAppCallback == null) {
            marsAppCallback = new MarsAppCallback();
            String cfgPath = ensureQchatConfigPath(ctx, persistPath);
            marsAppCallback.marsConfigPath = cfgPath;
            AppLogic.setCallBack(marsAppCallback);

            Log.i(TAG, "logpath " + marsAppCallback.marsConfigPath);

            // Stored before native init runs, so C2Java has a callback to forward to by then.
            LongLinkManager.callback = cb;

            PlatformComm.init(ctx.getApplicationContext(), new Handler(Looper.getMainLooper()));
            init();
        }
    }

    public static void doLogout() {
        logout();
    }

    public static void doLogin(final UserInfo ui) {

        // Before doInit there is no MarsAppCallback, so only native login receives the user.
        if (marsAppCallback != null) {
            // uin is always 1; users differ only by userName.
            marsAppCallback.marsAccount.uin = 1L;
            marsAppCallback.marsAccount.userName = ui.user_id;
        }

        login(ui);
    }

    /**
     * Prefers the files dir plus "/qchat/", else the external cache dir plus "/qchat/"; the second
     * path is returned whether or not it could be created.
     */
    private static String ensureQchatConfigPath(Context ctx) {
        File files = ctx.getFilesDir();
        String path = files.getAbsolutePath() + "/qchat/";
        if (!ensureDir(path)) {
            path = ctx.getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/qchat/";
            ensureDir(path);
        }

        return path;
    }

    /**
     * Example: persistPath "/data/x" gives "/data/x/qchat/" when that directory exists or can be
     * made; an empty or null path, or one that can't be created, falls back to the app's own
     * directories.
     */
    private static String ensureQchatConfigPath(Context ctx, String persistPath) {
        if (TextUtils.isEmpty(persistPath)) {
            return ensureQchatConfigPath(ctx);
        } else {
            String cfgPath = persistPath + "/qchat/";
            if (!ensureDir(cfgPath)) {
                return ensureQchatConfigPath(ctx);
            } else {
                return cfgPath;
            }
        }
    }

    /**
     * True when the path already exists in any form; otherwise reports whether mkdirs managed to
     * create it.
     */
    private static boolean ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
            return dir.exists();
        } else {
            return true;
        }
    }

    private static void loadDefaultQchatLibrary() {
        try {
            System.loadLibrary("qchat");
        } catch (Throwable e) {
            Log.e(LongLinkManager.TAG, "", e);
        }
    }

    public static native void config(String[] cfgs, String[] juds, int[] params);

    public static native void enableConsoleLog(boolean enable);

    public static native void getMsg(byte[] data);

    public static native String getLogFilename();

    public static native void log(String tag, String str);


    public static native void onActive(boolean isActive);

    public static native void onForeground(boolean active);

    private static native void init();

    private static native void login(UserInfo u);

    private static native void logout();

    /**
     * Null until doInit has run; C2Java reads it on each event.
     */
    protected static LonglinkCallback getCallback() {
        return callback;
    }
}
