package com.bralefen.snackbar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * Helpers for starting activities and for the Android 8.0 rule that a translucent or floating
 * activity may not fix its orientation. Also holds the ids of the live room on screen.
 */
public class ActivityUtils {
    /** Animations of pages opened from a push. */
    public static final int ENTER_ANIM = android.R.anim.fade_in;
    public static final int EXIT_ANIM = android.R.anim.fade_out;

    public static String currentLiveId;
    public static String globalLiveId;
    public static String roomId;
    public static String roomTag;

    /** Starts from a non-activity context need a new task. */
    public static Intent wrapIntent(Intent intent) {
        Intent checked = checkIntent(intent);
        if ((checked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            checked.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return checked;
    }

    /** Never hands a null intent to the framework. */
    public static Intent checkIntent(Intent intent) {
        return intent != null ? intent : new Intent();
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return a.getBoolean(0, false) || a.getBoolean(1, false);
        } finally {
            a.recycle();
        }
    }

    /** Clears the orientation the manifest gave the activity; true when it could be cleared. */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
