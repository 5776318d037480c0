/*
 * Drives the guard-rank screen the way a user reaches it: a click on a row of the settings screen
 * starts it, and the test builds the activity from the intent that click started. Each click on
 * the toggle is checked against the stored hidden-guard-rank value, which alternates between 1
 * (hidden) and 2 (shown), and against the latest toast text. The last click runs with no active
 * network and must leave the stored value unchanged.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GuardRankActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so every test runs against a server of its own.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // Signs in user 3001 by storing the uid and token before any screen is built.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchHidesAndShowsTheGuardRankAndStaysPutOffline() throws InterruptedException {
        // Starting from hidden (1) fixes the order the clicks below expect: 1 to 2, then 2 back to
        // 1.
        UserUtils.setHiddenGuardRank(1);
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = MeTab.settings();
        settings.findViewById(com.ixvavan.kuaiya.R.id.bpz).performClick();
        // getNextStartedActivity hands back the intent the settings click started, so the screen
        // is built from that same intent.
        GuardRankActivity activity = Robolectric.buildActivity(GuardRankActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TopBarView topBar = activity.findViewById(com.ixvavan.kuaiya.R.id.ceb);
        assertEquals("Hide my guard rank", topBar.titleText.getText().toString());
        ImageView toggle = activity.findViewById(com.ixvavan.kuaiya.R.id.dya);

        // hidden (1) -> shown (2)
        toggle.performClick();
        assertEquals(2, UserUtils.getHiddenGuardRank());
        assertEquals("Your guard rank is shown again", ShadowToast.getTextOfLatestToast());

        // shown (2) -> hidden (1)
        toggle.performClick();
        assertEquals(1, UserUtils.getHiddenGuardRank());
        assertEquals("Your guard rank is now hidden", ShadowToast.getTextOfLatestToast());

        // without a network the setting is left as it is
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network info cleared, the third click must leave the value at 1 instead
        // of flipping it to 2.
        shadowOf(cm).setActiveNetworkInfo(null);
        toggle.performClick();
        assertEquals(1, UserUtils.getHiddenGuardRank());
    }
}
