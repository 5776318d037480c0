/*
 * Drives the club rename screen end to end. The intent carries the club's current name and notice;
 * the test edits both fields and taps save. It then waits for the activity to finish and reads the
 * stored club back from the server.
 */
package com.bralefen.fansgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The anchor renames the fans club and changes its notice; the screen closes once the server has them. */
@RunWith(RobolectricTestRunner.class)
public class ModifyClubNameActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // Set before the activity starts, so the screen's requests go out as user 3001, the same
        // uid as the anchor_uid extra.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savesNameAndNotice() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyClubNameActivity.class)
                .putExtra("anchor_uid", "3001").putExtra("club_id", "801")
                .putExtra("club_name", "Old Club").putExtra("club_notice", "Hello");
        ModifyClubNameActivity activity = Robolectric.buildActivity(ModifyClubNameActivity.class, intent).setup().get();
        // The layout is reached by position under the content root: the name field at 0, the
        // notice field at 1 and the save view at 2. Reordering the layout breaks these casts and
        // indexes.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Old Club", ((EditText) root.getChildAt(0)).getText().toString());
        ((EditText) root.getChildAt(0)).setText("Singers");
        ((EditText) root.getChildAt(1)).setText("Fridays at nine");
        root.getChildAt(2).performClick();
        // The save completes asynchronously, so the main looper is drained every 10 ms until the
        // activity finishes or 15 s pass. A stalled save then fails the assertion below instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // The club is stored under the anchor's uid 3001, not under the club_id 801 passed in the
        // intent.
        assertEquals("Singers", server.store().find("fansClubs", "3001").get("club_name").getAsString());
        assertEquals("Fridays at nine", server.store().find("fansClubs", "3001").get("club_description").getAsString());
    }
}
