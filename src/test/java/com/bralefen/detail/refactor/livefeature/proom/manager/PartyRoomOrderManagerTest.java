/*
 * Checks the singleton party-room order manager on three paths: joining an order's room, taking
 * and updating an order by its id, and dropping the order when its room closes. The link-status
 * getter and the hard-live listener are anonymous callbacks that append a word to the shared calls
 * list, so each assertion compares the exact sequence of calls. The manager comes from
 * Companion.getInstance() and outlives each test, so tearDown detaches every callback and then
 * closes the room.
 */
package com.bralefen.detail.refactor.livefeature.proom.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartyRoomOrderManagerTest {

    /**
     * The same instance is returned for every test, so anything a test sets here survives until
     * tearDown resets it.
     */
    private final PartyRoomOrderManager manager = PartyRoomOrderManager.Companion.getInstance();
    /**
     * Ordered log of callback words; tests compare it with List.of, so order and repeats both
     * matter.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        // The casts pick between the two setLinkStatusGetter overloads, which a bare null could
        // not do; both getters are cleared.
        manager.setLinkStatusGetter((PRoomLinkStatusGetter) null);
        manager.setLinkStatusGetter((WatchesLinkStatusGetter) null);
        manager.setHardLiveListener(null);
        // Runs after the callbacks are detached, so closing the room reports nothing into calls.
        manager.handleRoomClose(new JSONObject());
    }

    /**
     * A link-status getter that always claims to be on a link, logs stopLink and reportLine, and
     * hands back the given activity for starting screens.
     */
    private PRoomLinkStatusGetter proomOnLink(final Activity activity) {
        return new PRoomLinkStatusGetter() {
            @Override
            public void stopLink() {
                calls.add("stopLink");
            }

            @Override
            public void reportLine(@NonNull String lineId) {
                // The order test expects "line o2", so the argument seen here is the order's id.
                calls.add("line " + lineId);
            }

            @Override
            public boolean isOnLink() {
                return true;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };
    }

    @Test
    public void joiningTheOrdersRoomEndsTheHostsLiveAndTheLinkThenOpensTheRoom() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        manager.setLinkStatusGetter(proomOnLink(activity));
        manager.setHardLiveListener(() -> calls.add("endLive"));

        // The liveid 3001 ends up in the started deep link and the orderId o1 becomes the current
        // order.
        manager.joinRoom(activity, new JSONObject("{\"liveid\":\"3001\",\"roomId\":\"r1\",\"orderId\":\"o1\"}"));

        // The host's live must end before the link stops; reversing the two calls fails this
        // assertion.
        assertEquals(List.of("endLive", "stopLink"), calls);
        // The room is opened as an activity started from the passed activity, carrying a deep link
        // with path /goto/live and the liveid query.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("bralefen", started.getData().getScheme());
        assertEquals("/goto/live", started.getData().getPath());
        assertEquals("3001", started.getData().getQueryParameter("liveid"));
        assertEquals("o1", manager.getCurrentOrder().optString("orderId"));
    }

    @Test
    public void aRoomWithoutLiveIdIsNotJoined() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        manager.setHardLiveListener(() -> calls.add("endLive"));
        // Without a liveid nothing is called, not even endLive, and no activity starts.
        manager.joinRoom(activity, new JSONObject("{\"roomId\":\"r1\"}"));
        assertTrue(calls.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theOrderChangesOnlyForItsOwnIdAndEndsWithItsRoom() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        manager.setLinkStatusGetter(proomOnLink(activity));
        // Taking order o2 reports its id through reportLine and makes o2 the current order in
        // state taken.
        manager.handleOrderRequest(new JSONObject("{\"orderId\":\"o2\",\"roomId\":\"r2\",\"state\":\"taken\"}"));
        assertEquals(List.of("line o2"), calls);

        // o9 is not the current order's id, so the update is ignored and the state stays taken.
        manager.updateOrder(new JSONObject("{\"orderId\":\"o9\",\"state\":\"done\"}"));
        assertEquals("taken", manager.getCurrentOrder().optString("state"));
        manager.updateOrder(new JSONObject("{\"orderId\":\"o2\",\"state\":\"serving\"}"));
        assertEquals("serving", manager.getCurrentOrder().optString("state"));

        // A close for another room leaves the order; only a close for r2, the order's own room,
        // clears it.
        manager.handleRoomClose(new JSONObject("{\"roomId\":\"other\"}"));
        assertNotNull(manager.getCurrentOrder());
        manager.handleRoomClose(new JSONObject("{\"roomId\":\"r2\"}"));
        assertNull(manager.getCurrentOrder());
    }
}
