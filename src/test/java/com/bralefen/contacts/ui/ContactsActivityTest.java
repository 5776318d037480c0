/*
 * Checks ContactsActivity end to end for a signed-in user with a recent group chat and three saved
 * chat peers. The peers must be sorted by the pinyin of their names, with a letter header on the
 * first row of each letter, and a row tap must open the chat through ARouter. Set-up runs through
 * the real code paths: the chat kit logs in against the test server, and a second account posts to
 * a group through post. Each peer is then saved by opening and finishing ImChatActivity. await
 * fails with "timed out" after 15 s, so a stage that never completes stops the test right there.
 */
package com.bralefen.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.net.GroupNetActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        // Logs the chat kit out before the server stops, so its session does not outlive this
        // test.
        QChatKitAgent.logout();
        server.stop();
    }

    @Test
    public void aUserWithARecentGroupChatSeesTheChatPeersByLetterAndBackClosesTheScreen() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start().useForApp();
        // Two accounts with tokens: 3001 is the user, and 3002 is the other group member who
        // posts.
        for (String uid : new String[]{"3001", "3002"}) {
            JsonObject a = new JsonObject();
            a.addProperty("uid", uid);
            a.addProperty("token", "token-" + uid);
            server.store().put("accounts", uid, a);
        }
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");

        // a recent group chat: Bo wrote in the group "Night fans" of the stand-in's chat server
        GroupNetActions.registAll();
        PepperGroupChatApplication.setContext(RuntimeEnvironment.getApplication());
        QChatKitAgent.init(RuntimeEnvironment.getApplication(), new InitConfig(1, "com.ixvavan.kuaiya", "device-1", null));
        QChatKitAgent.login("3001");
        // The chat kit's login has reached the server once it holds a chat session. The group post
        // and the group lookup come after that.
        await(() -> server.store().table("chatSessions").size() > 0);
        // The post uses 3002's token and group 801, so the user's recent group list gains an
        // entry.
        post("/group/sendMsg", "token=token-3002&gid=801&msgType=1&content=Hi&traceId=t-1");
        QChatKitAgent.asyncGetGroupInfo(801, 0, null);
        // getLimitList(20) returning at least one group shows that the recent group chat is in.
        await(() -> {
            List<?> groups = QChatAgent.getInstance().getLimitList(20);
            return groups != null && !groups.isEmpty();
        });

        // chat peers: the user opened a chat with each (the chat screen saves its peer)
        String[][] peers = {{"5003", "Lin"}, {"5001", "Bo"}, {"5002", "李明"}};
        for (String[] p : peers) {
            AuchorBean peer = new AuchorBean();
            peer.uid = p[0];
            peer.nickname = p[1];
            // Opening and finishing the chat screen with a peer in its extras is how each peer
            // gets saved as a contact. The wait on getContact makes each save complete before the
            // list is built.
            Robolectric.buildActivity(ImChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                    .putExtra("mAuchorBean", peer).putExtra("showType", 0)).setup().get().finish();
            await(() -> ImApi.getInstance().getContact(p[0]) != null);
        }

        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        ContactsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.contacts_list);
        // the list is built off the main thread, then shown on it
        await(() -> list.getAdapter().getCount() > 0);
        // by the pinyin of the names (李明 is "liming"); each letter's first row shows the letter
        String[] names = {"Bo", "李明", "Lin"};
        // Sorted by pinyin, the second name comes before the third because its third letter, m,
        // precedes n. A letter header shows only on a letter's first row, so the third row, also
        // under L, has none.
        String[] letters = {"B", "L", null};
        assertEquals(3, list.getAdapter().getCount());
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // Rows are taken straight from the adapter with no view to reuse, so they are checked
            // whether or not the list has laid them out.
            rows[i] = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) rows[i].findViewById(R.id.G)).getText().toString());
            TextView letter = rows[i].findViewById(R.id.H);
            assertEquals(letters[i] != null, letter.getVisibility() == View.VISIBLE);
            if (letters[i] != null) {
                assertEquals(letters[i], letter.getText().toString());
            }
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_index).getVisibility());
        assertFalse(activity.findViewById(R.id.contacts_empty).isShown());

        // a tap on a row opens the chat with that peer through the "/activity/imchatactivity" route
        // ARouter keeps the application of the run that set it up first: once the app's own
        // set-up is done, start it again on this one
        for (int i = 0; i < 100; i++) {
            try {
                ARouter.getInstance();
                break;
            } catch (RuntimeException notYet) {
                Thread.sleep(50);
            }
        }
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
        // Clears earlier starts, such as the chat screens opened above, so the next started
        // activity is the one the tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The third row is peer 5003, so the chat must start with receiverUid 5003.
        rows[2].findViewById(R.id.F).performClick();
        Intent[] chat = new Intent[1];
        await(() -> (chat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ImChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals("5003", chat[0].getStringExtra("receiverUid"));

        activity.findViewById(R.id.contacts_back).performClick();
        assertTrue(activity.isFinishing());
        // the full screen has no tap-outside area
        assertEquals(View.GONE, activity.findViewById(R.id.contacts_outside).getVisibility());
    }

    /** A request of another member to the chat server's stand-in. */
    private void post(String path, String form) throws Exception {
        // Sends a form-encoded POST to the server's base URL plus the path and requires errno 0 in
        // the JSON answer. The try blocks close both streams.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            assertEquals(0, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("errno"));
        }
    }

    /**
     * Checks the condition after each idle and sleeps 50 ms between checks. Unlike the other
     * waits, it asserts at the end, so a timeout fails here.
     */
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
