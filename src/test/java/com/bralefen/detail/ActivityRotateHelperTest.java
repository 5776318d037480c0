package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.bralefen.manager.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityRotateHelperTest {

    public static class RotatingActivity extends Activity implements ActivityRotateHelper.RotateListener {
        int rotations;

        @Override
        public void onRotateFinished() {
            rotations++;
        }

        @Override
        public boolean isPlayerReady() {
            return true;
        }
    }

    private final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onOrientation(OrientationInfo info) {
        posted.add(info.orientation);
    }

    @Before
    public void setUp() {
        EventBusManager.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        EventBusManager.getInstance().getEventBus().unregister(this);
    }

    private static Configuration config(int orientation) {
        Configuration c = new Configuration();
        c.orientation = orientation;
        return c;
    }

    @Test
    public void aRequestedTurnFinishesWhenTheConfigurationChanges() {
        RotatingActivity activity = Robolectric.buildActivity(RotatingActivity.class).create().get();
        ActivityRotateHelper helper = new ActivityRotateHelper(activity);
        assertFalse(helper.isLandscape());

        helper.switchOrientation();
        assertTrue(helper.isSwitchingToLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        helper.onConfigurationChanged(config(Configuration.ORIENTATION_LANDSCAPE));
        assertFalse(helper.isSwitchingToLandscape());
        assertTrue(helper.isLandscape());
        assertEquals(1, activity.rotations);
        assertEquals(List.of(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), posted);

        // the same configuration again is no turn
        helper.onConfigurationChanged(config(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(1, activity.rotations);

        // forcing portrait remembers landscape, and restore goes back to it
        helper.forcePortrait();
        helper.onConfigurationChanged(config(Configuration.ORIENTATION_PORTRAIT));
        assertFalse(helper.isLandscape());
        helper.restoreOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void theSensorTurnsOnlyNearAnAxisAndNotWhileLocked() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityRotateHelper.orientationForDegrees(350));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityRotateHelper.orientationForDegrees(265));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityRotateHelper.orientationForDegrees(100));
        assertEquals(-1, ActivityRotateHelper.orientationForDegrees(45));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ActivityRotateHelper helper = new ActivityRotateHelper(activity);
        helper.lockOrientation();
        helper.onTilt(270);
        assertFalse(helper.isSwitchingToLandscape());
        helper.unlockOrientation();
        helper.onTilt(270);
        assertTrue(helper.isSwitchingToLandscape());
    }
}
