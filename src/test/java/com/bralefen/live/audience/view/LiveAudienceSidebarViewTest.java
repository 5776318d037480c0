/*
 * Drives the audience sidebar against the test server. Each test loads a room's audience list by
 * id, waits for the answer from another thread to reach the main thread, and then checks which of
 * the sidebar's lists, error view or empty view is visible. A room the store holds answers with
 * its viewers and boss seats, while a room id the store lacks is refused. The sidebar is the only
 * content of a plain activity, so its tabs and lists are reached directly.
 */
package com.bralefen.live.audience.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveAudienceSidebarViewTest {

    private StandInServer server;
    private LiveAudienceSidebarView sidebar;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // Room r1 holds two viewers, one of them with a noble entry, and one boss seat whose
        // contribute_score is 1200; the first test reads these back as rows.
        server.store().put("roomAudiences", "r1", JsonParser.parseString("{\"listCap\":50,"
                + "\"viewers\":[{\"uid\":\"u1\",\"nickname\":\"Ann\",\"level\":5},{\"uid\":\"u2\",\"nickname\":\"Bo\",\"level\":3,\"noble\":{\"id\":\"1\"}}],"
                + "\"bossSeats\":[{\"uid\":\"u3\",\"nickname\":\"Cid\",\"level\":9,\"contribute_score\":1200}]}").getAsJsonObject());
        // Room r2 exists but has no fields at all, so its load succeeds with nothing to show,
        // unlike a room id missing from the store, which the server refuses.
        server.store().put("roomAudiences", "r2", new JsonObject());
        // no first-commit file hosts the sidebar: the room's screen would add it over the room
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code with null attributes rather than inflated from a layout.
        sidebar = new LiveAudienceSidebarView(activity, null);
        activity.setContentView(sidebar);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition for up to 15 seconds, running main-looper tasks and sleeping 5 ms
     * between checks so that an answer posted from another thread can be handled; on timeout it
     * returns quietly and the caller's assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The row index counts the list's current children, so it only reaches rows that have been
     * laid out.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.ekf)).getText().toString();
    }

    /**
     * Unlike a bare performClick, this first asserts that the tab is shown with a size, so a tab
     * the user could not see fails the test instead of being clicked.
     */
    private void tap(int tab) {
        View v = sidebar.findViewById(tab);
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
    }

    @Test
    public void theRoomsViewersAndBossSeatsComeFromTheServer() throws Exception {
        sidebar.setProomMode(true, false);
        sidebar.loadAudienceList("r1", "anchor", "default", false);
        RecyclerView viewers = sidebar.findViewById(R.id.d_a);
        // Three children: r1's two viewers plus a closing row that carries the count.
        waitFor(() -> viewers.getVisibility() == View.VISIBLE && viewers.getChildCount() == 3);
        assertEquals("Ann", name(viewers, 0));
        assertEquals("Bo", name(viewers, 1));
        // The count in the closing row is 2, the number of viewers r1 holds, not its listCap of
        // 50.
        assertEquals("共2位", ((TextView) viewers.getChildAt(2).findViewById(R.id.ekc)).getText().toString());

        sidebar.findViewById(R.id.nz).performClick();
        RecyclerView bossSeats = sidebar.findViewById(R.id.d_c);
        // Two children for r1's single boss seat: Cid's row and one more.
        waitFor(() -> bossSeats.getVisibility() == View.VISIBLE && bossSeats.getChildCount() == 2);
        assertEquals("Cid", name(bossSeats, 0));
        // The seat row shows contribute_score 1200 followed by a unit suffix.
        assertEquals("1200豆", ((TextView) bossSeats.getChildAt(0).findViewById(R.id.e43)).getText().toString());
        // Switching tabs hides the viewer list as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, viewers.getVisibility());
    }

    @Test
    public void aRefusedListShowsTheErrorAndAnEmptyOneTheEmptyNote() throws Exception {
        // no-such-room is absent from the store, so the server refuses this load.
        sidebar.loadAudienceList("no-such-room", "anchor", "default", false);
        View error = sidebar.findViewById(R.id.error_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());

        // The noble_online list of an empty room shows the empty note, and the error view from the
        // earlier failure goes back to GONE.
        sidebar.loadAudienceList("r2", "anchor", "noble_online", false);
        View empty = sidebar.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无贵族在线", ((TextView) sidebar.findViewById(R.id.aic)).getText().toString());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aFailedTabAsksTheServerAgainWhenTheUserComesBackToIt() throws Exception {
        // r3 is put in the store only after the failure, so a later load can succeed only if the
        // sidebar asks the server again.
        sidebar.loadAudienceList("r3", "anchor", "noble_online", false);
        View error = sidebar.findViewById(R.id.error_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        server.store().put("roomAudiences", "r3", JsonParser.parseString(
                "{\"viewers\":[{\"uid\":\"u9\",\"nickname\":\"Dee\",\"noble\":{\"id\":\"1\"}}]}").getAsJsonObject());

        // the first return to the tab still shows the failure; the next one asks again
        tap(R.id.cn_);
        tap(R.id.cgs);
        tap(R.id.cn_);
        tap(R.id.cgs);
        RecyclerView nobles = sidebar.findViewById(R.id.d_q);
        // Dee carries a noble entry, so she shows up in the noble list d_q.
        waitFor(() -> nobles.getVisibility() == View.VISIBLE && nobles.getChildCount() > 0);
        assertEquals(View.VISIBLE, nobles.getVisibility());
        assertEquals("Dee", name(nobles, 0));
        assertEquals(View.GONE, error.getVisibility());
    }
}
