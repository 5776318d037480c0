package com.bralefen.virtualimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

// The app's own start (BaseApplication) sets up process-wide SDKs and managers; a sandbox of its
// own (native graphics) keeps that from the tests that start them fresh.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualEditActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setBoolean("virtual_image_open", true);
        PreferenceManagerLite.setBoolean("virtual_mall_enabled", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHallOpensFromTheMeTabInSingleModeAndBackLeavesIt() throws Exception {
        // as the Me tab's entry opens it
        VirtualEditActivity.startEditActivity(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        VirtualEditActivity activity = Robolectric.buildActivity(VirtualEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pc).getVisibility());
        assertEquals("装扮", ((TextView) activity.findViewById(R.id.dt4)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bsz).getVisibility());

        // the stand-in's hall image comes in: the hall knows the user's current role
        long end = System.currentTimeMillis() + 10000;
        while (VirtualHallDataManager.getInstance().getHallInfo() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, VirtualHallDataManager.getInstance().getHallInfo().getCurrent().getRoleId());

        // the hall's back button leaves the hall
        activity.findViewById(R.id.ph).performClick();

        assertTrue(activity.isFinishing());
    }
}
