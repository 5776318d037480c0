/*
 * Hosts FocusRoomFragment in a bare FragmentActivity and checks the followed rooms list against
 * the server's data. The store holds user 3001's collection of two room ids, only 7001 of which is
 * given a live (1001), and the adapter is expected to hold exactly one item, bound as a
 * LiveFeedHolder whose click starts WatchesListActivity. setUp initialises AppEnvLite, starts the
 * server and signs in as 3001 before each test; tearDown stops the server.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedAdapter;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The followed party rooms' list, hosted as its page would host it, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FocusRoomFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // This class sets no application in a @Config, so the app environment (package, version
        // name and code, and two names) is set up by hand before any request is made.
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
    public void aCollectedRoomsLiveShowsAndATapOpensItsRoom() throws Exception {
        // Room 7001 is given only a liveid; the title "Evening songs" checked at the end is not
        // stored by this test.
        JsonObject room = new JsonObject();
        room.addProperty("liveid", "1001");
        server.store().put("prooms", "7001", room);
        JsonObject mine = new JsonObject();
        JsonArray prids = new JsonArray();
        prids.add("7001");
        prids.add("7002"); // a room without a live is not listed
        mine.add("prids", prids);
        // Keyed by uid 3001, the user signed in by setUp.
        server.store().put("proomCollections", "3001", mine);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FocusRoomFragment fragment = new FocusRoomFragment();
        // commitNow runs the transaction at once, so the fragment is attached and its views
        // created before its adapter is read on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LinearFeedAdapter<SealedFocusRoomItemFeed> adapter = fragment.getListAdapter();
        // This waitFor does not assert; the next line does, so a timeout shows up as a wrong
        // count.
        waitFor(() -> adapter.getDataCount() == 1);
        assertEquals(1, adapter.getDataCount());

        // The holder is created and bound by hand with a throwaway FrameLayout parent instead of
        // through a laid-out RecyclerView.
        FeedViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertTrue(holder instanceof LiveFeedHolder);
        FeedGridView cell = (FeedGridView) holder.itemView;
        // Reads the second child of the grid cell as a TextView.
        assertEquals("Evening songs", ((TextView) cell.getChildAt(1)).getText().toString());
        cell.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 15 s, polling every 5 ms and idling the main looper each round.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle after the loop, so work queued by the last check also runs before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
