package com.qihoo.qchatkit.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.push.service.BusinessHJReceiver;
import com.bralefen.user.UserUtilsLite;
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

import java.util.function.Supplier;

import standin.server.StandInServer;

/** A private message from the chat screen through the server stand-in and the receiver's push connection to the other user. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatServerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start().useForApp();
        for (String uid : new String[]{"3001", "3002"}) {
            JsonObject a = new JsonObject();
            a.addProperty("uid", uid);
            a.addProperty("token", "token-" + uid);
            server.store().put("accounts", uid, a);
        }
        signIn("3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void signIn(String uid) {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        ImApi.getInstance().reset();
    }

    @Test
    public void aMessageSentInTheChatReachesTheReceiver() throws Exception {
        AuchorBean peer = new AuchorBean();
        peer.uid = "3002";
        peer.nickname = "Bo";
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                        .putExtra("mAuchorBean", peer).putExtra("showType", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chat.findViewById(R.id.a2z)).setText("Hello Bo");
        chat.findViewById(R.id.a2t).performClick();
        await(() -> {
            MessageBean sent = MsgManager.getInstance().getMessageById("1");
            return sent != null && sent.getStatus() == 1;
        });
        chat.finish();

        // the receiver signs in, and the app starts its push connection as the sign-in screens do
        signIn("3002");
        PushInitManager.getInstance().initPush();
        runStartedReceiver();
        await(() -> MsgManager.getInstance().getMessageById("1") != null);
        MessageBean received = MsgManager.getInstance().getMessageById("1");
        assertEquals("3001", received.getUid());
        assertEquals("Hello Bo", received.getContent());
    }

    @Test
    public void aMessageFromAnAccountTheServerDoesNotKnowIsRefusedAndToasted() throws Exception {
        PreferenceManagerLite.setString("uid", "3003");
        UserUtilsLite.setToken("token-unknown");
        ImApi.getInstance().reset();
        AuchorBean peer = new AuchorBean();
        peer.uid = "3002";
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                        .putExtra("mAuchorBean", peer).putExtra("showType", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chat.findViewById(R.id.a2z)).setText("Hello Bo");
        chat.findViewById(R.id.a2t).performClick();
        await(() -> "not signed in".equals(ShadowToast.getTextOfLatestToast()));
        chat.finish();
        assertEquals(0, server.store().table("privateMessages").size());
    }

    /**
     * Android's part, which Robolectric leaves to the test: the receiver service that the push connection started
     * (ChatroomHelper hands each push to it) is run with the intent it was started with.
     */
    public static void runStartedReceiver() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && BusinessHJReceiver.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(BusinessHJReceiver.class, started).create().startCommand(0, 1);
                return;
            }
            if (started == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no push reached the receiver service");
    }

    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }
}
