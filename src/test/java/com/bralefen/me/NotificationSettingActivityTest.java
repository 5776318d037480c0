/*
 * Signs user 3001 in against a StandInServer and reaches NotificationSettingActivity by replaying
 * the intent that the settings row starts. It then checks that the reply-reminder switch toggles
 * UserUtils.isOptionReply. setUp stores the uid and token before any activity is built, so every
 * screen starts already signed in.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Notification settings: the reply-reminder switch flips the stored option both ways. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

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
    public void replySwitchFlipsTheStoredOption() throws InterruptedException {
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.c9i).performClick();
        // The intent the settings row started is fed into a fresh build of the activity, so any
        // extras it carries reach the activity as they would in the app.
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The test compares against the value read here, not a fixed true or false, so it holds
        // whatever the stored default is. Two clicks must bring it back.
        boolean before = UserUtils.isOptionReply();
        activity.findViewById(R.id.dxj).performClick();
        assertNotEquals(before, UserUtils.isOptionReply());
        activity.findViewById(R.id.dxj).performClick();
        assertEquals(before, UserUtils.isOptionReply());
    }
}
