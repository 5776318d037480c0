/*
 * Reads and writes conversation rows in the database opened with the user id and database key
 * given to the constructor. Each read joins a row with the group table on conversationId=groupId,
 * so group fields such as isTop, isNotDisturb and groupStatus come back with it. Each public call
 * opens the database through the inherited openDB, runs its statement on mDB and calls closeDB in
 * a finally block, so callers need no open or close steps of their own. Queries append a
 * caller-supplied where clause and bind selectionArgs to its ? marks. genConversation and genGroup
 * turn cursor rows into model objects, and the static genContentValues maps a Conversation to
 * columns for insert.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ConversationTableHelper extends AbstractTableHelper implements ITableHelperInterface<Conversation> {

  /**
   * 会话表里面的每个字段
   */
  public static final String FEILD_CONVERSATION_ID        = "conversationId";
  public static final String FEILD_CONVERSATION_TYPE      = "conversationType";
  public static final String FEILD_CHAT_TYPE              = "chatType";
  public static final String FEILD_UNREAD_COUNT           = "unReadCount";
  public static final String FEILD_MSG_COUNT              = "msgCount";
  public static final String FEILD_EDITING_MSG            = "editingMsg";
  public static final String FEILD_CONVERSATION_TIME      = "conversationTime";
  public static final String FEILD_SIGHT_TIME             = "sightTime";
  public static final String FEILD_AT_COUNT               = "atCount";
  /**
   * The columns from lastMsgTime to status describe only the last message, and genContentValues
   * writes them only when the conversation has one.
   */
  public static final String FEILD_LAST_MSG_TIME          = "lastMsgTime";
  public static final String FEILD_LAST_MSG_IS_SEND       = "isSend";
  public static final String FEILD_LAST_MSG_CONTENT       = "content";
  public static final String FEILD_LAST_MSG_TYPE          = "msgType";
  public static final String FEILD_LAST_MSG_STATUS        = "status";
  public static final String FEILD_STICK                  = "stick";
  public static final String FEILD_STICK_TIME             = "stickTime";
  /**
   * orderTime is not a stored column but the alias that query and queryHistory compute as
   * max(topTime,lastMsgTime), and genConversation and genGroup read it from the row.
   */
  public static final String FEILD_ALIAS_ORDER_TIME       = "orderTime";// 用最后消息时间或者是topTime排序
  /**
   * Conditions are passed as the where clause to query or querySum, and each ? is bound by
   * position from the args array; for example, CONDITION_CONVERSATION_ID_AND_TYPE needs the id
   * first and then the type value.
   */
  public static final String CONDITION_CONVERSATION_TYPE  = "conversationType=?";
  public static final String CONDITION_CONVERSATION_ID    = "conversationId=?";

  public static final String CONDITION_CONVERSATION_ID_AND_MSG_SVR_ID = "conversationId=? and msgSvrId<=?";
  public static final String CONDITION_CONVERSATION_ID_AND_TYPE       = "conversationId=? and conversationType=?";
  public static final String CONDITION_CONVERSATION_ID_AND_TIME       = "conversationId=? and createTime<?";
  public static final String CONDITION_CONVERSATION_ID_AND_DIRECT_AND_TIME
    = "conversationId=? and isSend=? and createTime<=?";
  /**
   * Two args: the unread threshold, then the group status. Under the left join a conversation with
   * no group row has NULL groupStatus, and in SQL NULL=? is never true, so such rows never match.
   */
  public static final String CONDITION_ALL_CONVERSATION_UNREAD_COUNT  = "unReadCount>? and groupStatus=?";
  /**
   * Five args in order: the not-disturb flag, the conversation type, two accepted group statuses,
   * then the unread threshold.
   */
  public static final String CONDITION_DISTURB_CONVERSATION_UNREAD_COUNT
    = "isNotDisturb=? and conversationType=? and groupStatus in (?,?) and unReadCount>?";
  /**
   * Puts pinned rows first, then the newest orderTime; isTop comes from the joined group table.
   */
  public static final String ORDER_ALL_CONVERSATION = "isTop desc, orderTime desc";


  @Override
  protected String getTableName() {
    return IDBManagerInterface.TableName.rconversation.toString();
  }

  /**
   * AbstractTableHelper supplies mDB, openDB and closeDB from these arguments.
   */
  public ConversationTableHelper(Context context, String userId, String databaseKey) {
    super(context, userId, databaseKey);
  }

  @Override
  public List<Conversation> query(String condition, String[] selectionArgs) {
    String tableName = getTableName();
    String sql = "select *, max(topTime,lastMsgTime) as orderTime from " + tableName + " left join "
                 + IDBManagerInterface.TableName.bizGroup + " on conversationId=groupId where " + condition;
    LivingLog.logDebug("setread", "查询会话列表---sql=="+sql);
    List<Conversation> cl = new ArrayList<>();
    Cursor cursor = null;
    try {
      openDB();
      Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(selectionArgs));
      cursor = mDB.rawQuery(sql, selectionArgs);
      while (cursor.moveToNext()) {
        Conversation c = null;
        // getColumnIndexOrThrow throws when a column is missing, and this inner catch drops only
        // that row, so the loop goes on with the next one.
        try {
          c = genConversation(cursor);
        } catch (Throwable e) {
        }
        if (c != null) {
          cl.add(c);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      // The cursor is closed before closeDB, while the database is still open.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      closeDB();
    }
    return cl;
  }

  /**
   * The inner select keeps conversations with chatType 2 in descending lastMsgTime order, and
   * group by collapses them to one row per conversationId. Each row is then left-joined to
   * bizGroup, and condition filters the joined rows. The result is a list that may be empty but is
   * never null.
   */
  public List<HistoryQHGroup> queryHistory(String condition, String[] selectionArgs) {
    String sql = "select bizGroup.*,max(bizGroup.topTime,c.lastMsgTime) as orderTime from "
        +"(select r.* from (select * from rconversation where chatType = 2 order by lastMsgTime desc ) as r  group by conversationId ) as c"
        + " left join bizGroup on c.conversationId= bizGroup.groupId where " + condition;
    LivingLog.logDebug("queryHistory", "查询合并群列表---sql=="+sql);
    List<HistoryQHGroup> cl = new ArrayList<>();
    Cursor cursor = null;
    try {
      openDB();
      Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(selectionArgs));
      cursor = mDB.rawQuery(sql, selectionArgs);
      while (cursor.moveToNext()) {
        // Unlike query, this loop has no per-row catch, so one row that fails to convert ends the
        // loop, and the list keeps only the rows before it.
        HistoryQHGroup c = genGroup(cursor);
        if (c != null) {
          cl.add(c);
        }
      }
    } catch (Throwable e) {
      LivingLog.logDebug("HistoryQHGroup", "e====="+e.getMessage());
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      closeDB();
    }
    return cl;
  }


  @Override
  public int querySum(String feild, String condition, String[] args) {
    String tableName = getTableName();
    String sql = "select " + "sum(" + feild + ") as sum" + " from " + tableName + " left join "
        + IDBManagerInterface.TableName.bizGroup + " on conversationId=groupId where " + condition;
    int sum = 0;
    Cursor cursor = null;
    try {
      openDB();
      Logger.i("DBTrace", "querySum args - selectionArgs: " + getArgsLog(args));
      cursor = mDB.rawQuery(sql, args);
      // An aggregate with no group by yields exactly one row. When no rows match, sum is NULL,
      // which getInt reads as 0 in a SQLite cursor.
      while (cursor.moveToNext()) {
        sum = cursor.getInt(0);
      }
    } catch (Throwable e) {
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      closeDB();
    }
    return sum;
  }



  @Override
  public long insert(Conversation conversation) {
    long id = -1;
    try {
      openDB();
      id = insertOne(conversation);
    } catch (Throwable e) {
    } finally {
      closeDB();
    }
    return id;
  }

  @Override
  public List<Conversation> insertList(List<Conversation> conversations) {
    return null;
  }

  /**
   * Works only while mDB is open, which is why insert calls openDB first.
   */
  private long insertOne(Conversation conversation) {
    ContentValues cv = genContentValues(conversation);
    return mDB.insertOrThrow(getTableName(), null, cv);
  }

  /**
   * conversationTime is always the current second at the time of the call, not a value from the
   * Conversation. getChatType and getConversationType must be non-null because their getValue is
   * called directly. Columns such as stick, stickTime and orderTime are never written here.
   */
  public static ContentValues genContentValues(Conversation conversation) {
    ContentValues cv = new ContentValues();
    cv.put(FEILD_CONVERSATION_ID, conversation.getConversationId());
    cv.put(FEILD_MSG_COUNT, conversation.getMsgCount());
    cv.put(FEILD_UNREAD_COUNT, conversation.getUnreadMessageCount());
    cv.put(FEILD_CHAT_TYPE, conversation.getChatType().getValue());
    cv.put(FEILD_CONVERSATION_TIME, CommonUtils.currentSecond());
    cv.put(FEILD_EDITING_MSG, conversation.getDraft());
    cv.put(FEILD_AT_COUNT, conversation.getAtMeCount());
    cv.put(FEILD_CONVERSATION_TYPE, conversation.getConversationType().getValue());
    Message lmsg = conversation.getLastMessage();
    if (null != lmsg) {
      // Only a brief form of the last message is stored, and genConversation rebuilds a one-body
      // message from this text.
      String lastMsgContent = MessageUtils.getLastMsgBrief(lmsg);
      // The direction is stored as an int and read back through int2bool, so SEND maps to isSend
      // and any other direction to RECEIVE.
      int isSend = CommonUtils.bool2int(lmsg.getDirect() == Message.Direct.SEND);
      cv.put(FEILD_LAST_MSG_IS_SEND, isSend);
      cv.put(FEILD_LAST_MSG_TIME, lmsg.getMsgTime());
      cv.put(FEILD_LAST_MSG_CONTENT, lastMsgContent);
      cv.put(FEILD_LAST_MSG_TYPE, lmsg.getType().getValue());
      cv.put(FEILD_LAST_MSG_STATUS, lmsg.getStatus().getValue());
    }
    return cv;
  }

  /**
   * 把游标的信息转化成会话对象
   * 
   * @param cursor 游标
   * @return 会话对象
   */
  private Conversation genConversation(Cursor cursor) {
    if (null == cursor) {
      return null;
    }

    // Every column is read with getColumnIndexOrThrow, so this works only on rows that carry the
    // orderTime alias and the joined isTop and isNotDisturb columns, as rows from query do.
    long id = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_CONVERSATION_ID));
    int unReadCount = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_UNREAD_COUNT));
    int chatType = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_CHAT_TYPE));
    int atMe = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_AT_COUNT));
    // With no group row, topTime is NULL, so SQLite's max(topTime,lastMsgTime) returns NULL, which
    // reads as 0. The Math.max below then restores msgTime: for example, NULL becomes 0, and
    // max(0, 1700) is 1700.
    long orderTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_ALIAS_ORDER_TIME));
    String draft = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_EDITING_MSG));
    int conversationType = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_CONVERSATION_TYPE));
    long msgTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_TIME));
    String content = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_CONTENT));
    int msgType = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_TYPE));
    int isSend = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_IS_SEND));
    int status = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_LAST_MSG_STATUS));

    Message lastMsg = new Message();
    lastMsg.setStatus(Message.Status.setValue(status));
    lastMsg.setDirect(CommonUtils.int2bool(isSend) ? Message.Direct.SEND : Message.Direct.RECEIVE);
    lastMsg.setMsgTime(msgTime);
    lastMsg.setType(Message.Type.setValue(msgType));
    // Only NOTICE keeps its own body type, and every other type gets a TXT body holding the stored
    // text, while getType still reports the stored type.
    lastMsg.addBody(
        MessageUtils.genMessageBody(lastMsg.getType() == Message.Type.NOTICE ? Message.Type.NOTICE : Message.Type.TXT,
                                    content));

    // Zero unread marks the last message as READ; otherwise its read type is left at the Message
    // default.
    if (unReadCount == 0) {
      lastMsg.setReadType(Message.ReadType.READ);
    }
    com.qihoo.qchat.model.Conversation conversation =
            new com.qihoo.qchat.model.Conversation(id, Conversation.ChatType.setValue(chatType));
    conversation.setDraft(draft);
    conversation.setAtMeCount(atMe);
    conversation.setOrderTime(Math.max(orderTime, msgTime));
    conversation.setUnreadMessageCount(unReadCount);
    LivingLog.logDebug("setread", "updateMessageReadType----33333-----unReadCount=="+unReadCount);
    conversation.setConversationType(com.qihoo.qchat.model.Conversation.ConversationType.setValue(conversationType));
    conversation.setLastMessage(lastMsg);
    // lastMessage is set in every case, but the message is added to the conversation's list only
    // when stored text exists.
    if (!TextUtils.isEmpty(content)) {
      conversation.addMessage(lastMsg);
    }

    conversation.setTop(CommonUtils.int2bool(cursor.getInt(cursor.getColumnIndexOrThrow("isTop"))));
    conversation.setIsNotDisturb(CommonUtils.int2bool(cursor.getInt(cursor.getColumnIndexOrThrow("isNotDisturb"))));
    conversation.setStick(CommonUtils.int2bool(cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_STICK))));
    conversation.setStickTime(cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_STICK_TIME)));

    try { // 群状态字段
      int groupStatus = cursor.getInt(cursor.getColumnIndexOrThrow("groupStatus"));
      conversation.setGroupStatus(QHGroup.GroupStatus.setValue(groupStatus));
    } catch (Throwable e) {
      // 字段不存在时忽略
    }

    return conversation;
  }

  /**
   * Maps a row from queryHistory into a HistoryQHGroup. All columns come from bizGroup, except
   * orderTime, which is read exactly as the SQL computed it, without the Math.max step that
   * genConversation applies.
   */
  private HistoryQHGroup genGroup(Cursor cursor) {
    if (null == cursor) {
      return null;
    }

    long groupId = cursor.getLong(cursor.getColumnIndexOrThrow("groupId"));
    String groupName = cursor.getString(cursor.getColumnIndexOrThrow("groupName"));
    long createId = cursor.getLong(cursor.getColumnIndexOrThrow("ownerId"));
    String groupUrl = cursor.getString(cursor.getColumnIndexOrThrow("avatarUrl"));
    String groupNotice = cursor.getString(cursor.getColumnIndexOrThrow("groupNotice"));
    int top = cursor.getInt(cursor.getColumnIndexOrThrow("isTop"));

    int joinCheck = cursor.getInt(cursor.getColumnIndexOrThrow("joinCheck"));
    int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

    long topTime = cursor.getLong(cursor.getColumnIndexOrThrow("topTime"));
    int notify = cursor.getInt(cursor.getColumnIndexOrThrow("isNotDisturb"));
    long modifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow("lastModifiedTime"));
    long memberVersion = cursor.getLong(cursor.getColumnIndexOrThrow("memberVersion"));

    int memberTotal = cursor.getInt(cursor.getColumnIndexOrThrow("memberTotal"));
    String extInfo = cursor.getString(cursor.getColumnIndexOrThrow("extInfo"));

    HistoryQHGroup cg = new HistoryQHGroup();

    QHGroup info = new QHGroup();
    info.setId(groupId);
    info.setGroupName(groupName);
    info.setOwnerId(createId);
    info.setAvatar(groupUrl);
    info.setGroupNotice(groupNotice);
    info.setJoinCheck(joinCheck);
    info.setType(type);
    info.setIsTop(CommonUtils.int2bool(top));
    info.setTopTime(topTime);
    info.setIsNotDisturb(CommonUtils.int2bool(notify));
    info.setLastModifiedTime(modifiedTime);
    info.setMemberVersion(memberVersion);
    info.setMemberTotal(memberTotal);
    info.setExtInfo(extInfo);

    try { // 群状态字段
      int groupStatus = cursor.getInt(cursor.getColumnIndexOrThrow("groupStatus"));
      info.setGroupStatus(QHGroup.GroupStatus.setValue(groupStatus));
    } catch (Throwable e) {
      // 字段不存在时忽略
    }

    long orderTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_ALIAS_ORDER_TIME));

    cg.mQHGroup = info;
    cg.orderTime = orderTime;

    return cg;
  }

}
