package com.bralefen.base;

import android.graphics.Color;
import android.view.MotionEvent;

import com.bralefen.immerse.ImmerseUtil;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.snackbar.SnackBarBaseActivity;

/**
 * Base of the app's plain activities. Subclasses read destroyed to drop late callbacks. A swipe to
 * the right that starts at the left edge closes the page, unless the subclass turned it off.
 */
public class BaseActivity extends SnackBarBaseActivity {
    private static final int EDGE_DP = 24;

    /** Set once onDestroy has run. */
    public boolean destroyed = false;
    /** True between onPause and the next onResume. */
    protected boolean isPaused = false;

    private boolean swipeBackEnabled = true;
    private float swipeStartX = -1;

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float edge = EDGE_DP * getResources().getDisplayMetrics().density;
                    swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    int width = getWindow().getDecorView().getWidth();
                    if (swipeStartX >= 0 && width > 0 && ev.getX() - swipeStartX > width / 3f) {
                        swipeStartX = -1;
                        finish();
                        return true;
                    }
                    swipeStartX = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeStartX = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Lets the status bar show through (transparent colour). With fitSystem the content also
     * extends under the status bar.
     */
    public void setImmersiveStatusBar(boolean fitSystem) {
        if (DeviceUtils.isImmersiveStatusBar()) {
            ImmerseUtil.immerseStatusBar(getWindow(), fitSystem, Color.TRANSPARENT);
        }
    }
}
