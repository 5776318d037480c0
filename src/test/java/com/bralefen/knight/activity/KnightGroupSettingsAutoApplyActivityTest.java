/*
 * Opens the auto-accept settings screen for club 501 with auto-accept off, taps its toggle and
 * polls until the toggle turns selected. The first test also checks the toast and the stored club
 * flag, then leaves through onBackPressed and reads result code 1003. The second leaves through a
 * real back key press and reads the result intent's isAutoApply extra. setUp always runs in the
 * same order: app environment, then server, then the signed-in uid and token.
 */
package com.bralefen.knight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The auto-accept toggle of the knight group: a tap asks the server, and the toggle flips on its answer. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupSettingsAutoApplyActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The environment is initialised first, so the server and every activity built later see
        // it.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tapTurnsAutoAcceptOnAndBackReturnsTheResult() throws InterruptedException {
        // isAutoApply false is the starting state, so a selected toggle can only come from the
        // tap. club_id names record 501, which the store is checked against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnightGroupSettingsAutoApplyActivity.class)
                .putExtra("isAutoApply", false).putExtra("club_id", "501");
        KnightGroupSettingsAutoApplyActivity activity =
                Robolectric.buildActivity(KnightGroupSettingsAutoApplyActivity.class, intent).setup().get();
        View toggle = activity.findViewById(R.id.beu);
        // The click listener runs at once, but the reply arrives later, hence the polling.
        toggle.performClick();
        // Each pass runs queued main-looper work, where the reply's callback lands, then sleeps 10
        // ms. After 15000 ms the assertion below fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!toggle.isSelected() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(toggle.isSelected());
        assertEquals("Auto-accept on", ShadowToast.getTextOfLatestToast());
        // Reading the store directly shows that the server record changed, not only the screen.
        assertTrue(server.store().find("knightClubs", "501").get("autoApply").getAsBoolean());

        // onBackPressed is called directly, bypassing key dispatch. The activity must then be
        // finishing and carry result code 1003.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1003, shadowOf(activity).getResultCode());
    }

    @Test
    public void backAfterTurningAutoAcceptOnReturnsOn() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnightGroupSettingsAutoApplyActivity.class)
                .putExtra("isAutoApply", false).putExtra("club_id", "501");
        KnightGroupSettingsAutoApplyActivity activity =
                Robolectric.buildActivity(KnightGroupSettingsAutoApplyActivity.class, intent).setup().get();
        View toggle = activity.findViewById(R.id.beu);
        // setup() has already laid the activity out, so the toggle must be shown with a nonzero
        // width before it is clicked.
        assertTrue(toggle.isShown() && toggle.getWidth() > 0);
        toggle.performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!toggle.isSelected() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(toggle.isSelected());

        // A down and an up event are both dispatched, as with a physical press. The looper is then
        // idled so any back handling posted to it runs before finishing is checked.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The default false means a missing extra fails too. The result must carry the new on
        // state.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isAutoApply", false));
    }
}
