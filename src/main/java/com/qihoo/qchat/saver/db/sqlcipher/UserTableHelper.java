/*
 * Maps BizUser objects to and from rows of the user table, using column names fixed in this class.
 * Reads rebuild a BizUser from each cursor row and decode the nickname. Writes build
 * ContentValues, encode the nickname, and leave out optional fields that are unset. Each public
 * operation opens the database before its work and closes it afterwards, so no connection stays
 * open between calls.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the bizUser table for the manager, which picks this helper when getTableName() matches
 * the requested enum name.
 */
public class UserTableHelper extends AbstractTableHelper implements ITableHelperInterface<BizUser> {

    public static final String FEILD_USER_ID = "userId";
    public static final String FEILD_NICKNAME = "nickname";
    public static final String FEILD_AVATAR_URL = "avatarUrl";
    public static final String FEILD_NICKNAME_PY = "nicknamePY";
    public static final String FEILD_NICKNAME_PY_FULL = "nicknamePYFull";
    public static final String FEILD_USERNAME = "username";
    public static final String FEILD_LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String FEILD_EXT_INFO = "extInfo";
    /**
     * Fragment for a WHERE clause matching one user id, with the id passed as a bind argument.
     */
    public static final String CONDITION_USER_ID = FEILD_USER_ID + "=?";


    public UserTableHelper(Context context, String dbName, String dbPassword) {
        super(context, dbName, dbPassword);
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.bizUser.toString();
    }

    /**
     * Reads every column by name; getColumnIndexOrThrow throws if a column is missing from the
     * row, and query() catches that. A null cursor returns null, which query() skips.
     */
    private BizUser genBizUser(Cursor c){
        if(c == null)
            return null;

        long userId = c.getLong(c.getColumnIndexOrThrow(FEILD_USER_ID));
        String nickname = c.getString(c.getColumnIndexOrThrow(FEILD_NICKNAME));
        String nicknamePY = c.getString(c.getColumnIndexOrThrow(FEILD_NICKNAME_PY));
        String nicknamePYFull = c.getString(c.getColumnIndexOrThrow(FEILD_NICKNAME_PY_FULL));
        String avatarUrl = c.getString(c.getColumnIndexOrThrow(FEILD_AVATAR_URL));
        String extInfo = c.getString(c.getColumnIndexOrThrow(FEILD_EXT_INFO));
        long updateTime = c.getLong(c.getColumnIndexOrThrow(FEILD_LAST_MODIFIED_TIME));
        // Reverses the nicknameEncode used in genContentValues, so stored and returned nicknames
        // differ in form.
        nickname = CommonUtils.nicknameDecode(nickname);
        BizUser bizUser = new BizUser(userId, nickname, avatarUrl, updateTime);
        bizUser.setNicknamePY(nicknamePY);
        bizUser.setNicknamePYFull(nicknamePYFull);

        // The stored ext info is attached as its raw JSON string.
        BizUserExtInfo userExtInfo = new BizUserExtInfo();
        userExtInfo.setOriginJsonStr(extInfo);
        bizUser.setUserExtInfo(userExtInfo);

        return bizUser;
    }

    /**
     * Optional fields go in only when set: null pinyin strings, a lastModifiedTime of 0 or less,
     * and null ext info are left out. An update built from these values then leaves those columns
     * untouched.
     */
    public static ContentValues genContentValues(BizUser bizUser){
        ContentValues contentValues = new ContentValues();

        contentValues.put(FEILD_USER_ID, bizUser.getUserId());
        contentValues.put(FEILD_NICKNAME, CommonUtils.nicknameEncode(bizUser.getNickname()));
        contentValues.put(FEILD_AVATAR_URL, bizUser.getAvatarUrl());

        if (bizUser.getNicknamePY() != null){
            contentValues.put(FEILD_NICKNAME_PY, bizUser.getNicknamePY());
        }

        if(bizUser.getNicknamePYFull() != null){
            contentValues.put(FEILD_NICKNAME_PY_FULL, bizUser.getNicknamePYFull());
        }

        if(bizUser.getLastModifiedTime() > 0){
            contentValues.put(FEILD_LAST_MODIFIED_TIME, bizUser.getLastModifiedTime());
        }

        if(bizUser.getUserExtInfo() != null){
            contentValues.put(FEILD_EXT_INFO, bizUser.getUserExtInfoJson());
        }

        return contentValues;
    }

    private long insertOne(BizUser bizUser){
        // insertOrThrow throws on failure instead of returning -1; callers catch that and decide
        // what to return.
        return mDB.insertOrThrow(getTableName(), null, genContentValues(bizUser));
    }

    /**
     * query
     * @param condition 查询的条件，不包括from
     */
    @Override
    public List<BizUser> query(String condition, String[] args){
        // The condition is placed directly after "where", so callers must pass only the filter,
        // such as CONDITION_USER_ID with one argument. An empty condition produces invalid SQL,
        // which the catch below turns into an empty list.
        String sql = "select * from " + getTableName() + " where " + condition;
        ArrayList<BizUser> bizUsers = new ArrayList<>();
        Cursor c = null;
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(args));
            c = mDB.rawQuery(sql, args);
            while (c.moveToNext()) {
                BizUser bizUser = genBizUser(c);
                if(bizUser != null)
                    bizUsers.add(bizUser);
            }
        } catch (Throwable t) {
            // On any failure the rows read so far are still returned, so the result is never null
            // but may be incomplete.
            Logger.i("DBTrace", "query failed: " + t);
        } finally {
            // The cursor and the database are both released in finally, whether or not the query
            // succeeded.
            if(c != null && !c.isClosed()){
                c.close();
            }
            closeDB();
        }

        return bizUsers;
    }

    /**
     * insert
     * @return the new row id, or -1 on failure
     */
    @Override
    public long insert(BizUser bizUser){
        try {
            openDB();
            // The return value is computed before finally runs, so closeDB() still happens after a
            // successful insert.
            return insertOne(bizUser);
        } catch (Throwable t) {

        }finally {
            closeDB();
        }

        return -1;
    }

    @Override
    public List<BizUser> insertList(List<BizUser> bizUsers){

        try {
            openDB();
            mDB.beginTransaction();

            for(BizUser bizUser : bizUsers){
                try {
                    // Each row's failure is swallowed on its own, so one bad user does not stop
                    // the rest; the transaction is still marked successful and commits the rows
                    // that were inserted.
                    insertOne(bizUser);
                } catch (Throwable t) {

                }
            }

            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        } catch (Throwable t) {

        }

        // Runs after the try, so the database is closed whether or not the batch succeeded.
        closeDB();

        return null;
    }

}
