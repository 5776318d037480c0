/*
 * Detects a Flyme build by reading the ro.build.display.id system property through reflection on
 * android.os.SystemProperties and searching it for "flyme". Any reflection failure returns null,
 * which isFlyme treats like an empty value and answers false.
 */
package com.bralefen.detail.floatwindow;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MEIZU {
    private static String getSystemProperty(String prop, String defaultValue) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", new Class<?>[] {
                    String.class,
                    String.class });
            // get is a static method, so the class object passed as the receiver is ignored by
            // invoke.
            return (String) getMethod.invoke(systemPropertiesClass, new Object[] {
                    prop,
                    defaultValue });
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            return null;
        }
    }

    public static boolean isFlyme() {
        String mFlymeOSFlag = getSystemProperty("ro.build.display.id", "");
        if (TextUtils.isEmpty(mFlymeOSFlag)) {
            return false;
        }
        // The second check lowercases the id, so it also matches mixed-case values such as
        // "Flyme".
        return mFlymeOSFlag.contains("flyme") || mFlymeOSFlag.toLowerCase().contains("flyme");
    }
}
