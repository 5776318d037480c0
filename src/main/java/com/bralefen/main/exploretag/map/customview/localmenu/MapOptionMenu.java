package com.bralefen.main.exploretag.map.customview.localmenu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the area chosen for the home city tab (see ExploreTagManager.applyCityOption). The choice
 * is stored in preferences; without one the default option (the whole city) applies.
 */
public class MapOptionMenu {
    private static final String PREF_NAME = "map_option_menu";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_REQUEST_NAME = "request_name";

    private static SharedPreferences preferences;
    private static MyMapOption currentOption = new MyMapOption(null, null);

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        refresh();
    }

    /** Reads the stored choice again. */
    public static void refresh() {
        if (preferences == null) {
            return;
        }
        currentOption = new MyMapOption(preferences.getString(KEY_DISPLAY_NAME, null),
                preferences.getString(KEY_REQUEST_NAME, null));
    }

    public static MyMapOption getCurrentOption() {
        return currentOption;
    }
}
