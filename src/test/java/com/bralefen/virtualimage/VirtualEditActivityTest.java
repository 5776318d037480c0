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
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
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
    public void theHallOpensFromTheMeTabInSingleModeAndBackLeavesIt() {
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

        // the hall's back button works before the hall data is in, and leaves the hall
        activity.findViewById(R.id.ph).performClick();

        assertTrue(activity.isFinishing());
    }
}
