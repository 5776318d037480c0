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
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.push.PushMessage;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import standin.server.StandInServer;

/** A private message from the chat screen through the chat server's stand-in to the other user. */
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

        JsonArray pushes = server.store().table("privatePushes").getAsJsonArray("3002");
        assertEquals(1, pushes.size());
        signIn("3002");
        ImMsgReceiver.getInstance().start();
        PushMessage.getInstance(RuntimeEnvironment.getApplication()).processMessage(pushes.get(0).getAsString(), 100);
        await(() -> MsgManager.getInstance().getMessageById("1") != null);
        MessageBean received = MsgManager.getInstance().getMessageById("1");
        assertEquals("3001", received.getUid());
        assertEquals("Hello Bo", received.getContent());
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
