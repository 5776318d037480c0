/*
 * Opens KnightGroupSettingsActivity as a given user against a StandInServer that is started before
 * and stopped after each test. It waits for the server's club data to fill the page, then confirms
 * a dissolve or quit dialog and checks the server store. The colonel's path ends with club 501
 * gone, and the member's path ends with 3007 removed from its members.
 */
package com.ixvavan.kuaiya.knight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The knight group's settings of club 501: the colonel (3001) sees the club and may dissolve it; a member (3007) may only quit. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupSettingsActivityTest {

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

    /**
     * Unlike a plain wait, this fails the test when the condition is still false after 15 seconds
     * of idling the main looper every 10 ms.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The uid and token are stored before the build, so the page loads as that user. No intent
     * extras are given.
     */
    private KnightGroupSettingsActivity open(String uid) {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        return Robolectric.buildActivity(KnightGroupSettingsActivity.class).setup().get();
    }

    /**
     * Expects the last click to have shown a CustomDialogNew, and the cast fails on any other
     * dialog.
     */
    private static void confirm() {
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }

    @Test
    public void theColonelSeesTheClubAndDissolvesIt() throws Exception {
        KnightGroupSettingsActivity page = open("3001");
        TextView name = page.findViewById(R.id.dbg);
        // The club name arriving shows that the server's reply has been applied.
        idleUntil(() -> "Night Riders".equals(name.getText().toString()));
        assertEquals("Ride at night", ((TextView) page.findViewById(R.id.dbc)).getText().toString());
        // b9n is visible for the colonel and gone for a member, as the second test checks.
        assertEquals(View.VISIBLE, page.findViewById(R.id.b9n).getVisibility());

        page.findViewById(R.id.dba).performClick();
        confirm();
        idleUntil(page::isFinishing);
        // find returns null once the club record has been removed.
        assertNull(server.store().find("knightClubs", "501"));
    }

    @Test
    public void aMemberOnlyQuits() throws Exception {
        KnightGroupSettingsActivity page = open("3007");
        View quit = page.findViewById(R.id.dez);
        // Waits for b_c to become visible before reading the visibility of the quit button and
        // b9n.
        idleUntil(() -> page.findViewById(R.id.b_c).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, quit.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.b9n).getVisibility());

        quit.performClick();
        confirm();
        idleUntil(page::isFinishing);
        // The club itself stays, and only key 3007 leaves its members object.
        assertFalse(server.store().find("knightClubs", "501").getAsJsonObject("members").has("3007"));
    }
}
