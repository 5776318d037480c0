/*
 * Maps group objects to and from rows of the group table in a WCDB database, using the mDB handle
 * and the openDB/closeDB pair inherited from AbstractTableHelper. genContentValues turns a group
 * into a row for writing, and genGroup turns one cursor row back into a group for query. Each
 * public operation opens the database, does its work and closes it again before returning, so no
 * cursor or transaction outlives a call.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;

import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊
 */
public class GroupTableHelper extends AbstractTableHelper implements
        ITableHelperInterface<QHGroup> {

    public static final String FEILD_GROUP_ID = "groupId";
    public static final String FEILD_GROUP_NAME = "groupName";
    public static final String FEILD_OWNER_ID = "ownerId";
    public static final String FEILD_AVATAR_URL = "avatarUrl";
    public static final String FEILD_MEMBER_VERSION = "memberVersion";
    public static final String FEILD_MEMBER_TOTAL = "memberTotal";
    public static final String FEILD_GROUP_NOTICE = "groupNotice";
    public static final String FEILD_JOIN_CHECK = "joinCheck";
    public static final String FEILD_TYPE = "type";
    public static final String FEILD_IS_TOP = "isTop";
    public static final String FEILD_TOP_TIME = "topTime";
    public static final String FEILD_IS_NOT_DISTURB = "isNotDisturb";
    public static final String FEILD_LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String FEILD_GROUP_STATUS = "groupStatus";
    public static final String FEILD_EXT_INFO = "extInfo";

    /**
     * Each "?" placeholder is bound from the args array passed to query; CONDITION_ALL_GROUP needs
     * exactly two status values.
     */
    public static final String CONDITION_GROUP_ID = FEILD_GROUP_ID + "=?";
    public static final String CONDITION_GROUP_STATUS = FEILD_GROUP_STATUS + "=?";
    public static final String CONDITION_ALL_GROUP = FEILD_GROUP_STATUS + " in (?,?)";

    /**
     * Sorts rows with a higher isTop value ahead of rows with a lower one.
     */
    public static final String ORDER_TOP_DESC = FEILD_IS_TOP + " desc";

    public GroupTableHelper(Context context, String dbName, String dbPassword) {
        super(context, dbName, dbPassword);
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.bizGroup.toString();
    }

    /**
     * Status, isTop/topTime and isNotDisturb are put only when the group carries a set value for
     * them. A group built from partial data therefore produces ContentValues without those keys,
     * and the database keeps its default or existing value for those columns instead of having it
     * overwritten.
     */
    public static ContentValues genContentValues(QHGroup group) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FEILD_GROUP_ID, group.getId());
        contentValues.put(FEILD_GROUP_NAME, group.getGroupName());
        contentValues.put(FEILD_OWNER_ID, group.getOwnerId());
        contentValues.put(FEILD_AVATAR_URL, group.getAvatar());
        contentValues.put(FEILD_GROUP_NOTICE, group.getGroupNotice());
        contentValues.put(FEILD_LAST_MODIFIED_TIME, group.getLastModifiedTime());
        contentValues.put(FEILD_MEMBER_VERSION, group.getMemberVersion());
        contentValues.put(FEILD_MEMBER_TOTAL, group.getMemberTotal());
        contentValues.put(FEILD_EXT_INFO, group.getExtInfo());
        contentValues.put(FEILD_JOIN_CHECK, group.getJoinCheck());
        contentValues.put(FEILD_TYPE, group.getType());

        // DEFAULT is treated as "status not set", so the status column is omitted rather than
        // written.
        if (QHGroup.GroupStatus.DEFAULT != group.getGroupStatus()) {
            contentValues.put(FEILD_GROUP_STATUS, group.getGroupStatus().getValue());
        }

        // -1 means the value was never set, so the column is left untouched
        int isTop = group.getTopOriginValue();
        if (-1 != isTop) {
            contentValues.put(FEILD_IS_TOP, isTop);
            long topTime = group.getTopTime();
            // The pin time is cleared whenever the group is unpinned. For example, isTop equal to
            // bool2int(false) with topTime 500 stores topTime 0, while any other isTop stores 500.
            contentValues.put(FEILD_TOP_TIME, (CommonUtils.bool2int(false) == isTop) ? 0 : topTime);
        }

        int isNotDisturb = group.getNotDisturbOriginValue();
        if (-1 != isNotDisturb) {
            contentValues.put(FEILD_IS_NOT_DISTURB, isNotDisturb);
        }

        return contentValues;
    }

    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so a missing column throws out of
     * this method. query catches that and returns the groups read before the failing row.
     */
    private QHGroup genGroup(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_GROUP_ID));
        String gourpName = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_GROUP_NAME));
        long ownerId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_OWNER_ID));
        String avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_AVATAR_URL));
        String groupNotice = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_GROUP_NOTICE));
        int isTop = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_IS_TOP));
        int joinCheck = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_JOIN_CHECK));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_TYPE));
        long topTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_TOP_TIME));
        int isNotDisturb = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_IS_NOT_DISTURB));
        long lastModifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_LAST_MODIFIED_TIME));
        long memberVersion = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_MEMBER_VERSION));
        int memberTotal = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_MEMBER_TOTAL));
        String extInfo = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_EXT_INFO));
        QHGroup group = new QHGroup();
        group.setId(id);
        group.setGroupName(gourpName);
        group.setOwnerId(ownerId);
        group.setAvatar(avatarUrl);
        group.setGroupNotice(groupNotice);
        group.setJoinCheck(joinCheck);
        group.setType(type);
        group.setIsTop(CommonUtils.int2bool(isTop));
        group.setTopTime(topTime);
        group.setIsNotDisturb(CommonUtils.int2bool(isNotDisturb));
        group.setLastModifiedTime(lastModifiedTime);
        group.setMemberVersion(memberVersion);
        group.setMemberTotal(memberTotal);
        group.setExtInfo(extInfo);
        // Status is read in its own try block, so a missing column or an unmappable value leaves
        // the group's default status and the row is still returned.
        try {
            int groupStatus = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_GROUP_STATUS));
            group.setGroupStatus(QHGroup.GroupStatus.setValue(groupStatus));
        } catch (Throwable e) {}
        return group;
    }

    /**
     * insertOrThrow raises an exception instead of returning -1, which lets the callers' catch
     * blocks decide what a failure means.
     */
    private long insertOne(QHGroup group) {
        return mDB.insertOrThrow(getTableName(), null, genContentValues(group));
    }

    @Override
    public List<QHGroup> insertList(List<QHGroup> lst) {
        // All rows go into one transaction, and each insert has its own try block. A row that
        // fails is skipped while the others still commit.
        try {
            openDB();
            mDB.beginTransaction();
            for (QHGroup g : lst) {
                try {
                    insertOne(g);
                } catch (Throwable e) {
                }
            }
            // Only marks the transaction for commit; endTransaction on the next line performs the
            // commit.
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        } catch (Throwable e) {
        }
        closeDB();
        // The caller receives null, not the inserted list.
        return null;
    }

    /**
     * condition is pasted straight after "where", so values must be passed through the "?"
     * placeholders and args. On any exception, the rows read so far are returned, possibly an
     * empty list; the result is never null.
     */
    @Override
    public List<QHGroup> query(String condition, String[] args) {
        final String sql = "select * from " + getTableName() + " where " + condition;
        List<QHGroup> result = new ArrayList<QHGroup>();
        Cursor cursor = null;
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(args));
            cursor = mDB.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                QHGroup g = genGroup(cursor);
                if (g != null) {
                    result.add(g);
                }
            }
        } catch (Throwable e) {
        } finally {
            // The cursor is closed before closeDB so it does not keep the database in use.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDB();
        }
        return result;
    }

    /**
     * Returns the row id from insertOrThrow, or -1 when anything throws. The database is closed on
     * both paths.
     */
    @Override
    public long insert(QHGroup group) {
        long msgId;
        try {
            openDB();
            msgId = insertOne(group);
        } catch (Throwable e) {
            closeDB();
            return -1;
        }
        closeDB();
        return msgId;
    }
}
