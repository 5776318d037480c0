/*
 * Opens the join-rule screen for club 501, selects an option, enters a level and saves through the
 * title bar's right button. A level of 0 is rejected at once with a toast, and the screen stays
 * open. The same screen then accepts 8 and is polled until it finishes. The test then checks
 * RESULT_OK and the club record in the server store.
 */
package com.bralefen.knight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.google.gson.JsonObject;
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

/** Setting the knight group's join rule through the server stand-in; a zero minimum is refused. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupSetttingsConditionActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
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
    public void levelRuleIsSavedAndZeroIsRefused() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnightGroupSetttingsConditionActivity.class)
                .putExtra("clubId", "501");
        KnightGroupSetttingsConditionActivity activity =
                Robolectric.buildActivity(KnightGroupSetttingsConditionActivity.class, intent).setup().get();
        // The click selects the option synchronously, which is checked at once, before any level
        // is typed.
        activity.findViewById(R.id.bh5).performClick();
        assertTrue(activity.findViewById(R.id.bh5).isSelected());
        EditText level = activity.findViewById(R.id.e9g);
        // 0 is the boundary case. The toast is read right after the click with no polling, so the
        // refusal happens before anything is awaited, and the activity must still be open.
        level.setText("0");
        TopBarView titleBar = activity.findViewById(R.id.knight_title_bar_me);
        titleBar.rightButton.performClick();
        assertEquals("输入数值必须大于0哦～", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The same instance is reused, so the refusal must leave it able to submit again.
        level.setText("8");
        titleBar.rightButton.performClick();
        // Polls until the save finishes the activity, running main-looper work every 10 ms for at
        // most 15000 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject club = server.store().find("knightClubs", "501");
        // The stored record must hold applyButtonType "1" and levelHit "8". Both are compared as
        // strings, whatever type the server stored them as.
        assertEquals("1", club.get("applyButtonType").getAsString());
        assertEquals("8", club.get("levelHit").getAsString());
    }
}
