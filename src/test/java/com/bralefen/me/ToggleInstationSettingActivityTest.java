/*
 * Sets all three banner options to true, then walks from SettingActivity through
 * NotificationSettingActivity to ToggleInstationSettingActivity by replaying each started intent.
 * It taps the master switch and checks the toast text and that each option now reads false. User
 * 3001's uid and token and a StandInServer are set up first.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** In-app banners: turning the master switch off turns both kinds of banner off. */
@RunWith(RobolectricTestRunner.class)
public class ToggleInstationSettingActivityTest {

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
    public void theMasterSwitchTurnsEveryBannerOff() throws InterruptedException {
        // All three start true, so the asserts below can pass only if the single click turned each
        // one off.
        UserUtils.setTopBannerSilence(true);
        UserUtils.setTopBannerSilenceImGift(true);
        UserUtils.setTopBannerSilenceImFollowed(true);
        // opened from settings, then the notification settings' in-app banner row, as they start it
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.c9i).performClick();
        NotificationSettingActivity notifications = Robolectric.buildActivity(NotificationSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // This row of the notification settings starts the banner settings screen; its started
        // intent is taken from the shadow below.
        notifications.findViewById(R.id.d8m).performClick();
        ToggleInstationSettingActivity activity = Robolectric.buildActivity(ToggleInstationSettingActivity.class,
                shadowOf(notifications).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.dxf).performClick();
        // ShadowToast keeps the latest toast shown, so this checks the text the switch click
        // raised.
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isTopBannerSilence());
        assertFalse(UserUtils.isTopBannerSilenceImGift());
        assertFalse(UserUtils.isTopBannerSilenceImFollowed());
    }
}
