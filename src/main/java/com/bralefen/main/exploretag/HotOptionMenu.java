package com.bralefen.main.exploretag;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The option chosen in the hot tab's menu, kept in preferences like MapOptionMenu keeps the city
 * tab's area; the explore container reads it again when it comes back.
 */
public class HotOptionMenu {
    private static final String KEY = "hot_option_menu";

    private static String currentOption = "";

    /** Reads the stored choice again. */
    public static void refresh() {
        currentOption = PreferenceManagerLite.getString(KEY, "");
    }
}
