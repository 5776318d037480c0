/*
 * Stores chat messages in the message table and reads them back joined with the user table on
 * talkerId. genContentValues flattens a message into a row: it derives conversationId and talkerId
 * from the chat type and direction, and puts type-specific data into imgPath, atUserIds or ext.
 * genMessage reverses this. It builds the other party's contact from the joined user columns,
 * falling back to UserCache and then, through checkDb, saving that cached user via the save
 * executor once per talker id. query and insert are synchronized on the helper, and every
 * operation opens and closes the database itself.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MessageTableHelper extends AbstractTableHelper implements ITableHelperInterface<Message> {

    public static final String FEILD_MSG_ID = "msgId";
    public static final String FEILD_MSG_SVR_ID = "msgSvrId";
    public static final String FEILD_CONVERSATION_ID = "conversationId";
    public static final String FEILD_TALKER_ID = "talkerId";
    public static final String FEILD_TYPE = "type";
    public static final String FEILD_STATUS = "status";
    public static final String FEILD_DIRECT = "isSend";
    public static final String FEILD_CREATE_TIME = "createTime";
    public static final String FEILD_CONTENT = "content";
    public static final String FEILD_ACTIVE_MARK = "active_mark";
    public static final String FEILD_ROLE = "role";
    public static final String FEILD_IMG_PATH = "imgPath";
    public static final String FEILD_READ_TYPE = "readType";
    public static final String FEILD_CHAT_TYPE = "chatType";
    public static final String FEILD_IS_RESEND = "isReSend";
    public static final String FEILD_AT_USER_IDS = "atUserIds";
    public static final String FEILD_TRACE_ID = "traceId";
    public static final String FEILD_EXT = "ext";

    /**
     * Matches the content column exactly against one bound value.
     */
    public static final String CONDITION_CONTENT_ID = "content=?";
    public static final String CONDITION_MSGSVR_ID = FEILD_MSG_SVR_ID + "=?";
    public static final String CONDITION_CONVERSATION_ID = FEILD_CONVERSATION_ID + "=?";
    public static final String CONDITION_CONVERSATION_ID_AND_MSGSVR_ID = FEILD_CONVERSATION_ID + "=? and "
            + FEILD_MSG_SVR_ID + "=?";
    public static final String CONDITION_MSG_ID = FEILD_MSG_ID + "=?";
    public static final String CONDITION_TRACE_ID = FEILD_TRACE_ID + "=?";
    public static final String CONDITION_MSG_SVR_ID = FEILD_MSG_SVR_ID + "=?";
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID = FEILD_CONVERSATION_ID + "=? and "
            + FEILD_MSG_ID + "=?";
    /**
     * Selects rows of one conversation with msgId strictly below the bound id.
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID_TO = FEILD_CONVERSATION_ID + "=? and "
            + FEILD_MSG_ID + "<?";
    /**
     * Both range bounds are inclusive.
     */
    public static final String CONDITION_CONVERSATION_ID_AND_MSG_ID_RANGE = FEILD_CONVERSATION_ID + "=? and "
            + FEILD_MSG_ID + ">=? and " + FEILD_MSG_ID + "<=?";
    public static final String CONDITION_CONVERSATION_ID_AND_TYPE = FEILD_CONVERSATION_ID + "=? and " + FEILD_TYPE
            + "=?";
    public static final String CONDITION_CONVERSATION_ID_AND_READ_TYPE = FEILD_CONVERSATION_ID + "=? and "
            + FEILD_READ_TYPE + "=?";
    public static final String CONDITION_READ_TYPE = FEILD_READ_TYPE + "=?";
    /**
     * Besides matching conversation and read type, this drops every row whose type column is 3.
     */
    public static final String CONDITION_CONVERSATION_ID_AND_READ_TYPE_EXCEPT_AUDIO = FEILD_CONVERSATION_ID
            + "=? and " + FEILD_READ_TYPE + "=? and " + FEILD_TYPE + "<>3";
    /**
     * Needs four args: three status values, then a msgId lower bound that is exclusive.
     */
    public static final String CONDITION_UNSEND_MSG = FEILD_STATUS + " in (?,?,?) and " + FEILD_MSG_ID + ">?";

    /**
     * Rows with equal createTime are put in order by msgId, so ties come out in a stable order.
     */
    public static final String ORDER_TIME_ASC_AND_MSG_ID_ASC = FEILD_CREATE_TIME + " asc, " + FEILD_MSG_ID + " asc";
    public static final String ORDER_MSG_ID_DESC = FEILD_MSG_ID + " desc";
    public static final String ORDER_MSG_ID_ASC = FEILD_MSG_ID + " asc";
    public static final String ORDER_TIME_DESC_AND_MSG_ID_DESC = FEILD_CREATE_TIME + " desc, " + FEILD_MSG_ID
            + " desc";

    /**
     * Talker ids already passed to checkDb. An id stays marked for the helper's lifetime, so the
     * user table is looked up at most once per id. The map is only reached from genMessage inside
     * the synchronized query.
     */
    private final LongSparseArray<Boolean> dbCheckCache = new LongSparseArray<Boolean>();

    public MessageTableHelper(Context context, String dbName, String dbPassword) {
        super(context, dbName, dbPassword);
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.message.toString();
    }

    /**
     * A null user returns before the id is marked, so a later call that has a user can still do
     * the check. The id is marked before the lookup, so if the lookup or save throws, that id is
     * not checked again.
     */
    private void checkDb(long id, BizUser user) {
        if (user == null) {
            return;
        }

        if (dbCheckCache.get(id, false)) {
            return;
        }

        dbCheckCache.put(id, true);
        // The user is saved only when no stored record exists, so an existing record is never
        // overwritten from the cache.
        BizUser bizuser = QChatAgent.getInstance().getSaveExecutor().queryBizUser(id);
        if (bizuser == null) {
            QChatAgent.getInstance().getSaveExecutor().saveBizUser(user);
        }
    }

    /**
     * conversationId and talkerId are derived from direction and chat type. A group message sent
     * to group 42 gives conversation 42 and talker 42; one received from user 7 in group 42 gives
     * conversation 42 and talker 7; a one-to-one message received from user 7 gives 7 for both.
     * msgId is not written here; insertList stores the returned row id as the message's msgId.
     */
    public static ContentValues genContentValues(Message msg) {
        String content = MessageUtils.getMessageContent(msg.getType(), msg.getBody());
        long conversationId = 0;
        long talkerId = 0;
        if (Message.ChatType.GroupChat == msg.getChatType()) {
            conversationId = msg.getTo().getId();
            talkerId = (Message.Direct.SEND == msg.getDirect()) ? conversationId : msg.getFrom().getId();
        } else {
            conversationId = (Message.Direct.SEND == msg.getDirect()) ? msg.getTo().getId() : msg.getFrom().getId();
            talkerId = conversationId;
        }
        // For an UNKONWN type the raw original type number is stored, and genMessage restores it
        // with setOriginType, so unrecognised types survive a round trip.
        int type = (msg.getType() == Message.Type.UNKONWN) ? msg.getOriginType() : msg.getType().getValue();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FEILD_TYPE, type);
        contentValues.put(FEILD_STATUS, msg.getStatus().getValue());
        contentValues.put(FEILD_DIRECT, msg.getDirect().getValue());
        contentValues.put(FEILD_CREATE_TIME, msg.getMsgTime());
        contentValues.put(FEILD_CONVERSATION_ID, conversationId);
        contentValues.put(FEILD_TALKER_ID, talkerId);
        contentValues.put(FEILD_CONTENT, content);
        contentValues.put(FEILD_ACTIVE_MARK, msg.getActiveMarkText());
        contentValues.put(FEILD_ROLE, msg.getRole());
        contentValues.put(FEILD_READ_TYPE, msg.getReadType().getValue());
        contentValues.put(FEILD_CHAT_TYPE, msg.getChatType().getValue());
        contentValues.put(FEILD_TRACE_ID, msg.getTraceId());
        contentValues.put(FEILD_IS_RESEND, CommonUtils.bool2int(msg.getIsResend()));
        // A server id of zero or less leaves the msgSvrId column out of the row.
        if (msg.getMsgSvrId() > 0) {
            contentValues.put(FEILD_MSG_SVR_ID, msg.getMsgSvrId());
        }
        // The body is cast to the class matching the type. If the two disagree, the
        // ClassCastException reaches the caller's catch block and the row is not inserted.
        if (Message.Type.IMAGE == msg.getType()) {
            contentValues.put(FEILD_IMG_PATH, ((ImageMessageBody) msg.getBody()).getTinyPath());
        } else if (Message.Type.AT == msg.getType()) {
            contentValues.put(FEILD_AT_USER_IDS, ((AtMessageBody) msg.getBody()).getAtUserIds());
        } else if (Message.Type.BURST == msg.getType()) {
            String ext = MessageUtils.genMessageExt(msg);
            // An empty ext string leaves the ext column unset.
            if (!TextUtils.isEmpty(ext)) {
                contentValues.put(FEILD_EXT, ext);
            }
        }
        return contentValues;
    }

    /**
     * nickname, avatarUrl and extInfo come from the user table joined in query. They are null when
     * no user row matches talkerId, which triggers the UserCache fallback below.
     */
    private Message genMessage(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        long msgId = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_MSG_ID));
        long msgSvrId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_MSG_SVR_ID));
        long conversationId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_CONVERSATION_ID));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_TYPE));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_STATUS));
        int direct = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_DIRECT));
        long createTime = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_CREATE_TIME));
        String content = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_CONTENT));
        String activeMark = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_ACTIVE_MARK));
        int role = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_ROLE));
        String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_IMG_PATH));
        int readType = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_READ_TYPE));
        int chatType = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_CHAT_TYPE));
        long talkerId = cursor.getLong(cursor.getColumnIndexOrThrow(FEILD_TALKER_ID));
        int isResend = cursor.getInt(cursor.getColumnIndexOrThrow(FEILD_IS_RESEND));
        String ext = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_EXT));
        Message.Type msgType = Message.Type.setValue(type);
        Message.Status msgStatus = Message.Status.setValue(status);
        Message.Direct msgDirect = Message.Direct.setValue(direct);
        Message.ReadType msgReadType = Message.ReadType.setValue(readType);
        Message.ChatType msgChatType = Message.ChatType.setValue(chatType);
        Message message = new Message();
        message.setMsgId(msgId);
        message.setMsgSvrId(msgSvrId);
        message.setType(msgType);
        message.setStatus(msgStatus);
        message.setDirect(msgDirect);
        message.setMsgTime(createTime);
        message.setReadType(msgReadType);
        message.setChatType(msgChatType);
        message.setConversationId(conversationId);
        message.setIsResend(CommonUtils.int2bool(isResend));
        String nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
        nickname = CommonUtils.nicknameDecode(nickname);
        String avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatarUrl"));
        Contact contact = new Contact();
        contact.setId(talkerId);
        // The cache is consulted only when both name and avatar are empty. A joined row with
        // either value uses the stored data as is.
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(avatar)) {
            BizUser user = UserCache.getUser(talkerId);
            if (user != null) {
                nickname = user.getNickname();
                avatar = user.getAvatar();
                checkDb(talkerId, user);
            }
        }
        contact.setNickname(nickname);
        contact.setAvatar(avatar);
        // For a sent message the contact is the recipient. Otherwise it is wrapped in a BizUser as
        // the sender, together with the joined extInfo JSON when present.
        if (msgDirect == Message.Direct.SEND) {
            message.setTo(contact);
        } else {
            BizUser user = new BizUser(contact);
            String extInfo = cursor.getString(cursor.getColumnIndexOrThrow("extInfo"));
            if (!TextUtils.isEmpty(extInfo)) {
                BizUserExtInfo userExtInfo = new BizUserExtInfo();
                userExtInfo.setOriginJsonStr(extInfo);
                user.setUserExtInfo(userExtInfo);
            }
            message.setFrom(user);
        }
        if (Message.Type.UNKONWN == msgType) {
            message.setOriginType(type);
        }
        message.setTraceId(cursor.getString(cursor.getColumnIndexOrThrow(FEILD_TRACE_ID)));
        MessageBody body = MessageUtils.genMessageBody(msgType, content);
        if (Message.Type.IMAGE == msgType) {
            ImageMessageBody imageBody = (ImageMessageBody) body;
            imageBody.setTinyPath(imgPath);
            // For a sent image whose body has no local tiny path, the stored path is used as that
            // local path too.
            if (msgDirect == Message.Direct.SEND && TextUtils.isEmpty(imageBody.getTinyLocalPath())) {
                imageBody.setTinyLocalPath(imgPath);
            }
        } else if (Message.Type.AT == msgType) {
            String userIds = cursor.getString(cursor.getColumnIndexOrThrow(FEILD_AT_USER_IDS));
            ((AtMessageBody) body).setAtUserIds(userIds);
        }
        message.addBody(body);
        message.setActiveMark(activeMark);
        message.setRole(role);
        // Fields written into ext by genContentValues, such as those for burst messages, are
        // applied back onto the message here.
        if (!TextUtils.isEmpty(ext)) {
            MessageUtils.parseMessageExt(message, ext);
        }
        return message;
    }

    private long insertOne(Message message) {
        // Uses insertOrThrow so per-row failures surface as exceptions to insertList and insert.
        return mDB.insertOrThrow(getTableName(), null, genContentValues(message));
    }

    @Override
    public List<Message> insertList(List<Message> lst) {
        // All messages go into one transaction with a try block per row. A failing row is logged
        // and keeps its previous msgId, and the rest still commit.
        try {
            openDB();
            mDB.beginTransaction();
            for (Message m : lst) {
                try {
                    long msgId = insertOne(m);
                    m.setMsgId(msgId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        } catch (Throwable e) {
            e.printStackTrace();
            // If opening, beginning or committing the transaction throws, every message gets msgId
            // -1, including ones whose insert had already returned an id.
            for (Message m : lst) {
                m.setMsgId(-1);
            }
        }
        closeDB();
        // Returns the same list it was given, with ids filled in where the insert succeeded, or
        // every id set to -1 when nothing was stored.
        return lst;
    }

    /**
     * Synchronized so concurrent reads and inserts on this helper do not interleave their
     * openDB/closeDB calls. Exceptions end the read and return the messages built so far, never
     * null.
     */
    @Override
    public synchronized List<Message> query(String condition, String[] args) {

        // the talker's user record supplies nickname, avatar and extInfo
        final String sql = "select * from " + getTableName() + " left join " + IDBManagerInterface.TableName.bizUser
                + " on talkerId=userId where " + condition;
        List<Message> result = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(args));
            cursor = mDB.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                Message m = genMessage(cursor);
                if (m != null) {
                    result.add(m);
                }
            }
        } catch (Throwable e) {
        } finally {
            // The cursor is closed before closeDB releases the database.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDB();
        }
        return result;
    }

    @Override
    public synchronized long insert(Message message) {
        long msgId;
        try {
            openDB();
            msgId = insertOne(message);
        } catch (Throwable e) {
            closeDB();
            return -1;
        }
        closeDB();
        return msgId;
    }
}
