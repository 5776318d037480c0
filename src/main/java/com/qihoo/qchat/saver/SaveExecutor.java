/*
 * Wraps one DBProxy with typed operations on the chat store's tables: business users, groups,
 * group members, conversations and messages. Each method builds a where clause with '?' marks and
 * a String array whose entries bind to those marks in order. It then passes both, with a TableName
 * constant and sometimes an order string and row limit, to DBProxy's query, queryCount, querySum,
 * insert, insertList, update or delete. Methods taking id lists share genQueryPlaceHolder and
 * genPlaceHolderArgs, so the number of marks always matches the number of arguments. A few methods
 * chain calls: some delete messages before their conversation row, and others load a message,
 * change its body and write it back.
 */
package com.qihoo.qchat.saver;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.saver.db.DBProxy;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.sqlcipher.GroupTableHelper;
import com.qihoo.qchat.saver.db.sqlcipher.UserTableHelper;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 保存DB的执行类
 */
public class SaveExecutor {
    /**
     * The one database handle every method goes through; the constructor assigns it and destroy
     * closes it.
     */
    private DBProxy mDBProxy = null;

    public SaveExecutor() {
        // 初始化DB操作类
        mDBProxy = new DBProxy(GlobalConfig.appContext);
    }

    /**
     * Converts the first len elements of datas to strings with String.valueOf, in list order, so
     * they line up with the marks from genQueryPlaceHolder. len larger than datas.size() makes get
     * throw. A null element becomes the text "null". Example: [5, 7] with len 2 gives {"5","7"}.
     */
    private String[] genPlaceHolderArgs(List<?> datas, int len){
        String[] args = new String[len];
        for (int i = 0; i < len; i ++) {
            args[i] = String.valueOf(datas.get(i));
        }
        return args;
    }

