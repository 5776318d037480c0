/*
 * Stores one Context in a static field; getAppContext returns null until setAppContext is called.
 */
package com.rallavel.lib.tabindiactorlib;

import android.content.Context;

public class TabIndiactorAppEnv {
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context appContext) {
		TabIndiactorAppEnv.appContext = appContext;
	}
}
