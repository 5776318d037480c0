/*
 * Routes generic table operations to five per-table helpers that share one database name and one
 * password for the current user. The constructor builds the database name from the app id and user
 * id, obtains a password, and gives all five helpers those same two values. If no init config
 * exists, the constructor returns early and every helper stays null. Each operation turns the
 * TableName enum into its name() string, checks the helpers in a fixed order, and hands the call
 * to the first helper whose getTableName() returns that string. When nothing matches, the method
 * returns a neutral default instead of failing.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.util.HashHelper;
import com.qihoo.qchat.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Implements IDBManagerInterface by holding one helper per table and choosing among them by table
 * name, so callers never touch a helper directly.
 */
public class SQLCipherManager implements IDBManagerInterface {

    /**
     * The helpers are created together in the constructor and are all null if it returned early;
     * every method checks each helper for null before comparing names.
     */
    private MessageTableHelper mMessageHelper = null;
    private ConversationTableHelper mConversationHelper = null;
    private GroupMemberTableHelper mGroupMemberHelper = null;
    private GroupTableHelper mGroupHelper = null;
    private UserTableHelper mUserHelper = null;

    /**
     * Passed unchanged to all five helpers, so they all open the database with the same password.
     */
    private String DB_PASSWORD = "";

    /**
     * Builds the whole helper set at once; there is no later setup call, so a manager built
     * without an init config stays empty for its whole life.
     */
    public SQLCipherManager(Context context) {
        InitConfig config = GlobalConfig.getInitConfig();
        // Returning here leaves all five helpers null, so every later method falls through to its
        // default (false, -1, null or 0) and close() does nothing.
        if (config == null)
            return;

        // The user id feeds both the database name and the password, so different users get
        // different database names.
        String userId = QChatAgent.getInstance().getUserId();
        // Computed once and shared by all helpers, so every table of one user lands under the same
        // name.
        String dbName = getDBName(config, userId);

        // The password is requested only while the field is empty; once set, the stored value is
        // reused.
        if(TextUtils.isEmpty(DB_PASSWORD)){
            DB_PASSWORD = CommonUtils.getDbPassword(userId);
        }

        // Each helper gets the same context, name and password; only the table it serves differs.
        mMessageHelper = new MessageTableHelper(context, dbName, DB_PASSWORD);
        mConversationHelper = new ConversationTableHelper(context, dbName, DB_PASSWORD);
        mGroupMemberHelper = new GroupMemberTableHelper(context, dbName, DB_PASSWORD);
        mGroupHelper = new GroupTableHelper(context, dbName, DB_PASSWORD);
        mUserHelper = new UserTableHelper(context, dbName, DB_PASSWORD);
    }

    /**
     * Hashes the string "qchat-" + appID + userId with SHA-1 and appends "-" plus the shared
     * suffix. For example, appID "7" and userId "42" hash the string "qchat-742". App id and user
     * id are joined with no separator between them.
     */
    private String getDBName(InitConfig config, String userId){
        return HashHelper.sha1("qchat" + "-" + config.appID + userId) + "-" + AbstractTableHelper.DB_NAME_SUFFIX;
    }

    /**
     * Closes each helper in its own try block, so a failure while closing one still lets the
     * others close; all errors are dropped.
     */
    @Override
    public void close() {
        if (null != mMessageHelper) {
            try {
                mMessageHelper.close();
            } catch (Throwable t) {}
        }

        if (mConversationHelper != null) {
            try {
                mConversationHelper.close();
            } catch (Throwable t) {}
        }

        if (mGroupHelper != null) {
            try {
                mGroupHelper.close();
            } catch (Throwable t) {}
        }

        if (mGroupMemberHelper != null) {
            try {
                mGroupMemberHelper.close();
            } catch (Throwable t) {}
        }

        if (mUserHelper != null) {
            try {
                mUserHelper.close();
            } catch (Throwable t) {}
        }
    }

