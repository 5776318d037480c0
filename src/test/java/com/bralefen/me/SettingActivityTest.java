package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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

/** Settings, from the Me tab: its rows, and "About us" opening the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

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
    public void aboutUsRowOpensTheAboutScreen() throws InterruptedException {
        // the signed-in user's Me tab, its settings button
        Intent opened = MeTab.tap(R.id.dgr);
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        assertEquals("Log out", ((TextView) activity.findViewById(R.id.djq)).getText().toString());
        activity.findViewById(R.id.at).performClick();
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
