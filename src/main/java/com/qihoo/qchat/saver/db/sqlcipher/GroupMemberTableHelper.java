/*
 * Stores members in the group-member table and, on read, adds each member's user details from the
 * user table. query reads the matching member rows and closes the database, then calls
 * queryBizUser once per member, and each lookup opens and closes the database again. So N members
 * cost N+1 open and close cycles. insert and insertList write through the static genContentValues
 * and the shared insertOne, and insertList wraps every row in one transaction.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberTableHelper extends AbstractTableHelper implements ITableHelperInterface<QHGroupMember> {

  public static final String FEILD_GROUP_ID       = "groupId";
  public static final String FEILD_USER_ID        = "userId";
  public static final String CONDITION_GROUP_ID   = FEILD_GROUP_ID + "=?";
  /**
   * Binds the group id first and the user id second.
   */
  public static final String CONDITION_GROUP_ID_AND_USER_ID   = FEILD_GROUP_ID + "=?" + " and " + FEILD_USER_ID + "=?";
  public static final String FEILD_JOIN_TIME      = "joinTime";
  public static final String FEILD_ROLE           = "role";
  public static final String FEILD_EXT_INFO       = "extInfo";


  /**
   * Written from getActiveMark and read back as a string in genGroupMember.
   */
  public static final String FEILD_ACTIVE_MARK    = "active_mark";

  @Override
  protected String getTableName() {
    return IDBManagerInterface.TableName.bizGroupMember.toString();
  }

  public GroupMemberTableHelper(Context context, String userId, String databaseKey) {
    super(context, userId, databaseKey);
  }

  @Override
  public long insert(QHGroupMember member) {
    long id = -1;
    try {
      openDB();
      id = insertOne(member);
    } catch (Throwable e) {
    } finally {
      closeDB();
    }
    return id;
  }

  @Override
  public List<QHGroupMember> insertList(List<QHGroupMember> groupMembers) {
    try {
      openDB();
      mDB.beginTransaction();
      for (QHGroupMember o : groupMembers) {
        try {
          insertOne(o);
        } catch (Throwable e) {
        }
      }
      mDB.setTransactionSuccessful();
      mDB.endTransaction();
    } catch (Throwable e1) {
    }
    // Reached even after a failure, because the catch above takes every Throwable.
    closeDB();
    return null;
  }

  private long insertOne(QHGroupMember member) {
    ContentValues cv = genContentValues(member);
    return mDB.insertOrThrow(getTableName(), null, cv);
  }

  public static ContentValues genContentValues(QHGroupMember member) {
    ContentValues cv = new ContentValues();
    cv.put(FEILD_GROUP_ID, member.getGroupId());
    cv.put(FEILD_USER_ID, member.getUserId());
    cv.put(FEILD_JOIN_TIME, member.getJoinTime());
    cv.put(FEILD_EXT_INFO, member.getExtInfo());
    cv.put(FEILD_ROLE, member.getRole());
    cv.put(FEILD_ACTIVE_MARK, member.getActiveMark());
    return cv;
  }

  /**
   * 把游标的信息转化成群成员对象
   *
   * @param cursor 游标
   * @return 群成员对象
   */
  private QHGroupMember genGroupMember(Cursor cursor) {
    // Every field is read with getColumnIndexOrThrow, so a cursor missing any of these columns
    // throws, and query's catch ends the whole read.
    if (null == cursor) {
      return null;
    }

    long groupId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_GROUP_ID));
    long joinTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_JOIN_TIME));
    long userId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_USER_ID));
    int role = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_ROLE));
    String activeMark = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_ACTIVE_MARK));
    String extInfo = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_EXT_INFO));

    QHGroupMember groupMember = new QHGroupMember(groupId, userId, joinTime);
    groupMember.setRole(role);
    groupMember.setActiveMark(activeMark);
    groupMember.setExtInfo(extInfo);

    return groupMember;
  }

  @Override
  public List<QHGroupMember> query(String condition, String[] conditionArgs) {
    String tableName = getTableName();
    String sql = "select * from " + tableName + " where " + condition;
    List<QHGroupMember> gms = new ArrayList<>();
    Cursor cursor = null;
    try {
      openDB();
      Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(conditionArgs));
      cursor = mDB.rawQuery(sql, conditionArgs);
      while (cursor.moveToNext()) {
        QHGroupMember gm = genGroupMember(cursor);
        if (null != gm) {
          gms.add(gm);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      closeDB();
    }

    // User lookup runs only after the member cursor is closed and closeDB has run, since
    // queryBizUser opens and closes the database itself.
    if (gms.size() > 0) {
      for (QHGroupMember gm : gms) {
        if (null != gm) {
          BizUser u = queryBizUser(gm.getUserId());
          if (null != u) {
            // Only members with a matching valid user row get copy(u) applied, and the rest keep
            // just their member-table fields.
            gm.copy(u);
          }
        }
      }
    }

    return gms;
  }

  /**
   * Looks up one user by userId in the bizUser table. A null uid becomes the string "null" through
   * String.valueOf, so no row matches. Rows rejected by getBizUser are skipped, and any exception
   * yields whatever was collected before it.
   */
  public BizUser queryBizUser(Long uid) {
    String tableName = IDBManagerInterface.TableName.bizUser.toString();
    String condition = FEILD_USER_ID + "=?";
    String[] conditionArgs = new String[]{String.valueOf(uid)};

    String sql = "select * from " + tableName + " where " + condition;
    List<BizUser> users = new ArrayList<>();
    Cursor cursor = null;
    try {
      openDB();
      Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(conditionArgs));
      cursor = mDB.rawQuery(sql, conditionArgs);

      while (cursor.moveToNext()) {
        BizUser u = getBizUser(cursor);
        if (null != u) {
          users.add(u);
        }
      }
    } catch (Throwable e) {
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      closeDB();
    }
    // With several valid rows, the first one the cursor returned wins; with none, the result is
    // null.
    return users.isEmpty() ? null : users.get(0);
  }

  /**
   * Returns null for a userId of zero or less, or for a nickname that is empty after
   * nicknameDecode, and callers treat null as no user. extInfo is wrapped in a BizUserExtInfo only
   * when non-empty; otherwise the user's ext info stays unset.
   */
  private BizUser getBizUser(Cursor cursor) {
    long userId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_USER_ID));
    String nickname = CommonUtils.nicknameDecode(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
    if (userId <= 0 || TextUtils.isEmpty(nickname)) {
      return null;
    }
    String avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow("avatarUrl"));
    BizUser u = new BizUser();
    u.setUserId(userId);
    u.setNickname(nickname);
    u.setAvatarUrl(avatarUrl);
    String userExt = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_EXT_INFO));
    if (!TextUtils.isEmpty(userExt)) {
      BizUserExtInfo extInfo = new BizUserExtInfo();
      extInfo.setOriginJsonStr(userExt);
      u.setUserExtInfo(extInfo);
    }

    return u;
  }
}
