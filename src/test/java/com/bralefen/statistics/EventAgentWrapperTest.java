package com.bralefen.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The app's events go through the push report agent (StatAgent), which keeps them and sends them to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventAgentWrapperTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The event with this id as the server keeps it, waited for while the agent's threads send it. */
    private JsonObject received(String eventId) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            JsonObject event = find(eventId);
            if (event != null) {
                return event;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the server got no event " + eventId);
    }

    private JsonObject find(String eventId) {
        synchronized (server.store()) {
            for (java.util.Map.Entry<String, JsonElement> e : server.store().table("statReports").entrySet()) {
                JsonObject data = e.getValue().getAsJsonObject().getAsJsonObject("data");
                if (data.has("id") && eventId.equals(data.get("id").getAsString())) {
                    return data;
                }
            }
        }
        return null;
    }

    @Test
    public void eventsReachTheServerWithUserOnlyOnTheCentralPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventAgentWrapper.setUid("10086");

        EventAgentWrapper.onEvent(null, "dropped", "k", "v");
        EventAgentWrapper.onEvent(context, "private_dlg_agree", "private_dlg_last_state", "1");
        // an L9 event: the agent sends what it keeps at once; an urgent upload is skipped while an
        // earlier one (the app start's) still runs, so the urgent event comes again until they arrive
        for (int i = 0; i < 10 && find("private_dlg_agree") == null; i++) {
            EventAgentWrapper.onDIDEvent(context, "did-1");
            for (int wait = 0; wait < 40 && find("private_dlg_agree") == null; wait++) {
                Thread.sleep(50);
            }
        }

        JsonObject agree = received("private_dlg_agree").getAsJsonObject("attributes");
        assertEquals("1", agree.get("private_dlg_last_state").getAsString());
        assertEquals("10086", agree.get("__user__").getAsString());
        JsonObject did = received("did_event").getAsJsonObject("attributes");
        assertEquals("did-1", did.get("did").getAsString());
        assertFalse(did.has("__user__"));
        assertEquals(null, find("dropped"));
    }
}