    /**
     * Appends one '?' per count, with a comma after every mark except the last index (count - 1).
     * Example: "groupId" with count 3 gives "groupId in (?,?,?)". A count of 0 skips the loop and
     * gives "groupId in ()".
     */
    private String genQueryPlaceHolder(String field, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(field).append(" in (");
        int maxIndex = count - 1;
        for (int i = 0; i < count; i ++) {
            sb.append('?');
            if (i < maxIndex) {
                sb.append(',');
            }
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * 清除所有业务用户数据
     */
    public boolean clearBizUser() {
        // The constant condition 1=? with the argument "1" matches every row, so this empties the
        // bizUser table through the same delete call that filtered deletes use.
        return mDBProxy.delete(IDBManagerInterface.TableName.bizUser, "1=?", new String[]{"1"});
    }

    /**
     * 删除业务用户数据
     * @param userIds
     */
    public boolean deleteBizUsers(List<Long> userIds) {
        // Both the mark count and the argument array come from userIds.size(), which keeps them
        // equal. A null list throws at size().
        int len = userIds.size();
        String condition = genQueryPlaceHolder("userId", len);
        String[] args = genPlaceHolderArgs(userIds, len);
        return mDBProxy.delete(IDBManagerInterface.TableName.bizUser, condition, args);
    }

    /**
     * 删除会话
     * @param conversationId 会话id
     */
    public boolean deleteConversation(long conversationId, Conversation.ConversationType conversationType) {
        // Messages go first, and the conversation row is deleted only if that delete reported
        // success. A false result returns early and leaves the conversation row in place. The
        // message delete matches on conversationId alone, while the conversation delete also
        // matches the type value.
        if (conversationId > 0 && conversationType != null) {
            String[] args = new String[]{String.valueOf(conversationId)};
            boolean result = mDBProxy.delete(IDBManagerInterface.TableName.message, "conversationId=?", args);
            if (!result) {
                return result;
            }
            args = new String[]{String.valueOf(conversationId), String.valueOf(conversationType.getValue())};
            result = mDBProxy.delete(IDBManagerInterface.TableName.rconversation, "conversationId=? and conversationType=?", args);
            return result;
        }
        return false;
    }

    /**
     * 删除群组信息
     *
     * @param groupId
     * @return
     */
    public boolean deleteGroupInfo(long groupId) {
        // Removes only the bizGroup row. Member rows in bizGroupMember are removed separately, by
        // the deleteGroupMembers overloads.
        String[] args = new String[]{String.valueOf(groupId)};
        return mDBProxy.delete(IDBManagerInterface.TableName.bizGroup, "groupId=?", args);
    }

    /**
     * 删除群组列表
     * @param groups
     * @return
     */
    public boolean deleteGroupInfos(List<Long> groups) {
        int len = groups.size();
        String condition = genQueryPlaceHolder("groupId", len);
        String[] args = genPlaceHolderArgs(groups, len);
        return mDBProxy.delete(IDBManagerInterface.TableName.bizGroup, condition, args);
    }

    /**
     * 删除群成员
     * @param groupId
     * @param userId
     * @return
     */
    public boolean deleteGroupMember(long groupId, long userId) {
        String[] args = new String[]{String.valueOf(groupId), String.valueOf(userId)};
        return mDBProxy.delete(IDBManagerInterface.TableName.bizGroupMember, "groupId=? and userId=?", args);
    }

    /**
     * 删除群成员列表
     * @param groups 群id列表
     * @return 操作结果
     */
    public boolean deleteGroupMembers(List<Long> groups) {
        // Removes every member row of each listed group, not particular users;
        // deleteGroupMembers(long, List) narrows the delete to given users.
        int len = groups.size();
        String condition = genQueryPlaceHolder("groupId", len);
        String[] args = genPlaceHolderArgs(groups, len);
        return mDBProxy.delete(IDBManagerInterface.TableName.bizGroupMember, condition, args);
    }

    /**
     * 删除消息
     * @param msgId 消息id
     * @return 操作结果
     */
    public boolean deleteMessage(long msgId) {
        // Non-positive ids return false without touching the database.
        if (msgId <= 0) {
            return false;
        }
        String[] args = new String[]{String.valueOf(msgId)};
        return mDBProxy.delete(IDBManagerInterface.TableName.message, "msgId=?", args);
    }

    /**
     * 删除聊天窗口消息
     * @param conversationId 聊天窗口id
     * @return 操作结果
     */
    public boolean deleteMessageByConversationId(long conversationId) {
        if (conversationId <= 0) {
            return false;
        }
        String[] args = new String[]{String.valueOf(conversationId)};
        return mDBProxy.delete(IDBManagerInterface.TableName.message, "conversationId=?", args);
    }

    /**
     * 删除消息
     * @param msgSvrId 消息svrId
     * @return 操作结果
     */
    public boolean deleteMessageByMsgSvrId(long conversationId, long msgSvrId) {
        // Only msgSvrId is range-checked; conversationId is bound as given, so both values must
        // match the same row.
        if (msgSvrId <= 0) {
            return false;
        }
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(msgSvrId)};
        return mDBProxy.delete(IDBManagerInterface.TableName.message, "conversationId=? and msgSvrId=?", args);
    }

    /**
     * 析构函数,释放资源
     */
    public void destroy() {
        // exportDB makes the same null check; the other methods call mDBProxy directly.
        if (mDBProxy != null) {
            mDBProxy.close();
        }
    }

    /**
     * 导出数据
     */
    public void exportDB() {
        if (mDBProxy != null){
            mDBProxy.exportDB();
        }
    }

    /**
     * 判断群是否存在
     * @param groupId 群id
     * @return
     */
    public boolean isGroupExist(long groupId) {
        String[] args = new String[]{String.valueOf(groupId)};
        // Counts matching rows instead of loading one, and applies no status filter, so a KICKED
        // group also counts as existing.
        return mDBProxy.queryCount(IDBManagerInterface.TableName.bizGroup, "groupId=?", args) > 0;
    }

    /**
     * 判断消息是否是未读
     * @param msgSvrId 消息服务器端Id
     * @return 操作结果
     */
    public boolean isUnReadMessage(long msgSvrId) {
        if (msgSvrId <= 0) {
            return false;
        }
        String[] args = new String[]{String.valueOf(msgSvrId)};
        // Looks the message up by server id alone, across all conversations, with an empty order
        // string and limit 1. If several rows share the msgSvrId, only the first one returned is
        // checked.
        java.util.List<Message> list = mDBProxy.query(IDBManagerInterface.TableName.message, "msgSvrId=?", args, "", 1);
        if(list != null && !list.isEmpty()){
            Message msg = list.get(0);
            if(msg != null && msg.getReadType() == Message.ReadType.UNREAD){
                return true;
            }
        }else{
            LivingLog.logDebug("updateMessageisAvailable","list is null");
        }
        return false;
    }

    /**
     * 查询所有会话
     *
     * @return
     */
    public List<Conversation> queryAllConversation() {
        // Lists conversations whose groupStatus is NORMAL or KICKED, pinned ones (isTop) first,
        // then by newest orderTime. The limit -1 is the value every list query here passes,
        // compared with 1 for single-row lookups.
        String[] args = new String[]{String.valueOf(QHGroup.GroupStatus.NORMAL.getValue()), String.valueOf(QHGroup.GroupStatus.KICKED.getValue())};
        return mDBProxy.query(IDBManagerInterface.TableName.rconversation, "groupStatus in (?,?)", args, "isTop desc, orderTime desc", -1);
    }

    /**
     * 查询所有会话未读数
     *
     * @return
     */
    public int queryAllConversationUnReadCount() {
        // Sums unReadCount only over rows with a positive count and NORMAL status, so KICKED
        // groups are left out even though queryAllConversation lists them. The "0" binds to
        // unReadCount>?.
        String[] args = new String[]{"0", String.valueOf(QHGroup.GroupStatus.NORMAL.getValue())};
        return mDBProxy.querySum(IDBManagerInterface.TableName.rconversation, "unReadCount", "unReadCount>? and groupStatus=?", args);
    }

    /**
     * 查询所有群列表
     *
     * @return
     */
    public List<QHGroup> queryAllGroups() {
        String[] args = new String[]{String.valueOf(QHGroup.GroupStatus.NORMAL.getValue()), String.valueOf(QHGroup.GroupStatus.KICKED.getValue())};
	    // Uses the same NORMAL/KICKED filter as queryAllConversation, but orders by isTop alone.
	    return mDBProxy.query(IDBManagerInterface.TableName.bizGroup, "groupStatus in (?,?)", args, "isTop desc", -1);
	}

    /**
     * 查询所有正常群数
     *
     * @return
     */
    public int queryAllNormalGroupCount() {
        String[] args = new String[]{String.valueOf(QHGroup.GroupStatus.NORMAL.getValue())};
        return mDBProxy.queryCount(IDBManagerInterface.TableName.bizGroup, "groupStatus=?", args);
    }

    /**
     * 查询业务用户
     * @param userId 业务用户id
     * @return 业务用户对象
     */
    public BizUser queryBizUser(Long userId) {
        // String.valueOf on a null Long gives "null", which is bound as the argument instead of
        // throwing. Returns null when no row matches.
        String[] args = new String[]{String.valueOf(userId)};
        java.util.List<BizUser> list = mDBProxy.query(IDBManagerInterface.TableName.bizUser, "userId=?", args, null, 1);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据用户id列表获取用户对应的业务用户数据
     * @param userIds
     * @return
     */
    public List<BizUser> queryBizUsers(List<Long> userIds) {
        // Fetches every user whose id is in the list, with no order and the list limit -1.
        int len = userIds.size();
        String condition = genQueryPlaceHolder("userId", len);
        String[] args = genPlaceHolderArgs(userIds, len);
        return mDBProxy.query(IDBManagerInterface.TableName.bizUser, condition, args, null, -1);
    }

    /**
     * 查询会话
     *
     * @param conversationId
     * @return
     */
    public Conversation queryConversation(long conversationId) {
        // Fixes the type to Normal; conversations of other types need the two-argument overload.
        return queryConversation(conversationId, Conversation.ConversationType.Normal);
    }

    /**
     * 查询被静音会话未读数
     * @return
     */
    public int queryDisturbConversationUnReadCount() {
        // The five arguments bind in order to isNotDisturb, conversationType, the two groupStatus
        // marks and the unReadCount floor, so the array and the clause must be changed together.
        // Only Normal-type, DISTURB-flagged conversations in a NORMAL or KICKED group with a
        // positive unread count are summed.
        String[] args = new String[]{String.valueOf(QHGroup.DisturbType.DISTURB.getValue()), String.valueOf(Conversation.ConversationType.Normal.getValue()), String.valueOf(QHGroup.GroupStatus.NORMAL.getValue()), String.valueOf(QHGroup.GroupStatus.KICKED.getValue()), "0"};
        return mDBProxy.querySum(IDBManagerInterface.TableName.rconversation, "unReadCount", "isNotDisturb=? and conversationType=? and groupStatus in (?,?) and unReadCount>?", args);
    }

    /**
     * 查询第一条未读消息的id
     *
     * @param conversationId
     * @return
     */
    public long queryFirstUnReadMsgId(long conversationId) {
        // Sorts unread messages oldest first, with msgId breaking ties on equal createTime, and
        // takes one row. It returns 0 when the conversation has no unread message, so 0 means
        // none.
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(Message.ReadType.UNREAD.getValue())};
        java.util.List<Message> msgs = mDBProxy.query(IDBManagerInterface.TableName.message, "conversationId=? and readType=?", args, "createTime asc, msgId asc", 1);
        if (msgs != null && !msgs.isEmpty()) {
            Message msg = msgs.get(0);
            return msg.getMsgId();
        }
        return 0;
    }

    /**
     * 查询群
     *
     * @param groupId 群id
     * @return
     */
    public QHGroup queryGroup(long groupId) {
        String[] args = new String[]{String.valueOf(groupId)};
        // Matches by groupId with no status filter, so KICKED or other statuses are returned too.
        java.util.List<QHGroup> list = mDBProxy.query(IDBManagerInterface.TableName.bizGroup, "groupId=?", args, null, 1);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /***
     * 查询群列表
     *
     * @param groupIds
     * @return
     */
    public List<QHGroup> queryGroupList(List<Long> groupIds) {
        // Batch form of queryGroup: one in-clause sized from groupIds.size(), no order and no
        // status filter.
        int len = groupIds.size();
        String condition = genQueryPlaceHolder("groupId", len);
        String[] args = genPlaceHolderArgs(groupIds, len);
        return mDBProxy.query(IDBManagerInterface.TableName.bizGroup, condition, args, null, -1);
    }

    /**
     * 查询群成员
     *
     * @param groupId
     * @param userId
     * @return
     */
    public QHGroupMember queryGroupMember(long groupId, long userId) {
        String[] args = new String[]{String.valueOf(groupId), String.valueOf(userId)};
        java.util.List<QHGroupMember> members = mDBProxy.query(IDBManagerInterface.TableName.bizGroupMember, "groupId=? and userId=?", args, null, 1);
        if (members != null && !members.isEmpty()) {
            return members.get(0);
        }
        return null;
    }

    /**
     * 群成员数
     *
     * @param groupId
     * @return
     */
    public int queryGroupMemberCount(long groupId) {
        String[] args = new String[]{String.valueOf(groupId)};
        return mDBProxy.queryCount(IDBManagerInterface.TableName.bizGroupMember, "groupId=?", args);
    }

    /**
     * 查询群成员
     *
     * @param groupId
     * @return
     */
    public List<QHGroupMember> queryGroupMembers(long groupId) {
        String[] args = new String[]{String.valueOf(groupId)};
        // Returns all member rows for the group in whatever order the query gives, since no order
        // string is passed.
        return mDBProxy.query(IDBManagerInterface.TableName.bizGroupMember, "groupId=?", args, null, -1);
    }

    /**
     * 查询最后一条消息
     *
     * @param conversationId
     * @return
     */
    public Message queryLastMsg(long conversationId) {
        String[] args = new String[]{String.valueOf(conversationId)};
        // Orders newest first by createTime, then msgId, with limit 1, so the result is the latest
        // message in the conversation, or null if it has none.
        java.util.List<Message> msgs = mDBProxy.query(IDBManagerInterface.TableName.message, "conversationId=?", args, "createTime desc, msgId desc", 1);
        if (msgs != null && !msgs.isEmpty()) {
            return msgs.get(0);
        }
        return null;
    }

    /**
     * 查询最新一条消息时间
     *
     * @return
     */
    public long queryLastMsgTime() {
        // A null condition and null arguments search the whole message table, not one
        // conversation. Rows are sorted by createTime, but the value returned is getMsgTime of the
        // top row, or 0 when the table is empty.
        java.util.List<Message> msgs = mDBProxy.query(IDBManagerInterface.TableName.message, null, null, "createTime desc, msgId desc", 1);
        if (msgs != null && !msgs.isEmpty()) {
            Message msg = msgs.get(0);
            return msg.getMsgTime();
        }
        return 0;
    }

    /**
     * 查询会话
     *
     * @param limit 查询记录数
     * @return
     */
    public List<HistoryQHGroup> queryLimitConversation(int limit) {
        // Both placeholders bind the NORMAL value, so only NORMAL rows match. queryHistory returns
        // HistoryQHGroup items, ordered like queryAllConversation and capped at the caller's
        // limit.
        String[] args = new String[]{String.valueOf(QHGroup.GroupStatus.NORMAL.getValue()), String.valueOf(QHGroup.GroupStatus.NORMAL.getValue())};
        return mDBProxy.queryHistory(IDBManagerInterface.TableName.rconversation, "groupStatus in (?,?)", args, "isTop desc, orderTime desc", limit);
    }

    /**
     * 查询limit条消息中未读的第一条消息
     *
     * @param conversationId
     * @return
     */
    public long queryLimitCountUnReadMsgId(long conversationId, int limit) {
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(Message.ReadType.UNREAD.getValue())};
        // Unread messages are ordered newest first, and the two trailing integers passed are limit
        // - 1 and 1; for example, limit 20 passes 19 and 1. It returns the msgId of the first row
        // received, or 0 if none.
        java.util.List<Message> msgs = mDBProxy.query(IDBManagerInterface.TableName.message, "conversationId=? and readType=?", args, "createTime desc, msgId desc", limit - 1, 1);
        if (msgs != null && !msgs.isEmpty()) {
            Message msg = msgs.get(0);
            return msg.getMsgId();
        }
        return 0;
    }

    /**
     * 查询会话消息数
     *
     * @param conversationId 会话id
     * @return 消息数
     */
    public int queryMessageCountByConversationId(long conversationId) {
        // Non-positive ids return 0 without querying.
        if (conversationId <= 0) {
            return 0;
        }
        String[] args = new String[]{String.valueOf(conversationId)};
        return mDBProxy.queryCount(IDBManagerInterface.TableName.message, "conversationId=?", args);
    }

    /**
     * 查询消息
     * @param conversationId 聊天窗口id
     * @param msgId 消息id,从该消息往早消息查
     * @param limit 拉取消息条数
     * @return 消息列表
     */
    public List<Message> queryMessagesByConversationId(long conversationId, long msgId, int limit) {
        // Non-positive conversation ids return null rather than an empty list.
        if (conversationId <= 0) {
            return null;
        }
        // The argument list grows together with the clause, so the optional msgId<? mark and its
        // value are always added as a pair. With msgId 0 or less, the page starts at the newest
        // message. Example: conversation 8, msgId 100 gives "conversationId=? and msgId<?" with
        // {"8","100"}.
        List<String> whereList = new ArrayList<>();
        whereList.add(String.valueOf(conversationId));
        String condition = "conversationId=?";
        if (msgId > 0) {
            whereList.add(String.valueOf(msgId));
            condition += " and msgId<?";
        }
        String[] args = whereList.toArray(new String[whereList.size()]);
        // A non-positive limit falls back to 20 rows.
        if (limit <= 0) {
            limit = 20;
        }
        return mDBProxy.query(IDBManagerInterface.TableName.message, condition, args, "createTime desc, msgId desc", limit);
    }

    /**
     * 根据消息类型查询消息
     *
     * @param types 限定消息类型
     * @return
     */
    public List<Message> queryMessagesByType(long conversationId, String[] types) {
        // A null or empty types array returns null before building a clause, which is what lets
        // the loop below close the parenthesis on its last pass.
        if (conversationId <= 0 || types == null || types.length <= 0) {
            return null;
        }
        // Wraps the type marks in parentheses so the or-chain stays inside the conversation
        // filter. Example: two types give "conversationId=? and (type=? or type=?)".
        String condition = "conversationId=? and (";
        for (int i = 0; i < types.length; i++) {
            condition += "type=?";
            if (i < (types.length - 1)) {
                condition += " or ";
            } else {
                condition += ")";
            }
        }
        // The conversation id takes index 0, so each type moves one slot right to match its mark.
        // Types are bound as the given strings.
        String[] typesArgs = new String[types.length + 1];
        typesArgs[0] = String.valueOf(conversationId);
        for (int i = 0; i < types.length; i++) {
            typesArgs[i + 1] = types[i];
        }

        // Logs the final clause and its arguments under the tag QChatDB.
        Log.i("QChatDB", "queryMessagesByType condition:" + condition + ",selectionArgs:" + Arrays.asList(typesArgs));
        return mDBProxy.query(IDBManagerInterface.TableName.message, condition, typesArgs, "createTime desc, msgId desc", -1);
    }

    /**
     * 根据消息id查询消息
     * @param conversationId 会话id
     * @param msgId 消息id
     * @return 消息对象
     */
    public Message queryMsgById(long conversationId, long msgId) {
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(msgId)};
        // msgId is the local id, and it must belong to the given conversation for a row to match.
        java.util.List<Message> msgs = mDBProxy.query(IDBManagerInterface.TableName.message, "conversationId=? and msgId=?", args, null, 1);
        if (msgs != null && !msgs.isEmpty()) {
            return msgs.get(0);
        }
        return null;
    }