    /**
     * Returns the matching helper's result, or false when no helper's table name equals the enum
     * name.
     */
    @Override
    public boolean delete(TableName tableName, String whereClause, String[] whereArgs) {
        boolean result = false;
        // Every method compares this name() string with each helper's getTableName(), so a helper
        // only receives calls if its table name is spelled exactly like its enum constant.
        String logTableName = tableName.name().toString();

        // Checks run in a fixed order and return at the first match; if two helpers reported the
        // same name, the later one would never be reached.
        if (mMessageHelper != null && mMessageHelper.getTableName().equals(logTableName)) {
            result = mMessageHelper.delete(whereClause, whereArgs);
            return result;
        }
        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.delete(whereClause, whereArgs);
            return result;
        }
        if (mGroupHelper != null && mGroupHelper.getTableName().equals(logTableName)) {
            result = mGroupHelper.delete(whereClause, whereArgs);
            return result;
        }
        if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(logTableName)) {
            result = mGroupMemberHelper.delete(whereClause, whereArgs);
            return result;
        }
        if (mUserHelper != null && mUserHelper.getTableName().equals(logTableName)) {
            result = mUserHelper.delete(whereClause, whereArgs);
            return result;
        }

        // Reached only when no helper matched, including the case where the constructor returned
        // early.
        return result;
    }
    
    /**
     * Only the message helper can export; nothing happens when it is null.
     */
    @Override
    public void exportDB() {
    	if(mMessageHelper != null){
    		mMessageHelper.exportdb();
    	}
    }

    /**
     * Returns the helper's row id, or -1 when no table matches.
     */
    @Override
    public long insert(TableName tableName, Object object) {
        long result = -1;
        String logTableName = tableName.name().toString();

        if (mMessageHelper != null && mMessageHelper.getTableName().equals(logTableName)) {
            // The object is cast to the model type of the chosen table, so passing the wrong model
            // type throws ClassCastException from this method instead of returning -1.
            result = mMessageHelper.insert((Message) object);
            return result;
        }
        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.insert((Conversation) object);
            return result;
        }
        if (mGroupHelper != null && mGroupHelper.getTableName().equals(logTableName)) {
            result = mGroupHelper.insert((QHGroup) object);
            return result;
        }
        if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(logTableName)) {
            result = mGroupMemberHelper.insert((QHGroupMember) object);
            return result;
        }
        if (mUserHelper != null && mUserHelper.getTableName().equals(logTableName)) {
            result = mUserHelper.insert((BizUser) object);
            return result;
        }

        return result;
    }

    /**
     * Forwards the list to the matching helper and returns whatever that helper returns; the
     * result is null when no table matches.
     */
    @Override
    public Object insertList(TableName tableName, Object object) {
        Object result = null;
        String logTableName = tableName.name().toString();

        if (mMessageHelper != null && mMessageHelper.getTableName().equals(logTableName)) {
            // This generic cast is unchecked, so a list holding the wrong element type only fails
            // later, when the helper reads each element.
            result = mMessageHelper.insertList((List<Message>) object);
            return result;
        }
        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.insertList((List<Conversation>) object);
            return result;
        }
        if (mGroupHelper != null && mGroupHelper.getTableName().equals(logTableName)) {
            result = mGroupHelper.insertList((List<QHGroup>) object);
            return result;
        }
        if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(logTableName)) {
            result = mGroupMemberHelper.insertList((List<QHGroupMember>) object);
            return result;
        }
        if (mUserHelper != null && mUserHelper.getTableName().equals(logTableName)) {
            result = mUserHelper.insertList((List<BizUser>) object);
            return result;
        }

        return result;
    }
    
    /**
     * Returns the matching helper's list, or null when no table matches. Callers must tell that
     * null apart from an empty result.
     */
    @Override
    public List<?> query(TableName tableName, String condition, String[] args) {
        List<?> result = null;
        String logTableName = tableName.name().toString();

        if (mMessageHelper != null && mMessageHelper.getTableName().equals(logTableName)) {
            result = mMessageHelper.query(condition, args);
            return result;
        }
        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.query(condition, args);
            return result;
        }
        if (mGroupHelper != null && mGroupHelper.getTableName().equals(logTableName)) {
            result = mGroupHelper.query(condition, args);
            return result;
        }
        if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(logTableName)) {
            result = mGroupMemberHelper.query(condition, args);
            return result;
        }
        if (mUserHelper != null && mUserHelper.getTableName().equals(logTableName)) {
            result = mUserHelper.query(condition, args);
            return result;
        }

        return result;
    }
    
    /**
     * Only the conversation table supports history queries; every other table name returns null.
     */
    @Override
    public List<?> queryHistory(TableName tableName, String condition, String[] args) {
        List<?> result = null;
        String logTableName = tableName.name().toString();

        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.queryHistory(condition, args);
            return result;
        }
        
        return result;
    }

    /**
     * Returns 0 both when no table matches and when the helper counts no rows, so callers cannot
     * tell those two cases apart.
     */
    @Override
    public int queryCount(TableName tableName, String condition, String[] args){
        int result = 0;
        String logTableName = tableName.name().toString();

        if (mMessageHelper != null && mMessageHelper.getTableName().equals(logTableName)) {
            result = mMessageHelper.queryCount(condition, args);
            return result;
        }
        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.queryCount(condition, args);
            return result;
        }
        if (mGroupHelper != null && mGroupHelper.getTableName().equals(logTableName)) {
            result = mGroupHelper.queryCount(condition, args);
            return result;
        }
        if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(logTableName)) {
            result = mGroupMemberHelper.queryCount(condition, args);
            return result;
        }
        if (mUserHelper != null && mUserHelper.getTableName().equals(logTableName)) {
            result = mUserHelper.queryCount(condition, args);
            return result;
        }

        return result;
    }

    /**
     * Passes the groupBy column through unchanged and returns the helper's map, or null when no
     * table matches.
     */
    @Override
    public HashMap<String, Integer> queryGroupCount(TableName tableName, String condition, String[] args, String groupBy){
        HashMap<String, Integer> result = null;
        String logTableName = tableName.name().toString();

        if (mMessageHelper != null && mMessageHelper.getTableName().equals(logTableName)) {
            result = mMessageHelper.queryGroupCount(condition, args, groupBy);
            return result;
        }
        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.queryGroupCount(condition, args, groupBy);
            return result;
        }
        if (mGroupHelper != null && mGroupHelper.getTableName().equals(logTableName)) {
            result = mGroupHelper.queryGroupCount(condition, args, groupBy);
            return result;
        }
        if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(logTableName)) {
            result = mGroupMemberHelper.queryGroupCount(condition, args, groupBy);
            return result;
        }
        if (mUserHelper != null && mUserHelper.getTableName().equals(logTableName)) {
            result = mUserHelper.queryGroupCount(condition, args, groupBy);
            return result;
        }

        return result;
    }

    /**
     * Returns the helper's sum of columnName, or 0 when no table matches.
     */
    @Override
    public int querySum(TableName tableName, String columnName, String condition, String[] args){
        int result = 0;
        String logTableName = tableName.name().toString();

        if (mMessageHelper != null && mMessageHelper.getTableName().equals(logTableName)) {
            result = mMessageHelper.querySum(columnName, condition, args);
            return result;
        }
        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.querySum(columnName, condition, args);
            return result;
        }
        if (mGroupHelper != null && mGroupHelper.getTableName().equals(logTableName)) {
            result = mGroupHelper.querySum(columnName, condition, args);
            return result;
        }
        if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(logTableName)) {
            result = mGroupMemberHelper.querySum(columnName, condition, args);
            return result;
        }
        if (mUserHelper != null && mUserHelper.getTableName().equals(logTableName)) {
            result = mUserHelper.querySum(columnName, condition, args);
            return result;
        }

        return result;
    }

    /**
     * Passes only the given ContentValues to the helper, so the update only changes the columns
     * those values contain.
     */
    @Override
    public boolean update(TableName tableName, ContentValues contentValues, String condition, String[] args) {
        boolean result = false;
        String logTableName = tableName.name().toString();

        if (mMessageHelper != null && mMessageHelper.getTableName().equals(logTableName)) {
            result = mMessageHelper.update(contentValues, condition, args);
            return result;
        }
        if (mConversationHelper != null && mConversationHelper.getTableName().equals(logTableName)) {
            result = mConversationHelper.update(contentValues, condition, args);
            return result;
        }
        if (mGroupHelper != null && mGroupHelper.getTableName().equals(logTableName)) {
            result = mGroupHelper.update(contentValues, condition, args);
            return result;
        }
        if (mGroupMemberHelper != null && mGroupMemberHelper.getTableName().equals(logTableName)) {
            result = mGroupMemberHelper.update(contentValues, condition, args);
            return result;
        }
        if (mUserHelper != null && mUserHelper.getTableName().equals(logTableName)) {
            result = mUserHelper.update(contentValues, condition, args);
            return result;
        }

        return result;
    }

}
