/*
 * Runs the receiver against a local StandInServer with uid 3001 and its token in place, then
 * watches that user's push_ids record on the server. A register result must add a "xiaomi" entry
 * holding the registration id. deletePushId must remove that entry again. The server update does
 * not complete inside the call, so boundIds waits for the wanted state instead of reading once.
 */
package com.bralefen.push.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** A Xiaomi registration id reaching the receiver is bound to the logged-in user on the server. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiPushReceiverTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // Each test gets its own server, which tearDown stops.
        server = StandInServer.start().useForApp();
        // Uid 3001 is the key under which boundIds looks up the stored push ids.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 10 ms for up to 15 seconds until the record exists and whether it has a "xiaomi"
     * key matches wantXiaomi. A missing record counts as not ready even when waiting for removal,
     * and a timeout throws an AssertionError.
     */
    private JsonObject boundIds(boolean wantXiaomi) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            JsonObject ids = server.store().find("push_ids", "3001");
            if (ids != null && ids.has("xiaomi") == wantXiaomi) {
                return ids;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the server never saw the push id change");
    }

    @Test
    public void registrationIsBoundToTheUserAndUnboundOnDelete() throws Exception {
        // The register result carries the single id mi-reg-1.
        new XiaomiPushReceiver().onReceiveRegisterResult(RuntimeEnvironment.getApplication(),
                new MiPushCommandMessage("register", Collections.singletonList("mi-reg-1"), 0L, null));
        assertEquals("mi-reg-1", boundIds(true).get("xiaomi").getAsString());

        // Deleting through the shared PushInitManager, not the receiver, must still unbind the
        // Xiaomi id on the server.
        PushInitManager.getInstance().deletePushId();
        assertFalse(boundIds(false).has("xiaomi"));
    }
}
