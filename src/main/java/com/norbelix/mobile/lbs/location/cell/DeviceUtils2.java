/*
 * Collects device identifiers for location requests and caches them in static fields.
 * getDeviceHash concatenates the IMEI, the Android ID and the system serial and MD5-hashes the
 * result. getVerifyId stores that hash in the default shared preferences, so later calls and later
 * process starts reuse it. getOaid binds to a service in the app's own package and waits up to
 * three seconds for its answer. Setting restricted makes the IMEI, Android ID and serial readers
 * return empty strings.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceUtils2 {

    public static boolean restricted;
    private static String imei = "";
    private static String verifyId = "";
    private static String oaid = "";
    private static String serialNo = "";
    /**
     * Cleared when the bound service reports no support; after that, getOaid returns "" without
     * binding again.
     */
    private static boolean oaidSupported = true;


    public static String getSerialNo() {
        return serialNo;
    }


    /**
     * 获取ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }

        if (restricted) return "";

        try {
            // Any throwable while reading the setting yields "" instead of propagating.
            return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String toMd5(String m) {
        try {
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // Uses the platform default charset; a null input throws inside the try, so the method
            // returns null.
            md.update(m.getBytes());
            byte[] b = md.digest();
            StringBuilder buf = new StringBuilder();
            for (int offset = 0, len = b.length; offset < len; offset++) {
                int i = b[offset];
                // Adding 256 maps a negative byte into 0..255, and the zero pad keeps two hex
                // digits per byte; e.g. -1 becomes "ff" and 10 becomes "0a", giving 32 characters
                // in all.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String readSystemSerial() {
        String s = null;
        try {
            if (restricted) return "";

            // Calls the hidden SystemProperties.get through reflection with "" as the default; any
            // failure is logged and ends as "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            if (get != null) {
                s = (String) get.invoke(c, "ro.serialno", "");
            }
        } catch (Exception e) {
            Log.e("DeviceUtils", "", e);
        }
        if (s == null) {
            s = "";
        }
        return s;
    }

    public static String getHashedImei(Context context) {
        if (context == null) {
            return "";
        }
        // If getImei yields null, toMd5 also returns null.
        return toMd5(getImei(context));
    }

    public static String getDeviceHash(Context context) {
        if (context == null) {
            return "";
        }
        String m = getImei(context);
        String an = getAndroidId(context);
        String sn = readSystemSerial();
        // Order matters for the hash, and Java concatenation turns a null part into the text
        // "null".
        m = m + an + sn;
        return toMd5(m);
    }

    public static String getImei(Context context) {
        // The cache is checked before the null-context and restricted checks, so a cached IMEI is
        // still returned after restricted is set.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        if (context == null) {
            return "";
        }

        if (restricted) return "";

        Log.d("DeviceUtils1", "!!!!! read imei !!!!!");

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return "";

        try {
            // The field is assigned only when the call returns; an exception, such as a missing
            // permission, leaves the cache untouched and returns "".
            imei = tm.getDeviceId();
            return imei;
        } catch (Exception e) {
            Log.e("DeviceUtils1", "", e);
        }
        return "";
    }

    public static String getOaid(final Context context) {
        if (oaid != null && oaid.length() > 0) {
            return oaid;
        } else {
            if (context == null) {
                return "";
            } else if (!oaidSupported) {
                return "";
            } else {
                final String packageName = context.getPackageName();

                // The one-element array lets the callback hand its result out of the anonymous
                // class; the latch is released in finally, so the waiting thread wakes on success
                // and on failure alike.
                final String[] oaidArray = {""};
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                ServiceConnection conn = new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        IQosService qos = IQosService.Stub.asInterface(service);

                        try {
                            if (qos == null) {
                                Log.e("DeviceUtils1", "oaid get error " + packageName + "-->service is null");
                            } else if (!qos.isSupported()) {
                                oaidSupported = false;
                                Log.e("DeviceUtils1", "oaid get error " + packageName + "-->service not surpport");
                            } else {
                                oaidSupported = true;
                                if (qos.isReady()) {
                                    oaidArray[0] = qos.getOaid();
                                    Log.i("DeviceUtils1", "oaid ********** " + oaidArray[0] + " **********");
                                } else {
                                    Log.e("DeviceUtils1", "oaid get error " + packageName + "-->service not ready");
                                }
                            }
                        } catch (Throwable t) {
                            Log.e("DeviceUtils1", "oaid get error " + packageName, t);
                        } finally {
                            countDownLatch.countDown();
                        }

                    }

                    public void onServiceDisconnected(ComponentName name) {
                    }
                };

                try {
                    Intent i = new Intent("com.qihoo360.qos.QosService");
                    i.setPackage(packageName);
                    Log.i("DeviceUtils1", "oaid bindService ** start ** " + packageName);
                    if (context.bindService(i, conn, Context.BIND_AUTO_CREATE)) {
                        // On timeout the await just returns and the array still holds "".
                        countDownLatch.await(3000L, TimeUnit.MILLISECONDS);
                    } else {
                        Log.i("DeviceUtils1", "oaid bindService ** error ** " + packageName);
                        return "";
                    }
                } catch (InterruptedException e) {
                    Log.e("DeviceUtils1", "oaid await error " + packageName, e);
                } finally {
                    // This also runs after the failed-bind return inside the try and after an
                    // interruption.
                    context.unbindService(conn);
                }

                // An empty result is stored, but the length check above does not treat it as
                // cached, so the next call binds again.
                oaid = oaidArray[0];
                return oaidArray[0];
            }
        }
    }

    @SuppressLint("NewApi")
    public static String getVerifyId(Context context) {
        // Looks in the in-memory cache first, then the "verify_Id" preference, and only then
        // computes and persists a new hash.
        if (!TextUtils.isEmpty(verifyId)) {
            return verifyId;
        }
        if (context == null) {
            return "";
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String s = pref.getString("verify_Id", "");
        if (!TextUtils.isEmpty(s)) {
            verifyId = s;
            return s;
        }
        verifyId = getDeviceHash(context);
        // apply writes asynchronously and exists only from Gingerbread on; older versions fall
        // back to the synchronous commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            pref.edit().putString("verify_Id", verifyId).apply();
        } else {
            pref.edit().putString("verify_Id", verifyId).commit();
        }
        return verifyId;
    }

}
