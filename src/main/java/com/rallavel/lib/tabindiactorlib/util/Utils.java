package com.rallavel.lib.tabindiactorlib.util;

import android.content.Context;

import com.rallavel.lib.tabindiactorlib.TabIndiactorAppEnv;

/** Text lookups for the category tabs, through the context the app hands to TabIndiactorAppEnv. */
public class Utils {
    /** The string resource's text; empty before the app has set its context. */
    public static String getString(int resId) {
        Context context = TabIndiactorAppEnv.getAppContext();
        return context == null ? "" : context.getString(resId);
    }
}
