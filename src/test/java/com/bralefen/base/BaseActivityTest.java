/*
 * Drives BaseActivity with raw touch events. It checks that a swipe from the left edge finishes
 * the activity only while swipe-back is enabled and only when it starts at the edge. It also
 * checks that the destroyed flag turns true only when the controller destroys the activity.
 */
package com.bralefen.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Sends only a down and an up event 100 ms apart at y 300, with no move events between, so the
     * activity must judge the swipe from those two points alone.
     */
    private static void swipe(BaseActivity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void swipeFromLeftEdgeClosesThePageUnlessTurnedOffAndDestroyIsMarked() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        // setup() takes the activity through resume, so the decor view is laid out; a positive
        // width keeps the fractions of it used below meaningful.
        int width = activity.getWindow().getDecorView().getWidth();
        assertTrue(width > 0);

        activity.setSwipeBackEnabled(false);
        swipe(activity, 2, width * 0.8f);
        assertFalse(activity.isFinishing());

        activity.setSwipeBackEnabled(true);
        swipe(activity, width / 2f, width); // not from the edge
        assertFalse(activity.isFinishing());
        swipe(activity, 2, width * 0.8f);
        assertTrue(activity.isFinishing());

        // destroyed stays false even after finish() has run; only the controller's destroy() sets
        // it.
        assertFalse(activity.destroyed);
        controller.destroy();
        assertTrue(activity.destroyed);
    }
}
