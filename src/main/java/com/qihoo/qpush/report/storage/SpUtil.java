/*
 * Wraps SharedPreferences for the report module: by default each file name gets the app key from
 * CommonUtil appended, so each app key has its own preferences file. upgradeAll copies entries
 * from three unsuffixed files into the suffixed default file, and a per-source tag stored in that
 * destination marks each copy as done. Writes go through commitValue and reads through the getXxx2
 * methods, which catch errors, report them through StatAgent when feedback bit 3 is set, and fall
 * back to the given default. The upload-immediately flag is a string in the default file that
 * counts as set whenever it is non-empty.
 */
package com.qihoo.qpush.report.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.qpush.report.StatAgent;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences封装，提供使用一个进程内的多个文件存取SharedPreferences，
 * 并提供把旧文件中的数据迁移到默认文件的功能
 */
public class SpUtil {

    /*
     * 默认SharedPreferences文件名称，业务没有指定文件名称时使用的默认值
     */
    private static final String SP_USER_DATA = "QH_SDK_UserData";
    private static final String SP_REPORT_POLICY = "QH_SDK_ReportPolicy";
    private static final String SP_TIMES = "QH_SDK_TIMES";

    //需要立即发送数据报文的标志
    private static final String KEY_SP_NEED_UPLOAD_IMMEDIATELY = "KEY_SP_NEED_UPLOAD_IMMEDIATELY";

    //标记某个文件已迁移过的key前缀
    private static final String KEY_SP_UPDATE_TAG = "KEY_SP_UPDATE_TAG";

    /**
     * One try wraps the whole loop, so an exception from one file silently skips the files after
     * it.
     */
    public static void upgradeAll(Context context) {
        try {
            String[] sps = new String[]{SP_USER_DATA, SP_REPORT_POLICY, SP_TIMES};
            for (String sp : sps) {
                upgradePrefs(context, sp);
            }
        } catch (Throwable t) {
        }
    }

    //获取SP_USER_DATA的Default实例
    protected static SharedPreferences getDefaultPrefs(Context context) {
        return getPrefs(context, null, true);
    }

    /**
     * Removes the key from the default suffixed file; returns false when the key was absent.
     */
    public static boolean removeKey(Context context, String name) {
        return removeValue(context, null, name, true);
    }

    /**
     * The synchronized flag methods share the class lock, so setting, clearing and checking do not
     * interleave. An empty or null v reads back as not set.
     */
    public static synchronized void setUploadTag(Context context, String v) {
        putValue(context, KEY_SP_NEED_UPLOAD_IMMEDIATELY, v);
    }

    /**
     * Appends the app key to the name, or to the default name when name is null: "QH_SDK_TIMES"
     * with app key "abc" becomes "QH_SDK_TIMESabc".
     */
    protected static String getPrefsName(Context context, String name) {
        if (null == name) {
            name = SP_USER_DATA;
        }
        return name + CommonUtil.getAppKey(context);
    }

    public static synchronized void clearUploadTag(Context context) {
        removeKey(context, KEY_SP_NEED_UPLOAD_IMMEDIATELY);
    }

    public static synchronized boolean isUploadImmediately(Context context) {
        String v = getString3(context, KEY_SP_NEED_UPLOAD_IMMEDIATELY, "");
        return !TextUtils.isEmpty(v);
    }


    // ---------------------------Sp数据升级--------------------------------//

    protected static void upgradePrefs(Context context, String preferencesName) {
        // The done-tag lives in the destination file and is keyed by the source name, so a source
        // whose tag is present is not copied again.
        String keyUpdated = KEY_SP_UPDATE_TAG + preferencesName;
        String updated = getString3(context, keyUpdated, null);
        // The source is opened without the app-key suffix and the destination with it, so data
        // moves from the plain-named file into the suffixed default one.
        SharedPreferences spSource = getPrefs(context, preferencesName, false);
        SharedPreferences spDest = getDefaultPrefs(context);
        SharedPreferences.Editor edit = spDest.edit();

        if (null == updated) {
            Map<?, ?> all = spSource.getAll();
            for (Map.Entry<?, ?> entry : all.entrySet()) {
                Object value = entry.getValue();
                String key = (String) entry.getKey();
                if (value instanceof String) {
                    edit.putString(key, (String) value);
                } else if (value instanceof Set<?>) {
                    // Set类型的数据不迁移
                } else if (value instanceof Integer) {
                    edit.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    edit.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    edit.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    edit.putBoolean(key, (Boolean) value);
                }
                // The tag is written only inside the loop, so an empty source leaves no tag and is
                // examined again on the next upgrade. Source values overwrite any existing
                // destination keys with the same name.
                edit.putString(keyUpdated, "Y");
            }
            if (!edit.commit()) {
                if (CommonUtil.isBitSet(GlobalConfig2.getFeedback(context),
                        3)) {
                    StatAgent.reportEventAsync(context, "升级SharedPreferences失败", "dcsdk");
                }
                CommonUtil.logError("SPUtils", "升级SharedPreferences失败");
            }
        }
    }

    // ---------------------------基础API封装--------------------------------//

