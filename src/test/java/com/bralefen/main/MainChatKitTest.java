/*
 * Starts MainActivity for a signed-in user and waits until the StandInServer holds a chat session
 * whose uid is that user's. setUp puts account 3001 with its token in the server's accounts table
 * and saves the same uid and token in the app's preferences, so both sides agree on who is signed
 * in. tearDown calls QChatKitAgent.logout before stopping the server.
 */
package com.bralefen.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The main screen starts the chat kit for the signed-in user, as its host. */
@RunWith(RobolectricTestRunner.class)
public class MainChatKitTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("token", "token-3001");
        server.store().put("accounts", "3001", account);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        QChatKitAgent.logout();
        server.stop();
    }

    @Test
    public void signedInMainScreenConnectsTheChatKit() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Iterates chatSessions while holding the store's monitor, as the store may be written
        // from another thread at the same time. A session counts when its uid field is "3001".
        await(() -> {
            synchronized (server.store()) {
                for (Map.Entry<String, com.google.gson.JsonElement> session : server.store().table("chatSessions").entrySet()) {
                    if ("3001".equals(session.getValue().getAsJsonObject().get("uid").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The activity is taken through pause, stop and destroy once a session is found.
        main.pause().stop().destroy();
    }

    /**
     * Checks every 50 ms for up to 15000 ms, idling the main looper each round, then asserts the
     * condition one last time so a timeout fails with the message given.
     */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !condition.get()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the chat kit did not sign in", condition.get());
    }
}
