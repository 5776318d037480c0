/*
 * Tests the chat image upload against the object store of a StandInServer. The first test calls
 * LiveCloudUpload.uploadFile directly, once with a seeded upload token and once with an unknown
 * one, and reads the stored object back from the s3objects table. The second test logs user 3001
 * into the chat kit and sends through QChatKitAgent.asyncSendMsg: an image to group 801, whose
 * remote URL must lead to the uploaded bytes; an image to group 802, which must end as FAIL with
 * no new object; and a text after it that must still go out. Result turns the upload callbacks
 * into a latch, and await polls the main looper.
 */
package com.qihoo.qchat.s3.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonParser;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.net.GroupNetActions;

import com.google.gson.JsonObject;
import com.qihoo.qchat.s3.upload.utils.UploadError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.server.StandInServer;

/** The chat image upload (MsgSender: upload token, LiveCloudUpload.uploadFile, file address) to the object store of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveCloudUploadTest {

    private StandInServer server;
    private File file;

    @Before
    public void setUp() throws Exception {
        // useForApp is not called here; the first test passes baseUrl explicitly, and the second
        // test calls useForApp itself.
        server = StandInServer.start();
        file = File.createTempFile("chat", ".jpg");
        // The temp file holds a known string so that the stored object can be compared after
        // decoding.
        Files.write(file.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        // Token t-1 is seeded as an entry of uploadTokens; the "stolen" token used later has no
        // entry.
        server.store().put("uploadTokens", "t-1", new JsonObject());
    }

    @After
    public void tearDown() {
        server.stop();
        file.delete();
    }

    /**
     * Either end callback counts the latch down, so done.await returns on whichever of success or
     * failure comes first; progress is ignored.
     */
    private static final class Result implements OnUploadListener {
        final CountDownLatch done = new CountDownLatch(1);
        String url;
        UploadError error;

        @Override public void onProgress(long total, long per) { }
        @Override public void onBlockProgress(int total, int per) { }
        @Override public void onFailed(UploadError e) { error = e; done.countDown(); }
        @Override public void onSuccess(String fileUrl) { url = fileUrl; done.countDown(); }
    }

    @Test
    public void anImageReachesTheStoreAndATokenItDoesNotKnowIsRefused() throws Exception {
        Result ok = new Result();
        LiveCloudUpload.uploadFile(file, "t-1", server.baseUrl(), ok);
        assertTrue(ok.done.await(20, TimeUnit.SECONDS));
        assertNull(ok.error);
        // The object key is token/file name, the same in the returned URL and in the s3objects
        // table.
        assertTrue(ok.url, ok.url.contains("/s3/t-1/" + file.getName()));
        JsonObject kept = server.store().find("s3objects", "t-1/" + file.getName());
        // The store keeps the data Base64-encoded, so it is decoded before comparing.
        assertEquals("picture bytes", new String(Base64.getDecoder().decode(kept.get("data").getAsString()), StandardCharsets.UTF_8));

        Result refused = new Result();
        LiveCloudUpload.uploadFile(file, "stolen", server.baseUrl(), refused);
        assertTrue(refused.done.await(20, TimeUnit.SECONDS));
        // The JDK's URLConnection (this host's) turns a 401 on a streamed post into an IOException, so the
        // uploader retries before it fails; Android's answers the 401 at once. Either way nothing is kept.
        assertTrue(refused.error != null && refused.url == null);
        // Whether the uploader retries or fails at once, no object appears under the refused
        // token's key.
        assertNull(server.store().find("s3objects", "stolen/" + file.getName()));
    }

    @Test
    public void aGroupChatImageIsUploadedAndGoesOutWithItsAddress() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server.useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("token", "token-3001");
        server.store().put("accounts", "3001", account);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        GroupNetActions.registAll();
        PepperGroupChatApplication.setContext(RuntimeEnvironment.getApplication());
        QChatKitAgent.init(RuntimeEnvironment.getApplication(), new InitConfig(1, "com.ixvavan.kuaiya", "device-1", null));
        QChatKitAgent.login("3001");
        try {
            // Sending starts only after the server has recorded a chat session for the login.
            await(() -> server.store().table("chatSessions").size() > 0);
            // The objects already present are counted so that the later check sees only the new
            // ones.
            int seeded = server.store().table("s3objects").size();
            Message sent = image(801);
            QChatKitAgent.asyncSendMsg(sent, null);
            await(() -> server.store().table("chatMessages").size() > 0);
            JsonObject message = server.store().table("chatMessages").entrySet().iterator().next().getValue().getAsJsonObject();
            String url = JsonParser.parseString(message.get("content").getAsString()).getAsJsonObject().get("remoteUrl").getAsString();
            // The key is everything after "/s3/"; for example, a URL ending in /s3/t-9/chat1.jpg
            // gives the key t-9/chat1.jpg.
            String key = url.substring(url.indexOf("/s3/") + 4);
            JsonObject kept = server.store().find("s3objects", key);
            assertEquals("picture bytes", new String(Base64.getDecoder().decode(kept.get("data").getAsString()), StandardCharsets.UTF_8));

            // a group that Ann is not in gives her no token: nothing is stored and the message fails
            QChatKitAgent.asyncSendMsg(image(802), null);
            AtomicReference<Message.Status> refused = new AtomicReference<>();
            // Each poll starts a fresh async query for conversation 802, and its callback stores
            // the first message's status. A result may land on a later poll, and the loop ends
            // once that status is FAIL.
            await(() -> {
                QChatAgent.getInstance().getChatManager().asyncQueryMessageList(802, 0, 10, new QChatCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> list) {
                        refused.set(list.isEmpty() ? null : list.get(0).getStatus());
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
                return refused.get() == Message.Status.FAIL;
            });
            // Exactly one new object exists, the image for 801; the send to 802 stored nothing.
            assertEquals(seeded + 1, server.store().table("s3objects").size());
            // the failed message does not hold up the ones behind it
            Message text = image(801);
            text.setType(Message.Type.TXT);
            text.addBody(new TextMessageBody("after the picture"));
            QChatKitAgent.asyncSendMsg(text, null);
            // Two chatMessages rows are expected: the first image and this text.
            await(() -> server.store().table("chatMessages").size() == 2);
        } finally {
            // Logout runs even when an assertion fails, so the kit's session does not carry into
            // other tests.
            QChatKitAgent.logout();
        }
    }

    /**
     * Builds an outgoing group-chat image from 3001 to the given group, with a fresh trace id and
     * status CREATE; its thumbnail path is the temp file whose bytes the test later finds stored.
     */
    private Message image(long groupId) {
        Message message = new Message(Message.Type.IMAGE);
        BizUser self = new BizUser();
        self.setId(3001);
        message.setFrom(self);
        Contact to = new Contact();
        to.setId(groupId);
        message.setTo(to);
        message.setConversationId(groupId);
        message.setChatType(Message.ChatType.GroupChat);
        message.setDirect(Message.Direct.SEND);
        message.setTraceId(CommonUtils.genTraceId());
        ImageMessageBody body = new ImageMessageBody();
        body.setThumbnailUrl(file.getAbsolutePath());
        message.addBody(body);
        message.setStatus(Message.Status.CREATE);
        return message;
    }

    /**
     * Polls every 50 ms for up to 15 seconds, idling the main looper each time; one last idle
     * before the assert lets posted work finish.
     */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !condition.get()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }
}