    /**
     * 根据消息SvrId查询消息
     * @param msgSvrId 消息服务器端Id
     * @return 消息对象
     */
    public Message queryMsgByMsgSvrId(long conversationId, long msgSvrId) {
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(msgSvrId)};
        // Unlike isUnReadMessage and the update-by-svrId methods, this lookup also requires the
        // conversation id to match.
        java.util.List<Message> msgs = mDBProxy.query(IDBManagerInterface.TableName.message, "conversationId=? and msgSvrId=?", args, null, 1);
        if (msgs != null && !msgs.isEmpty()) {
            return msgs.get(0);
        }
        return null;
    }

    /**
     * 查询指定范围的消息
     *
     * @param conversationId
     * @param minMsgId
     * @param maxMsgId
     * @return
     */
    public List<Message> queryRangeMessagesByConversationId(long conversationId, long minMsgId, long maxMsgId) {
        // minMsgId may be 0, but maxMsgId must be positive. Both bounds are inclusive, and results
        // come oldest first. Example: min 10 and max 15 return the rows with msgId 10 to 15 that
        // exist in the conversation.
        if (conversationId <= 0 || minMsgId < 0 || maxMsgId <= 0) {
            return null;
        }
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(minMsgId), String.valueOf(maxMsgId)};
        return mDBProxy.query(IDBManagerInterface.TableName.message, "conversationId=? and msgId>=? and msgId<=?", args, "createTime asc, msgId asc", -1);
    }

    /**
     * 查询未读消息数
     * @param conversationId 会话id
     * @return 未读消息数
     */
    public int queryUnReadMsgCount(long conversationId) {
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(Message.ReadType.UNREAD.getValue())};
        // Counts unread rows in one conversation; queryUnReadMsgCount() without arguments counts
        // them across all conversations.
        return mDBProxy.queryCount(IDBManagerInterface.TableName.message, "conversationId=? and readType=?", args);
    }

    /**
     * 查询未发送消息, 包括正在发送和未发送
     * @param minMsgId 从这个消息查起
     * @param limit 查询条数
     * @return 消息列表
     */
    public List<Message> queryUnSendMessage(long minMsgId, int limit) {
        // Non-positive limits return null before any query is built.
        if (limit <= 0) {
            return null;
        }
        List<String> whereList = new ArrayList<>();
        whereList.add(String.valueOf(Message.Status.CREATE.getValue()));
        whereList.add(String.valueOf(Message.Status.LOCAL_SAVED.getValue()));
        whereList.add(String.valueOf(Message.Status.UPLOADED_FILE.getValue()));
        whereList.add(String.valueOf(minMsgId));
        // Pending means status CREATE, LOCAL_SAVED or UPLOADED_FILE. Because of msgId>? and
        // ascending msgId order, passing the last returned msgId as the next minMsgId reads the
        // following page.
        String condition = "status in (?,?,?) and msgId>?";
        String[] args = whereList.toArray(new String[whereList.size()]);
        if (limit <= 0) {
            limit = 20;
        }
        return mDBProxy.query(IDBManagerInterface.TableName.message, condition, args, "msgId asc", limit);
    }

    /**
     * 保存业务用户数据
     * @param bizUser 业务用户
     */
    public void saveBizUser(final BizUser bizUser) {
        if (bizUser == null) {
            return;
        }
        // A null user is skipped silently; the insert result is not returned.
        mDBProxy.insert(IDBManagerInterface.TableName.bizUser, bizUser);
    }

    /**
     * 保存业务用户数据
     * @param bizUsers 业务用户列表
     */
    public void saveBizUsers(final List<BizUser> bizUsers) {
        if (bizUsers == null || bizUsers.isEmpty()) {
            return;
        }
        // A null or empty list returns before calling insertList.
        mDBProxy.insertList(IDBManagerInterface.TableName.bizUser, bizUsers);
    }

    /**
     * 保存会话
     *
     * @param conversation 会话对象
     * @return 保存结果
     */
    public long saveConversation(Conversation conversation) {
        if (conversation == null) {
            return -1;
        }
        // Returns -1 for null input, otherwise whatever DBProxy.insert returns for the row.
        return mDBProxy.insert(IDBManagerInterface.TableName.rconversation, conversation);
    }

    /**
     * 保存群
     *
     * @param group
     */
    public void saveGroupInfo(QHGroup group) {
        // The group is passed on without a null check, unlike saveBizUser and saveMessage.
        mDBProxy.insert(IDBManagerInterface.TableName.bizGroup, group);
    }

    /**
     * 保存群列表
     *
     * @param groupList
     */
    public void saveGroupInfos(List<QHGroup> groupList) {
        mDBProxy.insertList(IDBManagerInterface.TableName.bizGroup, groupList);
    }

    /**
     * 保存群成员
     *
     * @param member
     */
    public void saveGroupMember(QHGroupMember member) {
        mDBProxy.insert(IDBManagerInterface.TableName.bizGroupMember, member);
    }

    /**
     * 保存群成员
     *
     * @param members
     */
    public void saveGroupMembers(List<QHGroupMember> members) {
        // The list is passed on without a null or empty check, unlike saveBizUsers and
        // saveMessageList.
        mDBProxy.insertList(IDBManagerInterface.TableName.bizGroupMember, members);
    }

    /**
     * 保存消息
     * @param msg 消息
     * @return 保存结果
     */
    public long saveMessage(Message msg) {
        if (msg == null) {
            return -1;
        }
        // Returns -1 for null input, otherwise the value from DBProxy.insert.
        return mDBProxy.insert(IDBManagerInterface.TableName.message, msg);
    }

    /**
     * 保存消息
     * @param msgs 消息列表
     * @return 消息列表
     */
    public List<Message> saveMessageList(List<Message> msgs) {
        if (msgs != null && !msgs.isEmpty()) {
            // The insertList result is cast to List<Message>. A null or empty input returns null
            // without a database call.
            return (List<Message>)mDBProxy.insertList(IDBManagerInterface.TableName.message, msgs);
        }
        return null;
    }

    /**
     * 设置会话已读
     *
     * @return 操作结果
     */
    public boolean setAllConversationRead() {
        // Clears atCount and unReadCount and stamps sightTime with CommonUtils.currentSecond().
        // Unlike the other updates here, it passes no where clause and no arguments.
        ContentValues cv = new ContentValues();
        cv.put("atCount", 0);
        cv.put("unReadCount", 0);
        cv.put("sightTime", CommonUtils.currentSecond());
        return mDBProxy.update(IDBManagerInterface.TableName.rconversation, cv, null, null);
    }

    /**
     * 设置消息已读
     *
     */
    public void setMessageAllRead() {
        // Rewrites only rows that are currently UNREAD to READ, across every conversation, and
        // discards the update result.
        ContentValues cv = new ContentValues();
        cv.put("readType", Message.ReadType.READ.getValue());
        String[] args = new String[]{String.valueOf(Message.ReadType.UNREAD.getValue())};
        mDBProxy.update(IDBManagerInterface.TableName.message, cv, "readType=?", args);
    }

    /**
     * 更新业务用户数据
     * @param bizUser 业务用户
     * @return 更新结果
     */
    public boolean updateBizUser(final BizUser bizUser) {
        if (bizUser == null) {
            return false;
        }
        // UserTableHelper.genContentValues supplies the columns, and the row is matched by the
        // user's own id.
        ContentValues cv = UserTableHelper.genContentValues(bizUser);
        String[] args = new String[]{String.valueOf(bizUser.getUserId())};
        return mDBProxy.update(IDBManagerInterface.TableName.bizUser, cv, "userId=?", args);
    }

    /**
     * 更新会话
     *
     * @param conversationId 会话id
     * @param values 需要更新的内容
     * @return 操作结果
     */
    public boolean updateConversation(long conversationId, ContentValues values) {
        // Fixes the type to Normal before delegating to the three-argument form.
        return updateConversation(conversationId, Conversation.ConversationType.Normal, values);
    }

    /**
     * 更新群信息
     *
     * @param group 群信息
     * @return
     */
    public boolean updateGroupInfo(QHGroup group) {
        // GroupTableHelper.genContentValues supplies the columns, and the row is matched on
        // groupId using group.getId(). A null group throws here.
        ContentValues cv = GroupTableHelper.genContentValues(group);
        String[] args = new String[]{String.valueOf(group.getId())};
        return mDBProxy.update(IDBManagerInterface.TableName.bizGroup, cv, "groupId=?", args);
    }

    /**
     * 更新群状态
     *
     * @param groupId     群id
     * @param groupStatus 群状态
     * @return 操作结果
     */
    public boolean updateGroupStatus(long groupId, QHGroup.GroupStatus groupStatus) {
        ContentValues cv = new ContentValues();
        // A null groupStatus throws at getValue.
        cv.put("groupStatus", groupStatus.getValue());
        String[] args = new String[]{String.valueOf(groupId)};
        return mDBProxy.update(IDBManagerInterface.TableName.bizGroup, cv, "groupId=?", args);
    }

    /**
     * 更新消息状态
     * @param msg 消息
     * @return 更新结果
     */
    public boolean updateMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        // isReSend, status, readType, content, active_mark and role are always rewritten. status
        // and readType must be non-null because getValue is called on them.
        ContentValues cv = new ContentValues();
        cv.put("isReSend", CommonUtils.bool2int(msg.getIsResend()));
        cv.put("status", msg.getStatus().getValue());
        cv.put("readType", msg.getReadType().getValue());
        cv.put("content", MessageUtils.getMessageContent(msg.getType(), msg.getBody()));
        cv.put("active_mark", msg.getActiveMarkText());
        cv.put("role", msg.getRole());
        long msgSvrId = msg.getMsgSvrId();
        // msgSvrId is written only when positive, so a zero never overwrites a stored server id.
        if (msgSvrId > 0) {
            cv.put("msgSvrId", msgSvrId);
        }
        long msgTime = msg.getMsgTime();
        // createTime takes the message time only for messages that are not resends, so a resend
        // keeps its stored createTime and its place in createTime ordering.
        if (msgTime > 0 && !msg.getIsResend()) {
            cv.put("createTime", msgTime);
        }
        // For BURST messages the body is cast to BurstMessageBody, and ext is rewritten only once
        // its click count is above zero.
        if (Message.Type.BURST == msg.getType() && ((BurstMessageBody)msg.getBody()).getClickCount() > 0) {
            cv.put("ext", MessageUtils.genMessageExt(msg));
        }
        String idCondition = null;
        String[] args = null;
        // The row is found by the first available key: local msgId, then msgSvrId, then traceId.
        // With none of them it returns false without updating. Example: msgId 0 and msgSvrId 900
        // give "msgSvrId=?" with {"900"}.
        if (msg.getMsgId() > 0) {
            args = new String[]{String.valueOf(msg.getMsgId())};
            idCondition = "msgId=?";
        } else if (msg.getMsgSvrId() > 0) {
            args = new String[]{String.valueOf(msg.getMsgSvrId())};
            idCondition = "msgSvrId=?";
        } else if (!TextUtils.isEmpty(msg.getTraceId())) {
            args = new String[]{msg.getTraceId()};
            idCondition = "traceId=?";
        }
        if (idCondition != null && args != null) {
            return mDBProxy.update(IDBManagerInterface.TableName.message, cv, idCondition, args);
        }
        return false;
    }

    /**
     * 更新消息已读状态
     * @param msgSvrId 消息id
     * @return 更新结果
     */
    public Message updateMessageRead(long msgSvrId,boolean isQchat) {
        if (msgSvrId <= 0) {
            return null;
        }
        String[] args = new String[]{String.valueOf(msgSvrId)};
        // Loads the stored message by server id alone. Only VOICE messages whose body is an
        // AudioMeaasgeBody are changed; every other case returns null.
        List<Message> list = mDBProxy.query(IDBManagerInterface.TableName.message, "msgSvrId=?", args, "", 1);
        if(list == null || list.isEmpty()){
            LivingLog.logDebug("updateMessageRead","list is null");
            return null;
        }

        Message msg = list.get(0);
        if (msg != null) {
            LivingLog.logDebug("updateMessageRead","msg=="+msg.toString());
            if (msg.getType()== Message.Type.VOICE){  //如果是语音消息，才去改变语音消息的已播放状态
                LivingLog.logDebug("updateMessageRead","msg.getType()==3");
                if (msg.getBody()!=null&&msg.getBody() instanceof AudioMeaasgeBody){
                    // An already-played voice message returns null, so a non-null result means
                    // this call set isPlayed.
                    if (((AudioMeaasgeBody) msg.getBody()).isPlayed){
                        return null;
                    }else{
                        ((AudioMeaasgeBody) msg.getBody()).isPlayed= true;
                        LivingLog.logDebug("updateMessageRead","返回----"+msg.getBody().toString());
                        // The changed body is serialized back with MessageUtils.getMessageContent.
                        // readType is written as the string form of READ, under the same msgSvrId
                        // condition used for the lookup.
                        ContentValues cv = new ContentValues();
                        cv.put("content", MessageUtils.getMessageContent(msg.getType(), msg.getBody()));
                        cv.put("readType", String.valueOf(Message.ReadType.READ.getValue()));
                        String[] arg = new String[]{String.valueOf(msgSvrId)};
                        boolean result = mDBProxy.update(IDBManagerInterface.TableName.message, cv, "msgSvrId=?", arg);
                        LivingLog.logDebug("updateMessageRead","更新结果==="+result);
                        LivingLog.logDebug("ConversationChangedListener","shuxin11111");
                        // The conversation is refreshed through QChatAgent only when isQchat is
                        // true, and only after the database write.
                        if (msg!=null&&isQchat){
                            LivingLog.logDebug("ConversationChangedListener","shuxin222222");
                            QChatAgent.getInstance().updateNormalConversation(msg);
                        }
                        // The returned message has isPlayed set, but its in-memory readType stays
                        // as loaded, unlike updateMessage(long), which also sets it to READ. The
                        // update result is only logged.
                        return msg;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Changes only UNREAD rows of the conversation to the given readType. A null readType throws
     * at getValue.
     */
    public boolean updateMessageReadType(long conversationId, Message.ReadType readType) {
        if (conversationId <= 0) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("readType", readType.getValue());
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(Message.ReadType.UNREAD.getValue())};
        return mDBProxy.update(IDBManagerInterface.TableName.message, cv, "conversationId=? and readType=?", args);
    }

    /**
     * 查询会话
     *
     * @param conversationId 会话Id
     * @param conversationType
     * @return
     */
    public Conversation queryConversation(long conversationId, Conversation.ConversationType conversationType) {
        // A null conversationType throws at getValue. queryConversation(long) reaches this method
        // with Normal.
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(conversationType.getValue())};
        java.util.List<Conversation> conversations = mDBProxy.query(IDBManagerInterface.TableName.rconversation, "conversationId=? and conversationType=?", args, null, 1);
        if (conversations != null && !conversations.isEmpty()) {
            return conversations.get(0);
        }
        return null;
    }

    /**
     * 查询会话
     *
     * @param conversationType
     * @return
     */
    public Conversation queryConversation(Conversation.ConversationType conversationType) {
        // No order string is passed, so when several conversations share the type, the one
        // returned is simply the first row the query yields.
        String[] args = new String[]{String.valueOf(conversationType.getValue())};
        java.util.List<Conversation> conversations = mDBProxy.query(IDBManagerInterface.TableName.rconversation, "conversationType=?", args, null, 1);
        if (conversations != null && !conversations.isEmpty()) {
            return conversations.get(0);
        }
        return null;
    }

    /**
     * 更新会话
     *
     * @param conversationId 会话Id
     * @param conversationType
     * @param values 需要更新的内容
     * @return 操作结果
     */
    public boolean updateConversation(long conversationId, Conversation.ConversationType conversationType, ContentValues values) {
        // Non-positive ids and null values return false. A row is updated only if both id and type
        // match.
        if (conversationId <= 0 || values == null) {
            return false;
        }
        String[] args = new String[]{String.valueOf(conversationId), String.valueOf(conversationType.getValue())};
        return mDBProxy.update(IDBManagerInterface.TableName.rconversation, values, "conversationId=? and conversationType=?", args);
    }

    /**
     * 删除消息
     * @param traceId 消息id
     * @return 操作结果
     */
    public boolean deleteMessage(String traceId) {
        // Deletes by traceId. A null or empty traceId returns false before querying.
        if(TextUtils.isEmpty(traceId)) {
            return false;
        }
        String[] args = new String[]{traceId};
        return mDBProxy.delete(IDBManagerInterface.TableName.message, "traceId=?", args);
    }

    /**
     * 查询群成员数
     * @param groups 群id列表
     * @return 哈希表, key为群id, value为群人数
     */
    public HashMap<String, Integer> queryGroupMemberCount(List<Long> groups) {
        int len = groups.size();
        String condition = genQueryPlaceHolder("groupId", len);
        String[] args = genPlaceHolderArgs(groups, len);
        // Passes "groupId" as the grouping column to queryGroupCount and returns its map as is.
        return mDBProxy.queryGroupCount(IDBManagerInterface.TableName.bizGroupMember, condition, args,"groupId");
    }

    /**
     * 查询群成员
     * @param groups 群id列表
     * @return 群成员列表
     */
    public List<QHGroupMember> queryGroupMembers(List<Long> groups) {
        int len = groups.size();
        String condition = genQueryPlaceHolder("groupId", len);
        String[] args = genPlaceHolderArgs(groups, len);
        // Fetches members of all listed groups in one query, with no order given.
        return mDBProxy.query(IDBManagerInterface.TableName.bizGroupMember, condition, args,null,-1);
    }

    /**
     * 查询所有未读消息
     * @return
     */
    public int queryUnReadMsgCount() {
        // Counts unread messages across all conversations, whatever their group status, unlike
        // queryAllConversationUnReadCount, which sums only NORMAL conversations.
        String[] args = new String[]{String.valueOf(Message.ReadType.UNREAD.getValue())};
        return mDBProxy.queryCount(IDBManagerInterface.TableName.message, "readType=?", args);
    }




    /**
     * 更新所有会话
     *
     * @param conversationType
     * @param values 需要更新的内容
     * @return 操作结果
     */
    public boolean updateConversation(Conversation.ConversationType conversationType,ContentValues values) {
        if (values == null) {
            return false;
        }
        String[] args = new String[]{String.valueOf(conversationType.getValue())};
        // Applies the values to every conversation of the given type, with no id filter.
        return mDBProxy.update(IDBManagerInterface.TableName.rconversation, values, "conversationType=?", args);
    }

    /**
     * 删除会话
     *
     * @param conversationId 会话id
     * @param sightTime 会话时间语句条件
     * @return 操作结果
     */
    public boolean deleteConversation(long conversationId, Conversation.ConversationType conversationType, long sightTime) {
        if (conversationId > 0 && conversationType != null) {
            String[] args = new String[]{String.valueOf(conversationId), String.valueOf(sightTime)};
            // First removes messages created strictly before sightTime. A failed delete returns
            // false before anything else changes.
            boolean result = mDBProxy.delete(IDBManagerInterface.TableName.message, "conversationId=? and createTime<?", args);
            if (!result) {
                return result;
            }
            args = new String[]{String.valueOf(conversationId)};
            // If any messages remain, the conversation row is kept. Both msgCount and unReadCount
            // are set to that count through the Normal-type updateConversation, whatever type was
            // given, and true is returned without checking that update. Example: 3 messages left
            // give msgCount 3 and unReadCount 3.
            int count = mDBProxy.queryCount(IDBManagerInterface.TableName.message, "conversationId=?", args);
            if (count > 0){
                ContentValues values = new ContentValues();
                values.put("msgCount",count);
                values.put("unReadCount",count);
                updateConversation(conversationId,values);
                return true;
            }
            // The conversation row is deleted, matching id and type, only when no messages remain.
            args = new String[]{String.valueOf(conversationId), String.valueOf(conversationType.getValue())};
            result = mDBProxy.delete(IDBManagerInterface.TableName.rconversation, "conversationId=? and conversationType=?", args);
            return result;
        }
        return false;
    }

    /***
     * 删除所有群成员信息
     * @param groupId
     * @return
     */
    public boolean deleteGroupMembers(long groupId) {
        String[] args = new String[]{String.valueOf(groupId)};
        // Removes every member row of one group.
        return mDBProxy.delete(IDBManagerInterface.TableName.bizGroupMember, "groupId=?", args);
    }

    /**
     * 删除群成员列表
     * @param members 要删除的群成员列表
     * @return 操作结果
     */
    public boolean deleteGroupMembers(long groupId, List<Long> members) {

        // The condition is built from members.size() before the group id is inserted, so it holds
        // one mark per user plus the leading groupId mark. Example: group 5 with users [7, 9]
        // gives "groupId=? and userId in (?,?)" and arguments {"5","7","9"}.
        String condition = "groupId=? and " + genQueryPlaceHolder("userId", members.size());
        // This modifies the caller's list, which must therefore be mutable; afterwards it starts
        // with the group id.
        members.add(0, groupId); // 把该群id插入到最前面的参数去
        String[] args = genPlaceHolderArgs(members, members.size());
        return mDBProxy.delete(IDBManagerInterface.TableName.bizGroupMember, condition, args);
    }

    /**
     * 根据消息类型查询消息
     *
     * @param types 限定消息类型
     * @return
     */
    public List<Message> queryMessagesByType(String[] types) {
        if (types == null || types.length <= 0) {
            return null;
        }
        // Builds a plain or-chain, "type=? or type=?" for two types, with no conversation filter,
        // so every conversation is searched.
        String condition = "";
        String[] typesArgs = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            condition += "type=?";
            typesArgs[i] = types[i];
            if (i < (types.length - 1)) {
                condition += " or ";
            }
        }

        return mDBProxy.query(IDBManagerInterface.TableName.message, condition, typesArgs, "createTime desc, msgId desc", -1);
    }

    /**
     * 删除会话
     *
     * @param conversationId 会话id
     * @param msgSvrId 删除此svrId及之前的消息
     * @param createTime 删除此时间及之前自己发送的消息
     * @return 操作结果
     */
    public boolean deleteConversation(long conversationId, long msgSvrId, long createTime, Conversation.ConversationType conversationType) {
        if (conversationId > 0 && conversationType != null) {
            String[] args = new String[]{String.valueOf(conversationId), String.valueOf(msgSvrId)};
            // Three deletes run in order, and each returns false at once on failure, so the
            // conversation row is removed only after both message deletes succeed. This first one
            // removes messages whose server id is at or below msgSvrId.
            boolean result = mDBProxy.delete(IDBManagerInterface.TableName.message, "conversationId=? and msgSvrId<=?", args);
            if (!result) {
                return result;
            }
            //删除自己发送的消息
            args = new String[]{String.valueOf(conversationId), String.valueOf(Message.Direct.SEND.getValue()), String.valueOf(createTime)};
            // Sent messages are matched by isSend equal to Message.Direct.SEND and createTime at
            // or before the bound, whatever their msgSvrId.
            result = mDBProxy.delete(IDBManagerInterface.TableName.message, "conversationId=? and isSend=? and createTime<=?", args);
            if (!result) {
                return result;
            }
            //再删除会话
            args = new String[]{String.valueOf(conversationId), String.valueOf(conversationType.getValue())};
            result = mDBProxy.delete(IDBManagerInterface.TableName.rconversation, "conversationId=? and conversationType=?", args);
            return result;
        }
        return false;
    }

    /**
     * 更新消息已读状态
     * @param msg 消息
     * @return 更新结果
     */
    public Message updateMessageRead(Message msg) {
        // Requires a positive server id on the given message; the stored copy is then reloaded by
        // that id.
        if (msg == null || msg.getMsgSvrId() <= 0) {
            return null;
        }
        long msgSvrId = msg.getMsgSvrId();
        String[] args = new String[]{String.valueOf(msgSvrId)};
        List<Message> list = mDBProxy.query(IDBManagerInterface.TableName.message, "msgSvrId=?", args, "", 1);
        if(list == null || list.isEmpty()){
            LivingLog.logDebug("updateMessageRead","list is null");
            return null;
        }

        Message message = list.get(0);
        if (message != null) {
            LivingLog.logDebug("updateMessageRead","msg=="+message.toString());
            if (message.getType()== Message.Type.IMAGE){  //如果是魔法表情，才去改变其播放状态
                if (message.getBody()!=null&&message.getBody() instanceof ImageMessageBody){
                    ImageMessageBody imageMessageBody = (ImageMessageBody) message.getBody();
                    // Only IMAGE bodies whose pic_type is exactly "rps" or "dice" and that are not
                    // yet played are changed. Anything else returns null.
                    if (("rps".equals(imageMessageBody.getPic_type())||"dice".equals(imageMessageBody.getPic_type()))&&!imageMessageBody.isPlayed){
                        imageMessageBody.isPlayed = true;
                        ContentValues cv = new ContentValues();
                        // The played body is serialized into content, and readType is written as
                        // the string form of READ, matched on the same msgSvrId.
                        cv.put("content", MessageUtils.getMessageContent(message.getType(), message.getBody()));
                        cv.put("readType", String.valueOf(Message.ReadType.READ.getValue()));
                        String[] arg = new String[]{String.valueOf(msgSvrId)};
                        boolean result = mDBProxy.update(IDBManagerInterface.TableName.message, cv, "msgSvrId=?", arg);
                        // The loaded body is also set on the caller's msg, while the loaded
                        // message is returned, so both carry isPlayed true. The update result is
                        // only logged.
                        msg.setBody(imageMessageBody);
                        LivingLog.logDebug("updateMessageRead","pic_type:"+imageMessageBody.getPic_type()+"更新结果==="+result);
                        return message;
                    }
                }
            }

        }
        return null;
    }

    /**
     * 更新语音消息的已读、可用及播放状态
     * @param msgSvrId 消息svrId
     * @return 更新结果
     */
    public Message updateMessage(long msgSvrId) {
        if (msgSvrId <= 0) {
            return null;
        }
        String[] args = new String[]{String.valueOf(msgSvrId)};
        // Loads the message by server id alone. Only VOICE messages with an AudioMeaasgeBody are
        // changed; every other case returns null.
        List<Message> list = mDBProxy.query(IDBManagerInterface.TableName.message, "msgSvrId=?", args, "", 1);
        if(list == null || list.isEmpty()){
            LivingLog.logDebug("updateMessageisAvailable","list is null");
            return null;
        }

        Message msg = list.get(0);
        if (msg != null) {
            LivingLog.logDebug("updateMessageisAvailable","msg=="+msg.toString());
            if (msg.getType()== Message.Type.VOICE){  //如果是语音消息，才去改变语音消息的已播放状态
                LivingLog.logDebug("updateMessageisAvailable","msg.getType()==3");
                if (msg.getBody()!=null&&msg.getBody() instanceof AudioMeaasgeBody){
                    // A body already marked available returns null. Otherwise isAvailable and
                    // isPlayed are both set, and the in-memory readType becomes READ before the
                    // content and readType columns are rewritten.
                    if (((AudioMeaasgeBody) msg.getBody()).isAvailable){
                        return null;
                    }else{
                        ((AudioMeaasgeBody) msg.getBody()).isAvailable= true;
                        ((AudioMeaasgeBody) msg.getBody()).isPlayed = true;
                        msg.setReadType(Message.ReadType.READ);
                        LivingLog.logDebug("updateMessageisAvailable","返回----"+msg.getBody().toString());
                        ContentValues cv = new ContentValues();
                        cv.put("content", MessageUtils.getMessageContent(msg.getType(), msg.getBody()));
                        cv.put("readType", String.valueOf(Message.ReadType.READ.getValue()));
                        String[] arg = new String[]{String.valueOf(msgSvrId)};
                        boolean result = mDBProxy.update(IDBManagerInterface.TableName.message, cv, "msgSvrId=?", arg);
                        LivingLog.logDebug("updateMessageisAvailable","更新结果==="+result);
                        // Returns the changed message whether or not the update succeeded, and,
                        // unlike updateMessageRead(long, boolean), makes no QChatAgent call.
                        return msg;
                    }
                }
            }

        }
        return null;
    }

}
