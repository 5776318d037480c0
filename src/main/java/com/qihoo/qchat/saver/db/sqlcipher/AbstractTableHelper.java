/*
 * Base class for per-table helpers over one SQLCipher-format database, opened through WCDB's
 * SQLiteOpenHelper. It creates the chat schema on first open and adds columns when upgrading from
 * older versions. Subclasses supply a table name, and the shared count, grouped count, sum, delete
 * and update methods build SQL against it. Each of those methods calls openDB first, which lazily
 * caches the writable database in mDB and installs a logging trace callback, then releases its
 * cursor and calls closeDB in finally. close drops the cached handle so the next openDB reopens,
 * and exportdb copies the database into a separate attached file.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;

import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.saver.db.IAbsTableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.database.SQLiteTrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractTableHelper extends SQLiteOpenHelper implements IAbsTableHelperInterface {
    /**
     * 使用 sqlcipher v1 格式，页大小 1024
     */
    private static final SQLiteCipherSpec cipher = new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(1);

    /**
     * Cached handle shared by every query method. Null or closed means the next openDB fetches it
     * again through getWritableDatabase.
     */
    protected SQLiteDatabase mDB = null;
    protected final String LogTag = "DBTrace";
    /**
     * Version handed to the helper at construction. onUpgrade has steps only for old versions 1 to
     * 4, so raising this number needs a matching new case there.
     */
    protected static int DB_VERSION = 5;
    protected static String DB_NAME_SUFFIX = "imlib.db";


    public AbstractTableHelper(Context context, String name,  String password) {

        // The password is turned into bytes with the platform default charset. A null password
        // throws a NullPointerException here. Every instance shares the same cipher spec.
        super(context, name, password.getBytes(), cipher, null, DB_VERSION, null);
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (Throwable e) {
        }

        if (mDB != null) {
            try {
                if (mDB.isOpen()) {
                    mDB.close();
                }
            } catch (Throwable e) {
            }

            mDB = null;
        }
    }


    /**
     * Formats the bind arguments for logging only; for example {"42","abc"} becomes "[42, abc]". A
     * null array gives null, which the callers print as "null".
     */
    protected String getArgsLog(String[] selectionArgs) {
        if (selectionArgs == null) {
            return null;
        }

        try {
            return Arrays.asList(selectionArgs).toString();
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //消息表
        db.execSQL("CREATE TABLE IF NOT EXISTS message (msgId INTEGER PRIMARY KEY autoincrement, msgSvrId INTEGER default 0, type INTEGER, status INTEGER, isSend INTEGER, isReSend INTEGER, createTime INTEGER, conversationId INTEGER, talkerId INTEGER, content TEXT, active_mark TEXT, role INTEGER, imgPath TEXT, atUserIds TEXT default '', readType INTEGER, chatType INTEGER, traceId TEXT, ext TEXT, text1 TEXT default '', text2 TEXT default '', text3 TEXT default '', text4 TEXT default '');");
        // A second message with the same talkerId, conversationId and traceId fails the insert
        // with a constraint error. SQLite treats NULLs as distinct here, so rows with a null
        // traceId are never rejected by this index.
        db.execSQL("CREATE UNIQUE INDEX messageTalkerIdConversationIdTraceIdUniqueIndex ON message (talkerId, conversationId, traceId);");
        db.execSQL("CREATE INDEX messageConversationIdCreateTimeMsgIdIndex ON message (conversationId, createTime, msgId);");
        db.execSQL("CREATE INDEX messageConversationIdReadTypeIndex ON message (conversationId, readType);");
        db.execSQL("CREATE INDEX messageReadTypeIndex ON message (readType);");
        db.execSQL("CREATE INDEX messageStatusMsgIdIndex ON message (status, msgId);");
        db.execSQL("CREATE INDEX messageSvrIdIndex ON message (msgSvrId);");

        //会话表
        db.execSQL("CREATE TABLE IF NOT EXISTS rconversation (_id INTEGER PRIMARY KEY autoincrement, conversationId INTEGER, msgCount INTEGER default 0, unReadCount INTEGER default 0, chatType INTEGER default 0, status INTEGER default 0, isSend INTEGER default 0, conversationTime INTEGER default 0, content TEXT default '', msgType INTEGER, conversationType INTEGER default 0, editingMsg TEXT default '', atCount INTEGER default 0, sightTime INTEGER default 0, lastMsgTime INTEGER default 0,stick INTEGER default 0,stickTime INTEGER default 0,text1 TEXT default '', text2 TEXT default '', text3 TEXT default '', text4 TEXT default '');");
        db.execSQL("CREATE INDEX conversationLastMsgTimeIndex ON rconversation (lastMsgTime);");
        db.execSQL("CREATE INDEX conversationIdAndConversationType ON rconversation (conversationId, conversationType);");

        //用户表
        db.execSQL("CREATE TABLE IF NOT EXISTS bizUser (userId INTEGER PRIMARY KEY, username TEXT default '', nickname TEXT, nicknamePY TEXT, nicknamePYFull TEXT, remark TEXT default '', remarkPY TEXT default '', remarkPYFull TEXT default '', avatarUrl TEXT, avatarBigUrl TEXT, lastModifiedTime INTEGER, extInfo TEXT default '', reserved1 TEXT default '', reserved2 TEXT default '', reserved3 TEXT default '', reserved4 TEXT default '');");

        //群表
        db.execSQL("CREATE TABLE IF NOT EXISTS bizGroup (groupId INTEGER PRIMARY KEY, groupName TEXT, ownerId INTEGER, avatarUrl TEXT default '', groupNotice TEXT default '', isTop INTEGER default 0, topTime INTEGER default 0, isNotDisturb INTEGER default 0, lastModifiedTime INTEGER, memberVersion INTEGER, memberTotal INTEGER, groupStatus INTEGER default 1, joinCheck INTEGER default 1,type INTEGER default 2,extInfo TEXT default '', reserved1 TEXT default '', reserved2 TEXT default '', reserved3 TEXT default '', reserved4 TEXT default '');");
        db.execSQL("CREATE INDEX bizGroupIsTopIndex ON bizGroup (isTop);");
        db.execSQL("CREATE INDEX bizGroupStatusIndex ON bizGroup (groupStatus);");


        //群成員表
        db.execSQL("CREATE TABLE IF NOT EXISTS bizGroupMember (_id INTEGER PRIMARY KEY autoincrement, groupId INTEGER, userId INTEGER, joinTime INTEGER, role INTEGER, active_mark TEXT default '', extInfo TEXT default '', reserved1 TEXT default '', reserved2 TEXT default '', reserved3 TEXT default '', reserved4 TEXT default '');");
        // Allows at most one membership row per user per group.
        db.execSQL("CREATE UNIQUE INDEX bizGroupMemberGroupIdUserIdUniqueIndex ON bizGroupMember (groupId, userId)");
        db.execSQL("CREATE INDEX bizGroupMemberGroupIdJoinTimeIndex ON bizGroupMember (groupId, joinTime);");


        //配置表
        db.execSQL("CREATE TABLE IF NOT EXISTS bizConfig (_id INTEGER PRIMARY KEY autoincrement, text1 TEXT default '', text2 TEXT default '', text3 TEXT default '', text4 TEXT default '', int1 INTEGER, int2 INTEGER, int3 INTEGER, int4 INTEGER, type INTEGER);");
        db.execSQL("CREATE INDEX bizConfigTypeIndex ON bizConfig (type);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 各版本依次向下执行，任一步失败即停止
        switch (oldVersion) {
            // On fresh databases onCreate gives stick and stickTime a default of 0. These ALTERs
            // add them without one, so existing rows in an upgraded database hold NULL.
            case 1:
                try {
                    db.execSQL("alter table rconversation add stick integer");
                    db.execSQL("alter table rconversation add stickTime integer");
                } catch (Exception e) {
                    return;
                }
            case 2:
                try {
                    db.execSQL("alter table bizGroup add joinCheck integer");
                    db.execSQL("alter table bizGroup add type integer");
                } catch (Exception e) {
                    return;
                }
            case 3:
                try {
                    db.execSQL("alter table bizGroupMember add role integer");
                } catch (Exception e) {
                    return;
                }
            case 4:
                try {
                    db.execSQL("alter table bizGroupMember add active_mark text");
                    db.execSQL("alter table message add active_mark text");
                    db.execSQL("alter table message add role integer");
                } catch (Exception e) {
                    return;
                }
            // oldVersion 5 or higher, or any value with no case, changes nothing.
            default:
                break;
        }

    }

    /**
     * Inserted verbatim after "from", "delete from" or as the update target, so it must name a
     * table that exists in the schema.
     */
    protected abstract String getTableName();

    /**
     * Returns at once when a cached open handle exists. Otherwise getWritableDatabase may run
     * onCreate or onUpgrade and can throw. Callers catch that inside their own try blocks.
     */
    protected void openDB() throws RuntimeException {
        if (mDB != null && mDB.isOpen()) {
            return;
        }

        mDB = getWritableDatabase();
        if (mDB.isOpen()) {
            // The callback is set only right after a fresh open, so each reopen after close
            // installs a new one.
            mDB.setTraceCallback(new SQLiteTrace() {
                @Override
                public void onConnectionObtained(SQLiteDatabase dbObj, String sql, long timeElapsedMillis, boolean transactionStarted) {
                }

                @Override
                public void onConnectionPoolBusy(SQLiteDatabase dbObj, String sql, List<String> requests, String message) {
                    String log_connectionPoolBusy = "onConnectionPoolBusy : " + sql + ", " + message;
                    Logger.i(LogTag, log_connectionPoolBusy);
                }

                @Override
                public void onSQLExecuted(SQLiteDatabase dbObj, String sql, int result, long timeElapsedMillis) {
                    // Logs every executed statement with its result code and elapsed milliseconds
                    // under the DBTrace tag.
                    String log_sqlExecuted = "onSQLExecuted : " + sql + ", type :" + result + ", time : " + timeElapsedMillis;
                    Logger.i(LogTag, log_sqlExecuted);
                }

                @Override
                public void onDatabaseCorrupted(SQLiteDatabase dbObj) {
                    String log_databaseCorrupted = "onDatabaseCorrupted ";
                    Logger.i(LogTag, log_databaseCorrupted);
                }
            });
        }
    }

    protected void closeDB() {
    }

    @Override
    public HashMap<String, Integer> queryGroupCount(String selection, String[] selectionArgs, String groupBy) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append(groupBy);
        sql.append(", ");
        sql.append("count(*)");
        sql.append(" as cnt");
        sql.append(" from ");
        sql.append(getTableName());
        sql.append(" where ");
        sql.append(selection);
        sql.append(" group by ");
        sql.append(groupBy);
        HashMap<String, Integer> count = new HashMap<String, Integer>();
        Cursor cursor = null;
        try {
            openDB();
            Logger.i(LogTag, "queryGroupCount args - selectionArgs: " + getArgsLog(selectionArgs));
            cursor = mDB.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                // Column 0 is the groupBy value read as a string, and column 1 is its count.
                String key = cursor.getString(0);
                Integer value = cursor.getInt(1);
                count.put(key, value);
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            closeDB();
        }

        return count;
    }

    @Override
    public int queryCount(String selection, String[] selectionArgs) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("count(*)");
        sql.append(" from ");
        sql.append(getTableName());
        sql.append(" where ");
        sql.append(selection);

        int count = 0;
        Cursor cursor = null;
        try {
            openDB();
            Logger.i(LogTag, "queryCount args - selectionArgs: " + getArgsLog(selectionArgs));
            cursor = mDB.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            closeDB();
        }

        return count;
    }

    @Override
    public int querySum(String column, String selection, String[] selectionArgs) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("sum(").append(column).append(")");
        sql.append(" as sum");
        sql.append(" from ");
        sql.append(getTableName());
        sql.append(" where ");
        sql.append(selection);

        int count = 0;
        Cursor cursor = null;
        try {
            openDB();
            Logger.i(LogTag, "querySum args - selectionArgs: " + getArgsLog(selectionArgs));
            cursor = mDB.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            closeDB();
        }

        return count;
    }

    @Override
    public boolean delete(final String selection, final String[] selectionArgs) {
        try {
            openDB();
            StringBuilder sql = new StringBuilder();
            sql.append("delete from ");
            sql.append(getTableName());
            sql.append(" where ");
            sql.append(selection);
            Logger.i(LogTag, "delete args - selectionArgs:" + getArgsLog(selectionArgs));
            mDB.execSQL(sql.toString(), selectionArgs);
        } catch (Throwable e) {
            return false;
        } finally {
            closeDB();
        }

        return true;
    }


    @Override
    public boolean update(ContentValues values, String selection, String[] selectionArgs) {
        try {
            openDB();
            mDB.update(getTableName(), values, selection, selectionArgs);
            Logger.i(LogTag, "update args - values: "+values.toString() +", whereArgs:" + getArgsLog(selectionArgs));
        } catch (Exception e) {
            LivingLog.logDebug(LogTag, "update args - values failed:" + values.toString()+ "::" + e.getMessage());
            return false;
        } finally {
            closeDB();
        }
        return true;
    }

    /**
     * Uses mDB without calling openDB, so an earlier query must have opened the database. The copy
     * is written under the base directory at db/im_plaintext.db.
     */
    public void exportdb() {
        String exportPath = FileUtilsLite.getBaseDir()+"db";
        String exportDbPath = exportPath+"/im_plaintext.db";

        FileUtilsLite.createDir(exportPath);
        // Removes any earlier export so the target starts as an empty file before it is attached.
        if(FileUtilsLite.fileExists(exportDbPath)) {
            FileUtilsLite.deleteDirRecursive(exportDbPath);
        }

        FileUtilsLite.createFileIfAbsent(exportDbPath);

        // sqlEscapeString quotes the path so quote characters in it cannot break the statement.
        // The ATTACH runs before beginTransaction because SQLite rejects ATTACH inside a
        // transaction.
        String attachSql = String.format("ATTACH DATABASE %s AS im_plaintext KEY '';", DatabaseUtils.sqlEscapeString(exportDbPath));
        mDB.execSQL(attachSql);
        try {
            mDB.beginTransaction();
            try {
                // sqlcipher_export copies the schema and data of the main database into the
                // attached one. It is a SELECT, so it runs as a query rather than through execSQL.
                DatabaseUtils.stringForQuery(mDB, "SELECT sqlcipher_export('im_plaintext');", null);
                mDB.setTransactionSuccessful();
            } finally {
                mDB.endTransaction();
            }
        } finally {
            // The outer finally detaches even when the export throws. It runs after
            // endTransaction, since DETACH is not allowed while a transaction is open.
            mDB.execSQL("DETACH DATABASE im_plaintext;");
        }
    }
}
