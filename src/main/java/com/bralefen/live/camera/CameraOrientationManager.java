/*
 * Turns raw sensor orientation events into quarter-turn steps (0, 90, 180, 270) and reports
 * changes to one listener. Each step is reported relative to baseOrientation as (step - base +
 * 360) % 360, and getRelativeOrientation returns the same value from the last stored step.
 * resetBase sets the base to 0 and sends the current relative value again.
 */
package com.bralefen.live.camera;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class CameraOrientationManager extends OrientationEventListener {
    private int orientation = 0;
    private int baseOrientation = 0;

    private IOrientationListener listener;

    public interface IOrientationListener {
        void onRotationChanged(int rotation);
    }

    public CameraOrientationManager(Context context) {
        super(context);
    }

    public int getRelativeOrientation() {
        return (orientation - baseOrientation + 360) % 360;
    }

    /**
     * Does nothing for a null or finishing activity. The display rotation is read, but its value
     * is not used.
     */
    public void resetBase(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            WindowManager wm = activity.getWindowManager();
            wm.getDefaultDisplay().getRotation();
            this.baseOrientation = 0;
            if (listener != null) {
                listener.onRotationChanged((orientation - baseOrientation + 360) % 360);
            }
        }
    }

    public void setOrientationListener(IOrientationListener iOrientationListener) {
        this.listener = iOrientationListener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int nextOrientation = 0;
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, for example when the device lies
        // flat. Such events are ignored.
        if (orientation != -1) {
            // snap to a quarter turn only within +-10 degrees of it; otherwise keep the current one
            if (orientation <= 350 && orientation >= 10) {
                if (orientation > 80 && orientation < 100) {
                    nextOrientation = 90;
                } else if (orientation > 170 && orientation < 190) {
                    nextOrientation = 180;
                } else {
                    // Angles outside 80..100, 170..190 and 260..280, but still between 10 and 350,
                    // end here. For example, 45 returns without any change, while 95 becomes 90
                    // and 355 becomes 0.
                    if (orientation <= 260 || orientation >= 280) {
                        return;
                    }
                    nextOrientation = 270;
                }
            }

            if (this.orientation != nextOrientation) {

                // The new step is stored only when a listener is set. It is reported as, for
                // example, (90 - 0 + 360) % 360 = 90.
                if (listener != null) {
                    this.orientation = nextOrientation;
                    listener.onRotationChanged((nextOrientation - baseOrientation + 360) % 360);
                }
            }
        }
    }
}
