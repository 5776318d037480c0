package com.bralefen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.bralefen.env.AppEnvLite;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Facts about the phone the app runs on. */
public class DeviceUtils {

    public static final String SYSTEM_NAME = "Android";
    public static final String SYSTEM_VERSION = Build.VERSION.RELEASE;
    public static final String model = Build.MODEL;

    /** ABIs MMKV ships native code for. */
    private static final List<String> MMKV_ABIS = Arrays.asList("arm64-v8a", "armeabi-v7a", "x86", "x86_64");
    /** Makers whose devices get the messenger-wide IM switch key. */
    private static final List<String> IM_MESSENGER_MAKERS = Arrays.asList("huawei", "honor");

    private static Boolean sHasNavigationBar;

    private static String maker() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    /** Android 12 on stretches scroll views at their ends, which the "me" page turns off. */
    public static boolean isSpecialDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isImMessengerDevice() {
        return IM_MESSENGER_MAKERS.contains(maker());
    }

    /** Since KitKat the status bar can be translucent over the app's content. */
    public static boolean isImmersiveStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isMmkvSupported() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (MMKV_ABIS.contains(abi)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportTouchFocus() {
        Context context = AppEnvLite.getContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    /** Reads once whether the system shows an on-screen navigation bar. */
    public static void initNavigationBarState() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            sHasNavigationBar = res.getBoolean(id);
        } else {
            sHasNavigationBar = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        }
    }

    public static boolean hasNavigationBar() {
        if (sHasNavigationBar == null) {
            initNavigationBarState();
        }
        return sHasNavigationBar;
    }
}
