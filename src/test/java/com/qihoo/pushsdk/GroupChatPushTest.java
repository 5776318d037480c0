/*
 * Drives a pushed group message all the way to a shown notification under Robolectric. setUp
 * starts a StandInServer and a PushServer, seeds account 3001 with its token on the server and in
 * local preferences, and creates QPushHandlerService by hand. The test starts the chat kit and
 * logs 3001 in, then waits until the push server has bound that uid and group 801 is known. It
 * then pushes a transmission whose inner JSON names group 801. Robolectric does not run started
 * services, so await feeds each intent aimed at the handler into its controller while polling.
 * tearDown logs out and stops the push client before stopping either server.
 */
package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.net.NetworkLoop;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.common.AppCommonActions;
import com.qihoo.qchatkit.appintf.net.GroupNetActions;
import com.qihoo.qchatkit.push_360.QPushHandlerService;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.PushServer;
import standin.server.StandInServer;

/** A group chat's message pushed to the signed-in user shows as a notification. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatPushTest {

    private StandInServer server;
    private PushServer push;
    private Application app;
    private ServiceController<QPushHandlerService> handler;
    /**
     * Each command gets a fresh, rising start id, as the system would give, so repeated starts are
     * not taken for the same one.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // useForApp returns the server, so a single chain both starts it and keeps the reference
        // that tearDown stops.
        server = StandInServer.start().useForApp();
        push = PushServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("token", "token-3001");
        // User 3001 is given the same token on the server side and in the app's preferences.
        server.store().put("accounts", "3001", account);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // Only create() runs here; the handler gets its commands later, inside await, one for each
        // intent started for it.
        handler = Robolectric.buildService(QPushHandlerService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        QChatKitAgent.logout();
        stopPushClient();
        push.stop();
        server.stop();
    }

    /** The push client's connection is the process's: a fresh process would have none. */
    static void stopPushClient() throws Exception {
        // mLoop is private, so reflection reads it from the PushClientAgent singleton; when no
        // loop was started, only the channel below is cleared.
        Field loop = PushClientAgent.class.getDeclaredField("mLoop");
        loop.setAccessible(true);
        NetworkLoop running = (NetworkLoop) loop.get(PushClientAgent.getInstance());
        if (running != null) {
            running.stopLoop();
            // Once the loop is stopped, the field is cleared so the singleton no longer points at
            // a dead loop.
            loop.set(PushClientAgent.getInstance(), null);
        }
        // the stopped loop reports no disconnect: a bind sent on its closed channel would end the next loop
        Field channel = PushClientAgent.class.getDeclaredField("mChannel");
        channel.setAccessible(true);
        channel.set(PushClientAgent.getInstance(), null);
    }

    /** Hands the push handler the intents started for it, as the system does, until the condition holds. */
    private void await(Supplier<Boolean> condition) throws InterruptedException {
        // Polling stops after 15 seconds and the final assert then fails the test instead of
        // letting it hang.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !condition.get()) {
            // getNextStartedService takes the intent off Robolectric's queue, so each intent is
            // handled once, and intents for other services are dropped.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && QPushHandlerService.class.getName().equals(started.getComponent().getClassName())) {
                handler.withIntent(started).startCommand(0, ++startId);
            }
            // Idling runs the work the handler and the chat kit posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // The loop sleeps only when the queue was empty, so a burst of intents is drained
            // without delay.
            if (started == null) {
                Thread.sleep(20);
            }
        }
        assertTrue(condition.get());
    }

    @Test
    public void aGroupMessagePushedToTheSignedInMemberShowsAsANotification() throws Exception {
        // the signed-in main screen's start of the chat kit (MainActivity.onLoginSuccess)
        GroupNetActions.registAll();
        AppCommonActions.registAll(app);
        PepperGroupChatApplication.setContext(app);
        QChatKitAgent.init(app, new InitConfig(1, "com.ixvavan.kuaiya", "device-1", null));
        QChatKitAgent.login("3001");
        // The push is sent only after all three hold: the push server has bound 3001, the kit's
        // cache is loaded, and the kit reports membership of group 801.
        await(() -> push.isBound("3001") && QChatKitAgent.isLoadCachCompleted() && QChatKitAgent.isInGroup(801));

        // transmission.content holds JSON as an escaped string. Its send_id 801 is the
        // notification id awaited below, and msg_title and msg_content are the title and text that
        // the assertions expect.
        push.push("3001", "{\"transmission\":{\"content\":\"{\\\"send_id\\\":\\\"801\\\",\\\"msg_title\\\":\\\"Night fans\\\",\\\"msg_content\\\":\\\"Bo: see you at nine\\\"}\"}}");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The handler is still fed while waiting, because the pushed message reaches the
        // notification manager only through QPushHandlerService.
        await(() -> shadowOf(notifications).getNotification(801) != null);

        Notification shown = shadowOf(notifications).getNotification(801);
        assertEquals("Night fans", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bo: see you at nine", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
