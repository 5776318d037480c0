package com.bralefen.main.message.data;

import com.bralefen.manager.DbManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushMessageBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages kept for the signed-in user (column selfId), one table per push bean class:
 * paging by time, unread counts and read marks. A failed query gives an empty list or 0.
 */
public class PushDataManager {

    private static final String TAG = "PushDataManager";
    private static final String KEY_FIRST_ENTER = "push_data_first_enter";
    private static final PushDataManager INSTANCE = new PushDataManager();

    public static PushDataManager getInstance() {
        return INSTANCE;
    }

    private PushDataManager() {
    }

    private static String self() {
        String uid = UserUtilsLite.getUid();
        return uid == null ? "" : uid;
    }

    private static WhereBuilder mine() {
        return WhereBuilder.create("selfId", "=", self()).and("del", "=", 0);
    }

    private <T> List<T> select(Selector selector) {
        try {
            return DbManager.getInstance().findAll(selector);
        } catch (DbException e) {
            LivingLog.e(TAG, "query failed: " + e.getMessage());
            return new ArrayList<T>();
        }
    }

    /**
     * The user's messages newer than lastTime and, when cursor is above 0, older than cursor;
     * newest first when desc.
     */
    public <T extends BasePushMessage> List<T> queryMessages(Class<T> type, boolean desc, long lastTime, long cursor) {
        WhereBuilder where = mine().and("mTime", ">", lastTime);
        if (cursor > 0) {
            where.and("mTime", "<", cursor);
        }
        return select(Selector.from(type).where(where).orderBy("mTime", desc));
    }

    public <T extends BasePushMessage> List<T> queryAllMessages(Class<T> type, boolean desc) {
        return select(Selector.from(type).where(mine()).orderBy("mTime", desc));
    }

    public void deleteById(Class<? extends BasePushMessage> type, int id) {
        List<BasePushMessage> rows = select(Selector.from(type).where(WhereBuilder.create("_id", "=", id)));
        for (BasePushMessage row : rows) {
            row.del = 1;
            save(row);
        }
    }

    private void save(BasePushMessage message) {
        try {
            DbManager.getInstance().getDbUtils().replace(message);
        } catch (DbException e) {
            LivingLog.e(TAG, "save failed: " + e.getMessage());
        }
    }

    private int countUnread(Class<? extends BasePushMessage> type, WhereBuilder where) {
        return select(Selector.from(type).where(where.and("read", "!=", 1))).size();
    }

    /** Unread notifications of the given push type (praises, comments, forwards...). */
    public int getUnreadCount(int type) {
        return countUnread(PushNotificationBean.class, mine().and("mType", "=", type));
    }

    /** Unread notifications of every type (the dynamic messages badge). */
    public long getUnreadPostCount() {
        return countUnread(PushNotificationBean.class, mine());
    }

    /** Unread private message pushes. */
    public int getUnreadMessageCount() {
        return countUnread(PushMessageBean.class, mine());
    }

    public boolean hasUnreadMessage() {
        return getUnreadMessageCount() > 0;
    }

    public boolean hasUnread() {
        return hasUnreadMessage() || getUnreadPostCount() > 0;
    }

    /** True only the first time it is asked after install. */
    public boolean isFirstEnter() {
        boolean first = PreferenceManagerLite.getBoolean(KEY_FIRST_ENTER, true);
        if (first) {
            PreferenceManagerLite.setBoolean(KEY_FIRST_ENTER, false);
        }
        return first;
    }

    /** The local id of the newest official message, 0 when there is none. */
    public long getOfficalMessageCursor() {
        List<PushOfficialBean> newest = select(Selector.from(PushOfficialBean.class).where(mine()).orderBy("_id", true).limit(1));
        return newest.isEmpty() ? 0 : newest.get(0)._id;
    }

    public void markOfficalMessagesRead() {
        List<PushOfficialBean> unread = select(Selector.from(PushOfficialBean.class).where(mine().and("read", "!=", 1)));
        for (PushOfficialBean message : unread) {
            message.read = 1;
            save(message);
        }
    }

    /** Marks the user's notifications of the given push type read. */
    public void markTypeRead(int type) {
        List<PushNotificationBean> unread = select(Selector.from(PushNotificationBean.class)
                .where(mine().and("mType", "=", type).and("read", "!=", 1)));
        for (PushNotificationBean message : unread) {
            message.read = 1;
            save(message);
        }
    }

    /** Marks every message of the type read; returns how many were unread. */
    public int markAllRead(Class<? extends BasePushMessage> type) {
        List<BasePushMessage> unread = select(Selector.from(type).where(mine().and("read", "!=", 1)));
        for (BasePushMessage message : unread) {
            message.read = 1;
            save(message);
        }
        return unread.size();
    }

    /** Deletes (for this user) the messages of the type sent at or before the time, in seconds. */
    public void deleteUpTo(Class<? extends BasePushMessage> type, long timeSec) {
        List<BasePushMessage> rows = select(Selector.from(type).where(mine().and("mTime", "<=", timeSec)));
        for (BasePushMessage row : rows) {
            row.del = 1;
            save(row);
        }
    }
}
