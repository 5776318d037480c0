/*
 * Exercises the ImApi singleton's message, contact and relation bookkeeping directly, with no
 * activity or server. Each test works on the one shared instance, so setUp resets it first.
 * Without the reset, messages, contacts and remind state from one test would carry into the next.
 */
package com.bralefen.imchat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.model.OfficalMessageEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImApiTest {

    private ImApi api;

    @Before
    public void setUp() {
        api = ImApi.getInstance();
        api.reset();
    }

    @Test
    public void receivedMessageIsStoredOnceAndCountsAsUnread() {
        // saveMessage returns a non-null bean for a message it has not seen.
        MessageBean msg = api.createMessage("1001", "hi", MessageBean.TYPE_TEXT, "", "", 0, "m1", "t1", "77", 5000L);
        assertNotNull(api.saveMessage(msg));
        // the same seqid again is a repeat
        assertNull(api.saveMessage(api.createMessage("1001", "hi", MessageBean.TYPE_TEXT, "", "", 0, "m1", "t1", "77", 5000L)));

        ContactBean contact = new ContactBean();
        contact.setUserid("1001");
        // Saving the contact together with the message takes the message text as its snippet and
        // counts this one received message as unread.
        api.saveContact(contact, msg, false, false);
        assertEquals("hi", api.getContact("1001").getSnippet());
        assertEquals(1, api.getContact("1001").getUnreadCount());
    }

    @Test
    public void updateMessageCopiesOnlyTheNamedColumns() {
        // stored is the bean insertMessage returns, and the assertions read it back, so
        // updateMessage writes into that instance.
        MessageBean stored = api.insertMessage(api.createMessage("1002", "x", MessageBean.TYPE_AUDIO, "a", "b"));
        MessageBean change = stored.clone();
        change.setStatus(MessageBean.STATUS_FAIL);
        change.setDesc("failed");
        change.setUrl1("new");
        // Only status and desc are named, so stored takes STATUS_FAIL and "failed" from the clone
        // while url1 keeps "a" rather than "new".
        api.updateMessage(change, "status", "desc");

        assertEquals(MessageBean.STATUS_FAIL, stored.getStatus());
        assertEquals("failed", stored.getDesc());
        assertEquals("a", stored.getUrl1());
    }

    @Test
    public void strangersAreRemindedOnceFriendsNever() {
        // The first call for a stranger is true and the second false, so needRemind records that
        // the reminder was given.
        assertTrue(api.needRemind("2001"));
        assertFalse(api.needRemind("2001"));
        // Once updateRelation has made 2002 a friend, needRemind is false even on its first call
        // for that user.
        api.updateRelation("2002", false, true);
        assertTrue(api.isFriend("2002"));
        assertFalse(api.needRemind("2002"));
        // No assertion follows; the call only has to complete without throwing.
        api.markSecretAckReplied(Collections.singletonList("2002"));
    }

    @Test
    public void officialMessagesComeNewestFirstAsCardsOrText() {
        // A text body that is JSON with title, cover, content and scheme becomes a card entry,
        // while plain text stays a text entry.
        MessageBean card = api.createMessage("9", "{\"title\":\"T\",\"cover\":\"http://c\",\"content\":\"C\",\"scheme\":\"s\"}",
                MessageBean.TYPE_TEXT, "", "", 0, "", "", "1", 1000L);
        MessageBean text = api.createMessage("9", "plain", MessageBean.TYPE_TEXT, "", "", 0, "", "", "2", 2000L);
        api.saveMessage(card);
        api.saveMessage(text);

        // The message with 2000 comes before the one with 1000. Text entries have viewType 0 and
        // cards viewType 1.
        ArrayList<OfficalMessageEntry> entries = api.getOfficalMessages(0, 9);
        assertEquals(2, entries.size());
        assertEquals("plain", entries.get(0).contents);
        assertEquals(0, entries.get(0).viewType);
        assertEquals("T", entries.get(1).title);
        assertEquals(1, entries.get(1).viewType);
        // Starting at 1 skips the newest entry, leaving only the card.
        assertEquals(1, api.getOfficalMessages(1, 9).size());
    }
}
