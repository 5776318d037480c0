package com.aldano.h5sdk.utils;

import android.content.Context;

/** The game centre SDK's own preferences (the user info that the app hands over, kept across starts). */
public class AldaNoSharedPUtils {
    private static final String FILE = "aldano_h5sdk";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
