package com.bralefen.main;

/**
 * Additions of a build flavour to the main screen, installed before the screen is created (see
 * SettingActivityLiteHook for the settings screen). This build adds none.
 */
public class MainActivityHooks {
    public static void install(MainActivity activity) {
    }
}
