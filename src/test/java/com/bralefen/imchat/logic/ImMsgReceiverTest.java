/*
 * Feeds raw JSON push strings into the ImMsgReceiver singleton and reads the results back through
 * MsgManager. setUp sets the current uid to 10001, resets ImApi and starts the receiver, and all
 * of this must happen before any enqueue. The tests then poll with await, because enqueue can
 * return before the message is stored or updated.
 */
package com.bralefen.imchat.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.manager.PreferenceManagerLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImMsgReceiverTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PreferenceManagerLite.setString("uid", "10001");
        ImApi.getInstance().reset();
        ImMsgReceiver.getInstance().start();
    }

    /**
     * Builds a type 39 envelope addressed to to. Its extends names the sender, the message id and
     * the seq id. content is embedded as a JSON string, so its double quotes are escaped:
     * {"type":1,"text":"hi"} goes in as {\"type\":1,\"text\":\"hi\"}.
     */
    private static String privateMessage(String to, String from, String messageId, String seqId, String content) {
        return "{\"type\":39,\"userid\":\"" + to + "\",\"time\":1700000000,\"traceid\":\"t-" + messageId + "\","
                + "\"text\":\"" + content.replace("\"", "\\\"") + "\","
                + "\"extends\":{\"userid\":\"" + from + "\",\"messageid\":\"" + messageId + "\",\"seqid\":\"" + seqId + "\"}}";
    }

    /**
     * Polls every 20 ms for up to 15 seconds for the message with the wanted status. On timeout it
     * returns whatever is stored, possibly null or with another status, so the caller's assertions
     * report the mismatch.
     */
    private static MessageBean await(String messageId, int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            MessageBean m = MsgManager.getInstance().getMessageById(messageId);
            if (m != null && m.getStatus() == status) {
                return m;
            }
            Thread.sleep(20);
        }
        return MsgManager.getInstance().getMessageById(messageId);
    }

    @Test
    public void receivedTextIsStoredUnderTheSenderAndARecallMarksIt() throws Exception {
        ImMsgReceiver.getInstance().enqueue(privateMessage("10001", "2001", "m-1", "s1",
                "{\"type\":1,\"text\":\"hi\"}"));
        MessageBean stored = await("m-1", 0);
        assertNotNull(stored);
        // The bean is filed under the sender from extends, 2001, and not under the addressee
        // 10001.
        assertEquals("2001", stored.getUid());
        assertEquals("hi", stored.getContent());
        // The envelope's time is in seconds and is stored in milliseconds: 1700000000 × 1000 =
        // 1700000000000.
        assertEquals(1700000000000L, stored.getDate());

        // The recall is a type 16 message. The replace adds a recall object whose messageId points
        // at m-1, right after the seqid.
        String recall = privateMessage("10001", "2001", "m-2", "s2", "{\"type\":16,\"text\":\"Lily recalled a message\"}")
                .replace("\"seqid\":\"s2\"", "\"seqid\":\"s2\",\"recall\":{\"messageId\":\"m-1\"}");
        ImMsgReceiver.getInstance().enqueue(recall);
        // Status 3 marks the recalled message, and the recall's text becomes its desc.
        MessageBean recalled = await("m-1", 3);
        assertEquals(3, recalled.getStatus());
        assertEquals("Lily recalled a message", recalled.getDesc());
    }

    @Test
    public void receivedGiftAndSharedCardAreStored() throws Exception {
        ImMsgReceiver.getInstance().enqueue(privateMessage("10001", "2001", "m-5", "s5",
                "{\"type\":5,\"text\":\"rose\"}"));
        ImMsgReceiver.getInstance().enqueue(privateMessage("10001", "2001", "m-14", "s14",
                "{\"type\":14,\"text\":\"A live\",\"fakeReceiver\":\"10001\"}"));
        MessageBean gift = await("m-5", 0);
        assertNotNull(gift);
        // A gift is stored with the fixed ImConst.giftMessageText as content, not its text "rose".
        assertEquals(ImConst.giftMessageText, gift.getContent());
        MessageBean card = await("m-14", 0);
        assertNotNull(card);
        // The shared card keeps type 14 and is filed under the sender 2001, even though its body
        // names 10001 as fakeReceiver.
        assertEquals(14, card.getType());
        assertEquals("2001", card.getUid());
    }
}
