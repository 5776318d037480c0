/*
 * Exercises the listener registry of ChatManagerImpl directly, with no network. New-message
 * listeners are registered under a conversation id and a filter type, and recall listeners under a
 * conversation id. The tests dispatch messages and record which conversation ids each listener
 * received, in order.
 */
package com.qihoo.qchat.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.chat.RecallMessageListener;
import com.qihoo.qchat.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerImplTest {

    /**
     * Only the conversation id is set, since that is the field these dispatches are checked
     * against.
     */
    private static Message message(long conversationId) {
        Message m = new Message(Message.Type.TXT);
        m.setConversationId(conversationId);
        return m;
    }

    private static class Collecting implements NewMessageListener {
        final List<Long> received = new ArrayList<>();

        @Override
        public void onReceived(List<Message> messages) {
            for (Message m : messages) {
                received.add(m.getConversationId());
            }
        }
    }

    @Test
    public void newMessagesGoToListenersOfTheirConversationAndFilter() {
        ChatManagerImpl chat = new ChatManagerImpl(QChatAgent.getInstance());
        Collecting groupTen = new Collecting();
        Collecting everything = new Collecting();
        chat.registNewMessageListener(10L, NewMessageListener.FilterType.Group, groupTen);
        // A null id with FilterType.Any registers for every conversation and every dispatch type.
        chat.registNewMessageListener(null, NewMessageListener.FilterType.Any, everything);

        chat.dispatchNewMessageListener(NewMessageListener.FilterType.Group, Arrays.asList(message(10), message(20)));
        // A Chat dispatch for conversation 10 passes the Group listener by but reaches the Any
        // listener, which ends with 10, 20, 10 in that order.
        chat.dispatchNewMessageListener(NewMessageListener.FilterType.Chat, Arrays.asList(message(10)));

        assertEquals(Arrays.asList(10L), groupTen.received);
        assertEquals(Arrays.asList(10L, 20L, 10L), everything.received);
        assertTrue(chat.isListeningNewMsg(10));
        // Conversation 20 has no listener of its own, and the null-id Any listener does not make
        // it count as listened to.
        assertFalse(chat.isListeningNewMsg(20));

        chat.unregistNewMessageListener(10L, NewMessageListener.FilterType.Group, groupTen);
        assertFalse(chat.isListeningNewMsg(10));
        // After unregistering, a new Group dispatch for 10 adds nothing, so groupTen stays at one
        // entry.
        chat.dispatchNewMessageListener(NewMessageListener.FilterType.Group, Arrays.asList(message(10)));
        assertEquals(1, groupTen.received.size());
    }

    @Test
    public void recallsReachOnlyTheirConversationAndAFailingListenerDoesNotStopOthers() {
        ChatManagerImpl chat = new ChatManagerImpl(QChatAgent.getInstance());
        final List<Long> recalled = new ArrayList<>();
        // The throwing listener is registered first, so the second one receives the recall only if
        // dispatch goes on after an exception.
        chat.registRecallMessageListener(30L, new RecallMessageListener() {
            @Override
            public void onRecallReceived(Message message) {
                throw new IllegalStateException("screen gone");
            }
        });
        chat.registRecallMessageListener(30L, new RecallMessageListener() {
            @Override
            public void onRecallReceived(Message message) {
                recalled.add(message.getConversationId());
            }
        });

        // A recall for conversation 31 reaches no listener; only the one for 30 is recorded.
        chat.dispatchRecallMessageListener(message(31));
        chat.dispatchRecallMessageListener(message(30));

        assertEquals(Arrays.asList(30L), recalled);
    }
}
