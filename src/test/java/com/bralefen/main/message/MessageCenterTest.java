/*
 * Writes notices and chat messages straight into the local database through DbManager, then checks
 * PushDataManager's unread counts and queries, and MessageUtils' read and delete calls, against
 * those rows. The test object also subscribes to the app's event bus and records each
 * MessageUnReadNumBean posted, so tests can count or inspect them.
 */
package com.bralefen.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.bean.PushNotificationBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The message center's unread counts, read marks and deletions over the local message store. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    /**
     * The signed-in uid, set as a preference in setUp and used as the owner of every chat row.
     */
    private static final String ME = "1001";
    private final List<MessageUnReadNumBean> unreadEvents = new ArrayList<>();

    @Subscribe
    public void onUnread(MessageUnReadNumBean bean) {
        unreadEvents.add(bean);
    }

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PreferenceManagerLite.setString("uid", ME);
        MessageUtils.init();
        // the store outlives a test (one database per process): start each test empty
        DbManager.getInstance().execNonQuery("DELETE FROM \"PushNotificationBean\"");
        DbManager.getInstance().execNonQuery("DELETE FROM \"MessageBean\"");
        EventBusManager.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from receiving events after its test ends.
        EventBusManager.getInstance().getEventBus().unregister(this);
    }

    /**
     * replace inserts or overwrites the row; read is 0 for unread and 1 for read, as the counts
     * below show.
     */
    private static void notice(String self, int type, long time, int read) throws Exception {
        PushNotificationBean bean = new PushNotificationBean();
        bean.selfId = self;
        bean.mType = type;
        bean.mTime = time;
        bean.read = read;
        DbManager.getInstance().getDbUtils().replace(bean);
    }

    /**
     * Each chat row is incoming and owned by ME, and chatsWith finds rows by their uid.
     */
    private static void chat(String uid, long date, boolean read) throws Exception {
        MessageBean message = new MessageBean();
        message.setOwner(ME);
        message.setUid(uid);
        message.setDate(date);
        message.setRead(read);
        message.setOutgoing(false);
        DbManager.getInstance().getDbUtils().replace(message);
    }

    private static List<MessageBean> chatsWith(String uid) throws Exception {
        return DbManager.getInstance().findAll(Selector.from(MessageBean.class).where(WhereBuilder.create("uid", "=", uid)));
    }

    @Test
    public void unreadNoticesCountPerTypeForTheSignedInUserUntilTheTabIsRead() throws Exception {
        notice(ME, 22, 100, 0);
        notice(ME, 22, 200, 0);
        notice(ME, 22, 300, 1);
        notice(ME, 23, 400, 0);
        notice("2002", 22, 500, 0);
        PushDataManager data = PushDataManager.getInstance();

        // Trace: type 22 has two unread rows for ME, while the read row at 300 and the row of user
        // 2002 do not count. Type 23 has one, so the post total is 2 + 1 = 3.
        assertEquals(2, data.getUnreadCount(22));
        assertEquals(1, data.getUnreadCount(23));
        assertEquals(3, data.getUnreadPostCount());

        MessageUtils.markTypeRead(22);

        assertEquals(0, data.getUnreadCount(22));
        assertEquals(1, data.getUnreadCount(23));
        // Marking type 22 read posts exactly one unread event.
        assertEquals(1, unreadEvents.size());
    }

    @Test
    public void noticesPageByTimeAndDeletedOnesStayHidden() throws Exception {
        notice(ME, 22, 100, 0);
        notice(ME, 22, 200, 0);
        notice(ME, 22, 300, 0);
        PushDataManager data = PushDataManager.getInstance();

        // Both bounds, 100 and 300, are left out, so of 100, 200 and 300 only 200 comes back.
        List<PushNotificationBean> page = data.queryMessages(PushNotificationBean.class, true, 100, 300);
        assertEquals(1, page.size());
        assertEquals(200, page.get(0).mTime);

        List<PushNotificationBean> all = data.queryAllMessages(PushNotificationBean.class, true);
        // With true the rows come newest first, so the row at 300 heads the list.
        assertEquals(300, all.get(0).mTime);
        data.deleteById(PushNotificationBean.class, all.get(0)._id);
        MessageUtils.deleteAssistantMessages(100);

        // After 300 is deleted by id and the assistant notices up to 100 are deleted, only 200
        // remains, and it is also the one unread post left.
        List<PushNotificationBean> left = data.queryAllMessages(PushNotificationBean.class, true);
        assertEquals(1, left.size());
        assertEquals(200, left.get(0).mTime);
        assertEquals(1, data.getUnreadPostCount());
    }

    @Test
    public void aChatIsReadAndDeletedUpToTheChosenTimeOnly() throws Exception {
        chat("a", 1000, false);
        chat("a", 2000, false);
        chat("b", 1500, false);

        MessageUtils.clearChatUnread("a");
        for (MessageBean m : chatsWith("a")) {
            assertTrue(m.isRead());
        }
        assertFalse(chatsWith("b").get(0).isRead());
        // Chat b still has an unread message, so the last event does not report all chats read.
        assertFalse(unreadEvents.get(unreadEvents.size() - 1).isChatAllRead);

        MessageUtils.deleteChatMessages("a", 1000);
        // The cut at 1000 includes that time: a's row at 1000 goes, the one at 2000 stays, and b
        // is untouched.
        assertEquals(1, chatsWith("a").size());
        assertEquals(2000, chatsWith("a").get(0).getDate());
        assertEquals(1, chatsWith("b").size());
    }
}
