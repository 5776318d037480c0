/*
 * Walks from the settings screen through About to the log screen with user 3001 signed in on a
 * local server. Five taps on the version label show the log panel. The panel's first entry starts
 * ActivityLogMode, and the test builds it from that started intent. A tap on the toggle there
 * stores 1 under PreferenceManager.KEY_LOGIN_TOGGLE on the device.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** About us, with log mode turned on by the version's quick taps, opens the log screen, whose switches are kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogModeTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLogPanelsEntryOpensTheLogScreenWhoseToggleIsKept() throws InterruptedException {
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.at).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Five taps on the version label turn log mode on, which makes the panel visible.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.ehx).performClick();
        }
        ViewGroup panel = about.findViewById(R.id.bow);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Only the panel's first child is tapped, and it is expected to start the log screen.
        panel.getChildAt(0).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(ActivityLogMode.class.getName(), started.getComponent().getClassName());
        ActivityLogMode logs = Robolectric.buildActivity(ActivityLogMode.class, started).setup().get();
        logs.findViewById(R.id.eyn).performClick();
        assertEquals(1, PreferenceManagerLite.getInt(PreferenceManager.KEY_LOGIN_TOGGLE, 0));
    }
}
