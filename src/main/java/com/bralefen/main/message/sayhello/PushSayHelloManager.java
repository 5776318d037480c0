/*
 * Keeps the greeting messages stored in the local database for the current user: counting them,
 * finding the time of one of them, marking them read and deleting them. Each query filters on
 * receiver equal to UserUtilsLite.getUid(), so it only sees that user's rows. Reads hold the read
 * lock of DbUtils.LOCK and writes hold its write lock. On an exception the stack trace is printed
 * and a fallback is returned: Long.MAX_VALUE for the time and 0 for the counts. Deleting, and
 * markAllReadAndNotify, post a MessageUnReadNumBean(false) event so that unread badges can update.
 */
package com.bralefen.main.message.sayhello;

import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.PushSayHelloBean;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

/**
 * Description :招呼消息处理
 */

public class PushSayHelloManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile PushSayHelloManager instance = null;

    public static PushSayHelloManager getInstance() {
        if (instance == null) {
            synchronized (PushSayHelloManager.class) {
                if (instance == null) {
                    instance = new PushSayHelloManager();
                }
            }
        }
        return instance;
    }

    /**
     * sql delete before time
     *
     * @param beforetime before time, 0 or less deletes all
     */
    public void deleteOlderThan(long beforetime) {
        try {
            // All reads and writes here hold DbUtils.LOCK, and finally always releases it.
            // Errors are printed and swallowed, never thrown to the caller.
            DbUtils.LOCK.writeLock().lock();
            // Limited to rows of the current user, as returned by UserUtilsLite.getUid().
            String sql = "delete from PushSayHelloBean where  receiver = '" + UserUtilsLite.getUid() + "'";
            // With beforetime 0 or below the time clause is left off, and every row of the user is
            // deleted.
            if (beforetime > 0) {
                sql += " and mTime < " + beforetime;
            }
            DbManager.getInstance().execNonQuery(sql);
            // Posted while the write lock is still held, and only after the delete has run without
            // an exception.
            EventBusManager.getInstance().getEventBus().post(new MessageUnReadNumBean(false));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.LOCK.writeLock().unlock();
        }
    }

    /**
     * 获取最早的一条招呼的时间
     */
    public long getEarliestTime() {
        try {
            DbUtils.LOCK.readLock().lock();
            DbManager db = DbManager.getInstance();
            Selector s = Selector.from(PushSayHelloBean.class);
            s.where(WhereBuilder.create("receiver", "=", UserUtilsLite.getUid()));
            // Sorted by mTime and limited to one row, so only a single bean is loaded.
            s.orderBy("mTime", true);
            s.limit(1);
            List<PushSayHelloBean> list = db.findAll(s);
            if (list != null && list.size() == 1 && list.get(0) != null) {
                //毫秒值校正
                if (list.get(0).mTime < 9999999999L) {
                    // Values below 9999999999 are taken as seconds, e.g. 1500000000 becomes
                    // 1500000000000 ms; larger values are left as milliseconds.
                    list.get(0).mTime = list.get(0).mTime * 1000L;
                }
                return list.get(0).mTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.LOCK.readLock().unlock();
        }
        // Reached when there is no row or the query fails, so callers get Long.MAX_VALUE instead
        // of a real time.
        return Long.MAX_VALUE;
    }

    /**
     * 获取未读招呼数
     */
    public long getUnreadCount() {
        try {
            DbUtils.LOCK.readLock().lock();
            DbManager db = DbManager.getInstance();
            WhereBuilder w = WhereBuilder.create("receiver", "=", UserUtilsLite.getUid());
            // Unread means isRead equal to 0; markAllRead sets it to 1.
            w.and("isRead", "=", "0");
            return db.count(PushSayHelloBean.class, w);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.LOCK.readLock().unlock();
        }
        return 0L;
    }

    /**
     * 获取招呼总量
     */
    public long getTotalCount() {
        try {
            DbUtils.LOCK.readLock().lock();
            DbManager db = DbManager.getInstance();
            WhereBuilder w = WhereBuilder.create("receiver", "=", UserUtilsLite.getUid());
            return db.count(PushSayHelloBean.class, w);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.LOCK.readLock().unlock();
        }
        return 0L;
    }

    /**
     * 标记所有招呼已读
     */
    public void markAllRead() {
        try {
            DbUtils.LOCK.writeLock().lock();
            // Posts no event; use markAllReadAndNotify to update unread listeners.
            DbManager.getInstance().execNonQuery("update PushSayHelloBean set isRead = 1 where  receiver = '" + UserUtilsLite.getUid() + "'");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.LOCK.writeLock().unlock();
        }
    }

    /**
     * The event is posted after markAllRead has released the write lock, and it is posted even if
     * the update failed.
     */
    public void markAllReadAndNotify() {
        markAllRead();
        EventBusManager.getInstance().getEventBus().post(new MessageUnReadNumBean(false));
    }


}
