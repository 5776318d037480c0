/*
 * Decides whether a launch counts as a first launch by comparing a given value with the int stored
 * under "first_launch", which reads as 0 when unset. For example, isFirstLaunchFor(8) stays true
 * until saveFirstLaunch(8) is called.
 */
package com.bralefen.constant;

import com.bralefen.manager.PreferenceManagerLite;

public class PreferenceConstant {

	private static final String PREF_NAME_FIRST_LAUNCH = "first_launch";
	
	public static boolean isFirstLaunchFor(int launchValue) {
		int flag = PreferenceManagerLite.getInt(PREF_NAME_FIRST_LAUNCH, 0);
		return flag != launchValue;
	}
	
	public static void saveFirstLaunch(int launchValue) {
		PreferenceManagerLite.putInt(PREF_NAME_FIRST_LAUNCH, launchValue);
	}
	
	public static int getFirstLaunchValue() {
		return 8;
	}
	
}
