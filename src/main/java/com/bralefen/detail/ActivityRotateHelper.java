package com.bralefen.detail;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.bralefen.manager.EventBusManager;

/**
 * Turns a live screen between portrait and landscape: by the device's tilt while the sensor
 * runs, or on request (the full-screen button, a landscape stream). A lock keeps the sensor from
 * turning the screen; force/restore turn it and later go back to the orientation before. When a
 * turn has taken effect (onConfigurationChanged), the activity, if it is a RotateListener, is told
 * and an OrientationInfo is posted.
 */
public class ActivityRotateHelper {

    public interface RotateListener {
        default void onRotateFinished() {
        }

        /** Whether the player can be rotated with: its video is ready. */
        boolean isPlayerReady();

        default boolean isPlaying() {
            return false;
        }

        /** True while the screen is in landscape (full screen). */
        default boolean isFullScreen() {
            return false;
        }

        /** True while the page plays in the background, where it does not rotate. */
        default boolean isBackgroundMode() {
            return false;
        }

        /** The sensor-driven rotation is allowed (true) or held (false). */
        default void setRotateEnabled(boolean flag) {
        }

        /** Playback effects pause, e.g. while the screen turns. */
        default void pausePlayback() {
        }
    }

    /** Degrees of tilt from an axis within which the device counts as held that way. */
    static final int SENSOR_TOLERANCE = 20;

    private Activity activity;
    private OrientationEventListener sensor;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int savedOrientation = -1;
    private int pendingOrientation = -1;
    private int lastConfigOrientation = Configuration.ORIENTATION_UNDEFINED;
    private boolean locked;
    private boolean rotateEnabled = true;

    public ActivityRotateHelper(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            lastConfigOrientation = activity.getResources().getConfiguration().orientation;
            if (lastConfigOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    public static boolean isLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public static boolean isReverseLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /** The ActivityInfo orientation the screen has or is turning to. */
    public int getOrientation() {
        return pendingOrientation != -1 ? pendingOrientation : orientation;
    }

    public boolean isLandscape() {
        int o = getOrientation();
        return isLandscape(o) || isReverseLandscape(o);
    }

    public boolean isSwitchingToLandscape() {
        return pendingOrientation != -1 && (isLandscape(pendingOrientation) || isReverseLandscape(pendingOrientation));
    }

    public boolean isSwitchingToPortrait() {
        return pendingOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private void request(int target) {
        if (activity == null || target == getOrientation()) {
            return;
        }
        if (pendingOrientation == -1 && isLandscape() && (isLandscape(target) || isReverseLandscape(target))) {
            // Landscape to reverse landscape brings no configuration change.
            orientation = target;
        } else {
            pendingOrientation = target;
        }
        activity.setRequestedOrientation(target);
    }

    public void rotateToLandscape() {
        request(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Portrait to landscape and back. */
    public void switchOrientation() {
        request(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Turns to landscape, remembering the orientation before for restoreOrientation. */
    public void forceLandscape() {
        if (savedOrientation == -1) {
            savedOrientation = getOrientation();
        }
        request(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Turns to portrait, remembering the orientation before for restoreOrientation. */
    public void forcePortrait() {
        if (savedOrientation == -1) {
            savedOrientation = getOrientation();
        }
        request(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Goes back to the orientation before the last force; nothing when none was forced. */
    public void restoreOrientation() {
        if (savedOrientation != -1) {
            int target = savedOrientation;
            savedOrientation = -1;
            request(target);
        }
    }

    /** Back to portrait, with no lock and nothing to restore. */
    public void resetOrientation() {
        savedOrientation = -1;
        locked = false;
        request(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The sensor no longer turns the screen until unlockOrientation. */
    public void lockOrientation() {
        locked = true;
    }

    public void unlockOrientation() {
        locked = false;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void startSensor() {
        if (activity == null) {
            return;
        }
        if (sensor == null) {
            sensor = new OrientationEventListener(activity) {
                @Override
                public void onOrientationChanged(int degrees) {
                    onTilt(degrees);
                }
            };
        }
        if (sensor.canDetectOrientation()) {
            sensor.enable();
        }
    }

    public void stopSensor() {
        if (sensor != null) {
            sensor.disable();
        }
    }

    /** The orientation a tilt asks for, or -1 when the device is held between two. */
    static int orientationForDegrees(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return -1;
        }
        if (degrees <= SENSOR_TOLERANCE || degrees >= 360 - SENSOR_TOLERANCE) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (Math.abs(degrees - 90) <= SENSOR_TOLERANCE) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        if (Math.abs(degrees - 270) <= SENSOR_TOLERANCE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return -1;
    }

    void onTilt(int degrees) {
        if (locked || !rotateEnabled || pendingOrientation != -1) {
            return;
        }
        int target = orientationForDegrees(degrees);
        if (target != -1) {
            request(target);
        }
    }

    /** Whether the configuration turned the screen since the last one seen. */
    public boolean isOrientationChanged(Configuration newConfig) {
        return newConfig != null && newConfig.orientation != lastConfigOrientation;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            return;
        }
        boolean changed = isOrientationChanged(newConfig);
        lastConfigOrientation = newConfig.orientation;
        if (pendingOrientation != -1) {
            orientation = pendingOrientation;
            pendingOrientation = -1;
        } else if (changed) {
            orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (changed) {
            if (activity instanceof RotateListener) {
                ((RotateListener) activity).onRotateFinished();
            }
            EventBusManager.getInstance().getBus().post(new OrientationInfo(orientation));
        }
    }

    public void release() {
        stopSensor();
        sensor = null;
        activity = null;
    }
}
