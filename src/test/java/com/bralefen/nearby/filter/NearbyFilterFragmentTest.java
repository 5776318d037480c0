/*
 * Opens the nearby tab of MainActivity, hosts NearbyFilterFragment in the tab's filter panel, and
 * checks when a picked gender is stored. NearbyPeopleFilterManger keeps the pick only on confirm,
 * close discards it, and the panel ends GONE either way. The open helper adds a new fragment to
 * NearbyContainerFragment's child manager for each round. setUp initialises AppEnvLite before
 * starting the server, and the test ends by destroying the activity through its controller.
 */
package com.bralefen.nearby.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bralefen.env.AppEnvLite;
import com.bralefen.main.MainActivity;
import com.bralefen.main.nearby.container.NearbyContainerFragment;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The nearby tab's filter panel: a picked gender is kept only on confirm, and the panel goes. No
 * first-commit file opens the panel, so the test hosts it in the nearby tab as its caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyFilterFragmentTest {
    /**
     * A new server for each test, stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedGenderIsOnlyKeptOnConfirm() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = main.findViewById(R.id.nearby_filter_panel);
        assertEquals(View.GONE, panel.getVisibility());

        open(main, panel);
        // Reads the stored gender before the pick, so the check after close compares with whatever
        // was saved rather than with a fixed default.
        int before = NearbyPeopleFilterManger.INSTANCE.load().getGender();
        panel.findViewById(R.id.filter_male).performClick();
        panel.findViewById(R.id.filter_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(before, NearbyPeopleFilterManger.INSTANCE.load().getGender());

        open(main, panel);
        panel.findViewById(R.id.filter_male).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gender options are exclusive: after male is picked, neither all nor female stays
        // selected.
        assertTrue(panel.findViewById(R.id.filter_male).isSelected());
        assertFalse(panel.findViewById(R.id.filter_all).isSelected() || panel.findViewById(R.id.filter_female).isSelected());
        panel.findViewById(R.id.filter_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(NearbyPeopleFilter.GENDER_MALE, NearbyPeopleFilterManger.INSTANCE.load().getGender());
        // Runs the activity through pause, stop and destroy so its fragments are torn down before
        // the next test.
        controller.pause().stop().destroy();
    }

    /**
     * Adds a new NearbyFilterFragment into the nearby_filter_panel container of each attached
     * NearbyContainerFragment and shows the panel. commitNow makes the fragment's views exist
     * before the clicks that follow. If no such fragment is attached, the panel is left as it was
     * and the final assertion fails.
     */
    private static void open(MainActivity main, View panel) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NearbyContainerFragment) {
                fragment.getChildFragmentManager().beginTransaction()
                        .add(R.id.nearby_filter_panel, NearbyFilterFragment.Companion.newInstance()).commitNow();
                panel.setVisibility(View.VISIBLE);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
