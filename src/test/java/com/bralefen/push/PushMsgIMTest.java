/*
 * Checks that the IM push handler turns a type-39 push JSON into a system notification. The sender
 * id and nickname sit under "extends", and the message itself is a second JSON string inside
 * "text". The notification is posted under the sender id's hashCode, so a later message from the
 * same sender replaces the earlier one. Inner type 1 shows its own text, while inner type 3 shows
 * the default tip line. A push with no sender, or one that is not JSON, returns null and posts
 * nothing.
 */
package com.bralefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.logic.ImConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMsgIMTest {
    private NotificationManager manager;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The notification manager is taken from the Robolectric application, so its shadow sees
        // everything the handler posts.
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The inner message is escaped JSON inside the outer "text" string; for example, type 1 and
     * "hello" become {"type":1,"text":"hello"}.
     */
    private static String imMessage(String sender, String nickname, int type, String text) {
        return "{\"type\":39,\"extends\":{\"userid\":\"" + sender + "\",\"nickname\":\"" + nickname
                + "\"},\"text\":\"{\\\"type\\\":" + type + ",\\\"text\\\":\\\"" + text + "\\\"}\"}";
    }

    @Test
    public void privateMessageShowsSenderAndTextAndOpensTheChat() {
        Notification n = PushMsgIM.getInstance().push(imMessage("2001", "Lily", 1, "hello"), PushMsgIM.TYPE_IM);

        // The lookup uses "2001".hashCode() because that is the id the notification is posted
        // under.
        Notification shown = shadowOf(manager).getNotification("2001".hashCode());
        assertEquals(n, shown);
        assertEquals("Lily", shadowOf(shown).getContentTitle().toString());
        assertEquals("hello", shadowOf(shown).getContentText().toString());
        // The content intent is a PendingIntent, and the intent saved in it carries the sender id
        // and push type.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("2001", opened.getStringExtra(PushMsgIM.EXTRA_USER_ID));
        assertEquals(PushMsgIM.TYPE_IM, opened.getIntExtra(PushMsgIM.EXTRA_PUSH_TYPE, 0));
    }

    @Test
    public void otherKindsShowTheNewMessageLineAndOneSenderKeepsOneNotification() {
        PushMsgIM.getInstance().push(imMessage("2002", "Tom", 1, "first"), PushMsgIM.TYPE_IM);
        // The same sender with inner type 3 reuses id "2002".hashCode(), so one notification
        // remains, and its text becomes the default tip line instead of "ignored".
        PushMsgIM.getInstance().push(imMessage("2002", "Tom", 3, "ignored"), PushMsgIM.TYPE_IM);

        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification("2002".hashCode());
        assertEquals(ImConst.defaultTipText, shadowOf(shown).getContentText().toString());
    }

    @Test
    public void messageWithoutSenderIsNotShown() {
        // Without an extends block there is no sender, so push returns null; text that is not JSON
        // also gives null instead of an exception.
        assertNull(PushMsgIM.getInstance().push("{\"type\":39,\"text\":\"{}\"}", PushMsgIM.TYPE_IM));
        assertNull(PushMsgIM.getInstance().push("not json", PushMsgIM.TYPE_IM));
        // Robolectric gives each test a fresh notification manager, so 0 here covers only the two
        // calls above.
        assertEquals(0, shadowOf(manager).size());
    }
}
