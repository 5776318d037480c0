package com.bralefen.main.message.chatlist;

import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushMessageBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Read marks and deletions of the message center's lists: private chats (MessageBean rows owned
 * by the signed-in user, times in ms) and the push lists (PushDataManager, times in s). Every
 * change of unread state posts a MessageUnReadNumBean, so badges recount.
 */
public class MessageUtils {

    private static final String TAG = "MessageUtils";
    /** Type of the notifications shown in the secretary list. */
    private static final int SECRETARY_NOTICE_TYPE = 233;

    private static volatile String currentChatUid;

    private MessageUtils() {
    }

    /** Creates the message tables, so the first count does not wait for it. */
    public static void init() {
        DbManager db = DbManager.getInstance();
        db.createTable(MessageBean.class);
        db.createTable(PushMessageBean.class);
        db.createTable(PushNotificationBean.class);
        db.createTable(PushOfficialBean.class);
    }

    /** The uid of the chat on screen; its incoming messages count as read. */
    public static void setCurrentChatUid(String uid) {
        currentChatUid = uid;
    }

    public static String getCurrentChatUid() {
        return currentChatUid;
    }

    /** Forgets the chat that was on screen (a live starts over it). */
    public static void clearTopData() {
        currentChatUid = null;
    }

    private static String owner() {
        String uid = UserUtilsLite.getUid();
        return uid == null ? "" : uid;
    }

    private static List<MessageBean> chats(WhereBuilder where) {
        try {
            return DbManager.getInstance().findAll(Selector.from(MessageBean.class).where(where));
        } catch (DbException e) {
            LivingLog.e(TAG, "query failed: " + e.getMessage());
            return new ArrayList<MessageBean>();
        }
    }

    private static void markChatsRead(WhereBuilder where) {
        for (MessageBean message : chats(where.and("read", "=", false))) {
            message.setRead(true);
            try {
                DbManager.getInstance().getDbUtils().replace(message);
            } catch (DbException e) {
                LivingLog.e(TAG, "save failed: " + e.getMessage());
            }
        }
    }

    private static void deleteChats(WhereBuilder where) {
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            db.execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(db, MessageBean.class, where));
        } catch (DbException e) {
            LivingLog.e(TAG, "delete failed: " + e.getMessage());
        }
    }

    private static void notifyUnreadChanged() {
        boolean allRead = PushDataManager.getInstance().getUnreadMessageCount() == 0
                && chats(WhereBuilder.create("owner", "=", owner()).and("read", "=", false)).isEmpty();
        EventBusManager.getInstance().getBus().post(new MessageUnReadNumBean(allRead));
    }

    public static void updateUnreadCount() {
        notifyUnreadChanged();
    }

    public static void clearChatUnread(String uid) {
        markChatsRead(WhereBuilder.create("owner", "=", owner()).and("uid", "=", uid));
        notifyUnreadChanged();
    }

    public static void clearUnread(String uid) {
        clearChatUnread(uid);
    }

    /** All private chats and private message pushes read. */
    public static void clearImUnread() {
        markChatsRead(WhereBuilder.create("owner", "=", owner()));
        PushDataManager.getInstance().markAllRead(PushMessageBean.class);
        notifyUnreadChanged();
    }

    public static void clearNoticeUnread() {
        PushDataManager.getInstance().markAllRead(PushNotificationBean.class);
        notifyUnreadChanged();
    }

    public static void clearOfficialUnread() {
        PushDataManager.getInstance().markOfficalMessagesRead();
        notifyUnreadChanged();
    }

    public static void clearSecretaryUnread() {
        PushDataManager data = PushDataManager.getInstance();
        data.markTypeRead(SECRETARY_NOTICE_TYPE);
        data.markAllRead(PushAreaControllerBean.class);
        data.markAllRead(PushPrivilegeBean.class);
        data.markAllRead(PushDatePlayBean.class);
        notifyUnreadChanged();
    }

    public static void clearAllUnread() {
        markChatsRead(WhereBuilder.create("owner", "=", owner()));
        PushDataManager data = PushDataManager.getInstance();
        data.markAllRead(PushMessageBean.class);
        data.markAllRead(PushNotificationBean.class);
        data.markOfficalMessagesRead();
        data.markAllRead(PushAreaControllerBean.class);
        data.markAllRead(PushPrivilegeBean.class);
        data.markAllRead(PushDatePlayBean.class);
        notifyUnreadChanged();
    }

    /** Notifications of one push type read (a tab of the dynamic messages). */
    public static void markTypeRead(int type) {
        PushDataManager.getInstance().markTypeRead(type);
        notifyUnreadChanged();
    }

    /** The chat with uid up to the time (ms). */
    public static void deleteChatMessages(String uid, long timeMs) {
        deleteChats(WhereBuilder.create("owner", "=", owner()).and("uid", "=", uid).and("date", "<=", timeMs));
        notifyUnreadChanged();
    }

    /** Incoming chats (the list of messages from users not followed) up to the time (ms). */
    public static void deleteUnfollowedMessages(long timeMs) {
        deleteChats(WhereBuilder.create("owner", "=", owner()).and("outgoing", "=", false).and("date", "<=", timeMs));
        notifyUnreadChanged();
    }

    /** Secret-live password requests (private message pushes) up to the time (ms). */
    public static void deleteSecretHelperMessages(long timeMs) {
        PushDataManager.getInstance().deleteUpTo(PushMessageBean.class, timeMs / 1000);
        notifyUnreadChanged();
    }

    public static void deleteOfficialMessages(long timeSec) {
        PushDataManager.getInstance().deleteUpTo(PushOfficialBean.class, timeSec);
        notifyUnreadChanged();
    }

    public static void deleteSecretaryMessages(long timeSec) {
        PushDataManager data = PushDataManager.getInstance();
        data.deleteUpTo(PushAreaControllerBean.class, timeSec);
        data.deleteUpTo(PushPrivilegeBean.class, timeSec);
        data.deleteUpTo(PushDatePlayBean.class, timeSec);
        notifyUnreadChanged();
    }

    /** The assistant's notifications up to the time (s). */
    public static void deleteAssistantMessages(long timeSec) {
        PushDataManager.getInstance().deleteUpTo(PushNotificationBean.class, timeSec);
        notifyUnreadChanged();
    }
}
