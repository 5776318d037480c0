/*
 * Checks ConversationUpdateInfo for conversation 7: which message it keeps as the last one, and
 * how its unread and at-me deltas move, including below zero.
 */
package com.qihoo.qchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationUpdateInfoTest {

    private static Message at(long time) {
        Message m = new Message(Message.Type.TXT);
        m.setMsgTime(time);
        return m;
    }

    @Test
    public void lastMessageIsTheNewestAndASameTimeRecallTakesItsPlace() {
        ConversationUpdateInfo info = new ConversationUpdateInfo(7);
        Message newest = at(200);
        info.updateLastMsg(newest);
        // An older message (time 100 < 200) does not replace the last one.
        info.updateLastMsg(at(100));
        assertSame(newest, info.getLastMsg());

        Message recallNotice = at(200);
        // An equal time of 200 does replace it, so a tie goes to the later update.
        info.updateLastMsg(recallNotice);
        assertSame(recallNotice, info.getLastMsg());
    }

    @Test
    public void countsMoveBothWays() {
        ConversationUpdateInfo info = new ConversationUpdateInfo(7);
        info.incUnreadCount();
        info.incUnreadCount();
        info.decUnReadCount();
        info.incAtMeCount();
        info.decAtMeCount();
        info.decAtMeCount();
        // Net deltas: unread is +2 - 1 = 1 and at-me is +1 - 2 = -1.
        assertEquals(1, info.getUnreadDelta());
        assertEquals(-1, info.getAtMeDelta());
        assertEquals(7, info.getConversationId());
    }
}
