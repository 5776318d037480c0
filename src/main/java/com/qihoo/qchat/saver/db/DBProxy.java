/*
 * Forwards table operations to an IDBManagerInterface, created as a SQLCipherManager in the
 * constructor, after checking their arguments. Each method returns a neutral value when the table
 * is null (false, -1, 0 or null) without touching the database. Query, count, sum and group-count
 * calls replace missing selection arguments with an empty array. The two paged query paths join
 * the selection, an order by clause and a limit offset,count clause into one string that is passed
 * to the manager.
 */
package com.qihoo.qchat.saver.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.saver.db.IDBManagerInterface.TableName;
import com.qihoo.qchat.saver.db.sqlcipher.SQLCipherManager;

import java.util.HashMap;
import java.util.List;

public class DBProxy {
    /**
     * Set once in the constructor; only close and exportDB check it for null.
     */
    IDBManagerInterface mDBManager = null;

    public DBProxy(Context context) {
        //这里来改成不同的数据库
        mDBManager = new SQLCipherManager(context);
    }

    public void close() {
        if (mDBManager != null) {
            mDBManager.close();
        }
    }

    public boolean delete(TableName tableName, String whereClause, String[] whereArgs) {
        if (tableName == null) {
            return false;
        }

        // Both a where clause and its arguments are required, so a call that would delete without
        // a condition is refused with false.
        if (whereClause == null || whereArgs == null) {
            return false;
        }

        return mDBManager.delete(tableName, whereClause, whereArgs);
    }

    public void exportDB() {
        if (mDBManager != null) {
            mDBManager.exportDB();
        }
    }

    public long insert(TableName tableName, Object data) {
        // -1 signals that nothing was inserted because an argument was null.
        if (tableName == null || data == null) {
            return -1;
        }

        return mDBManager.insert(tableName, data);
    }

    public Object insertList(TableName tableName, Object data) {
        if (tableName == null || data == null) {
            return null;
        }

        return mDBManager.insertList(tableName, data);
    }

    public List query(TableName tableName, String selection, String[] selectionArgs,
                        String orderBy, int limit) {
        // Starts at offset 0; a limit of 0 or less yields no limit clause at all.
        return query(tableName, selection, selectionArgs, orderBy, 0, limit);
    }

    public int queryCount(TableName tableName, String selection, String[] selectionArgs) {
        if (tableName == null) {
            return 0;
        }

        // An empty selection also discards any supplied arguments, so arguments are never sent
        // without a selection.
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[] {};
        }

        return mDBManager.queryCount(tableName, selection, selectionArgs);
    }

    public HashMap<String, Integer> queryGroupCount(TableName tableName, String selection,
                                                    String[] selectionArgs, String groupby) {

        if (tableName == null) {
            return null;
        }

        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[] {};
        }

        return mDBManager.queryGroupCount(tableName, selection, selectionArgs, groupby);
    }

    public List queryHistory(TableName tableName, String selection, String[] selectionArgs,
                           String orderBy, int limit) {
        return queryHistory(tableName, selection, selectionArgs, orderBy, 0, limit);
    }

    public int querySum(TableName tableName, String sumColumn, String selection,
                        String[] selectionArgs) {
        if (tableName == null) {
            return 0;
        }

        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[] {};
        }

        return mDBManager.querySum(tableName, sumColumn, selection, selectionArgs);
    }

    public boolean update(TableName tableName, ContentValues value, String whereClause,
                          String[] whereArgs) {

        if (tableName == null) {
            return false;
        }

        // Only the table is checked; the value and where clause pass through unchanged, including
        // null.
        return mDBManager.update(tableName, value, whereClause, whereArgs);
    }

    public List query(TableName tableName, String selection, String[] selectionArgs,
                         String orderBy, int startLimit, int limit) {
        if (tableName == null) {
            return null;
        }

        // Collects the clause text that is sent in place of a plain selection.
        StringBuilder sb = new StringBuilder();

        // When args are missing, an empty argument array is used, and the selection text is
        // still kept so the query stays filtered.
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[] {};
        }
        if (!TextUtils.isEmpty(selection)) {
            sb.append(selection);
        }

        // With an empty selection the text begins with " order by" or " limit" and carries no
        // filter.
        if (!TextUtils.isEmpty(orderBy)) {
            sb.append(" order by ").append(orderBy);
        }

        // Paging applies only for a positive limit, and a negative offset is clamped to 0. For
        // example, selection "a=?", orderBy "time desc", startLimit -5 and limit 20 give "a=?
        // order by time desc limit 0,20".
        if (limit > 0) {
            if (startLimit < 0) {
                startLimit = 0;
            }

            sb.append(" limit ").append(startLimit).append(',').append(limit);
        }
        LivingLog.logDebug("setread","sb.toString()=="+sb.toString()+"      selectionArgs==="+selectionArgs.toString());

        // The composed text goes in as the manager's sql argument, and selectionArgs binds its
        // placeholders.
        return mDBManager.query(tableName, sb.toString(), selectionArgs);

    }

    /**
     * Builds its text exactly like query above but sends it to the manager's queryHistory.
     */
    public List queryHistory(TableName tableName, String selection, String[] selectionArgs,
                                String orderBy, int startLimit, int limit) {
        if (tableName == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[] {};
        }
        if (!TextUtils.isEmpty(selection)) {
            sb.append(selection);
        }

        if (!TextUtils.isEmpty(orderBy)) {
            sb.append(" order by ").append(orderBy);
        }

        if (limit > 0) {
            if (startLimit < 0) {
                startLimit = 0;
            }

            sb.append(" limit ").append(startLimit).append(',').append(limit);
        }
        LivingLog.logDebug("setread","sb.toString()=="+sb.toString()+"      selectionArgs==="+selectionArgs.toString());

        return mDBManager.queryHistory(tableName, sb.toString(), selectionArgs);
    }

}