    @SuppressLint("InlinedApi")
    protected static SharedPreferences getPrefs(Context context, String name,
                                                boolean needAppending) {
        // A null name means the default file; when needAppending is true the app key is appended
        // to whichever name is used.
        name = (name != null) ? name : SP_USER_DATA;
        name = needAppending ? getPrefsName(context, name) : name;
        SharedPreferences pf = null;
        // From API 11, MODE_MULTI_PROCESS is used so that writes from other processes are picked
        // up when the file is fetched again; older versions use MODE_PRIVATE. Both branches open
        // the file through the app context from GlobalConfig2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Context appContext = GlobalConfig2.getAppContext(context);
            pf = appContext.getSharedPreferences(name,
                    Context.MODE_MULTI_PROCESS);
        } else {
            Context appContext = GlobalConfig2.getAppContext(context);
            pf = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return pf;
    }

    /**
     * Writes to the default suffixed file; the commit result is dropped and not returned to the
     * caller.
     */
    public static void putValue(Context context, String key, Object value) {
        String string = null;
        putValue(string, context, key, value);
    }

    public static void putValue(String prefsName, Context context, String key,
                                Object value) {
        boolean needAppending = true;
        putValue(prefsName, context, key, value, needAppending);
    }

    public static void putValue(String prefsName, Context context, String key,
                                Object value, boolean needAppending) {
        commitValue(context, prefsName, key, value, needAppending);
    }

    /**
     * Dispatches on the runtime type of value. A null value goes through putString(key, null),
     * which removes the key; any type not listed is stored as its toString(). Returns the commit
     * result, or false after an exception.
     */
    private static boolean commitValue(Context context, String name,
                                       String key, Object value, boolean needAppending) {
        boolean result = false;
        try {
            SharedPreferences sp = getPrefs(context, name, needAppending);
            SharedPreferences.Editor edit = sp.edit();
            if (null == value) {
                edit.putString(key, null);
            } else if (value instanceof String) {
                edit.putString(key, (String) value);
            } else if (value instanceof Integer) {
                edit.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                edit.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                edit.putLong(key, (Long) value);
            } else {
                edit.putString(key, value.toString());
            }
            result = edit.commit();
        } catch (Throwable t) {
            if (CommonUtil.isBitSet(GlobalConfig2.getFeedback(context),
                    3)) {
                StatAgent.reportEventAsync(
                        context,
                        CommonUtil.getStackTraceString(t),
                        "dcsdk");
            }
            CommonUtil.logException("SPUtils", "", t);
        }
        return result;
    }

    /**
     * Reads from the default suffixed file. getString2 returns defValue when the key is missing or
     * reading throws, for example when the key holds a non-string value.
     */
    public static String getString3(Context context, String key, String defValue) {
        String prefsName = null;
        return getString2(prefsName, context, key, defValue, true);
    }

    public static String getString2(String prefsName, Context context,
                                    String key, String defValue, boolean needAppending) {
        String result = defValue;
        try {
            SharedPreferences sp = getPrefs(context, prefsName, needAppending);
            result = sp.getString(key, defValue);
        } catch (Throwable t) {
            if (CommonUtil.isBitSet(GlobalConfig2.getFeedback(context),
                    3)) {
                StatAgent.reportEventAsync(
                        context,
                        CommonUtil.getStackTraceString(t),
                        "dcsdk");
            }
        }
        return result;
    }

    public static Long getLong3(Context context, String key, Long defValue) {
        String prefsName = null;
        return getLong2(prefsName, context, key, defValue, true);
    }

    /**
     * A null defValue is unboxed for sp.getLong and throws before any read; the exception is
     * caught, so the method returns null. getBoolean2 behaves the same way.
     */
    public static Long getLong2(String prefsName, Context context, String key,
                                Long defValue, boolean needAppending) {
        Long result = defValue;
        try {
            SharedPreferences sp = getPrefs(context, prefsName, needAppending);
            result = sp.getLong(key, defValue);
        } catch (Throwable t) {
            if (CommonUtil.isBitSet(GlobalConfig2.getFeedback(context),
                    3)) {
                StatAgent.reportEventAsync(
                        context,
                        CommonUtil.getStackTraceString(t),
                        "dcsdk");
            }
        }
        return result;
    }

    public static Boolean getBoolean3(Context context, String key,
                                      Boolean defValue) {
        String prefsName = null;
        return getBoolean2(prefsName, context, key, defValue, true);
    }

    public static Boolean getBoolean2(String prefsName, Context context,
                                      String key, Boolean defValue, boolean needAppending) {
        Boolean result = defValue;
        try {
            SharedPreferences sp = getPrefs(context, prefsName, needAppending);
            result = sp.getBoolean(key, defValue);
        } catch (Throwable t) {
            if (CommonUtil.isBitSet(GlobalConfig2.getFeedback(context),
                    3)) {
                StatAgent.reportEventAsync(
                        context,
                        CommonUtil.getStackTraceString(t),
                        "dcsdk");
            }
        }
        return result;
    }

    /**
     * @param key             the name of the preference to remove
     * @param needAppendKeyId 是否需要增加应用appKey后缀标识，true需要; false 不需要
     * @return 移除数据的结果
     */
    public static boolean removeValue(Context context, String preferencesName,
                                      String key, boolean needAppendKeyId) {

        // Unlike the getters, this method has no catch, so a failure to open the file propagates
        // to the caller; an absent key returns false without a commit.
        boolean result = false;
        SharedPreferences preferences = getPrefs(context, preferencesName,
                needAppendKeyId);
        if (preferences.contains(key)) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.remove(key);
            result = edit.commit();
        }
        return result;
    }
}
