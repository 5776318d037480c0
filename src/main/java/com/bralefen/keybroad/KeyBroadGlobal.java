package com.bralefen.keybroad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads and keeps the keyboard heights of KeyBroadLayoutGlobal: the system keyboard's last height
 * is saved so a panel opens at the right height before the keyboard has shown in this run.
 */
public class KeyBroadGlobal {

    private static final String PREFS = "keybroad";
    private static final String KEY_HEIGHT = "system_keybroad_height";
    /** A height change below this many dp is the window moving, not a keyboard. */
    private static final int MIN_KEYBROAD_DP = 80;
    /** Used until the system keyboard has been seen once. */
    private static final int DEFAULT_KEYBROAD_DP = 265;

    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (prefs != null || context == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        KeyBroadLayoutGlobal.minKeyBroadHeight = (int) (MIN_KEYBROAD_DP * density);
        KeyBroadLayoutGlobal.systemKeyBroadHeight = prefs.getInt(KEY_HEIGHT, (int) (DEFAULT_KEYBROAD_DP * density));
    }

    /** Remembers the height the system keyboard took; heights below the minimum are ignored. */
    public static void saveSystemKeyBroadHeight(int height) {
        if (height < KeyBroadLayoutGlobal.minKeyBroadHeight || height == KeyBroadLayoutGlobal.systemKeyBroadHeight) {
            return;
        }
        KeyBroadLayoutGlobal.systemKeyBroadHeight = height;
        if (prefs != null) {
            prefs.edit().putInt(KEY_HEIGHT, height).apply();
        }
    }
}
