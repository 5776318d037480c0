/*
 * Declares the operations DBProxy forwards to. Each one names its table with TableName, so one
 * implementation serves all tables, and DBProxy supplies a SQLCipherManager for it.
 */
package com.qihoo.qchat.saver.db;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

public interface IDBManagerInterface {
    public enum TableName {
        /**
         * Five tables can be addressed; any other table needs a constant here first.
         */
        rconversation,message,bizUser,bizGroup,bizGroupMember;
    }

    public void close();

    public boolean delete(TableName tableName, String whereClause, String[] whereArgs);

    public void exportDB();

    /**
     * data is untyped, so the implementation must accept the row type of the given table.
     */
    public long insert(TableName tableName, Object data);

    public Object insertList(TableName tableName, Object data);

    //检索某张表
    public List<?> query(TableName tableName, String sql, String[] colums);

    public int queryCount(TableName tableName, String selection, String[] selectionArgs);

    public HashMap<String, Integer> queryGroupCount(TableName tableName, String selection,
                                      String[] selectionArgs, String groupby);
//检索历史数据
    List<?> queryHistory(TableName tableName, String selection, String[] selectionArgs);

    public int querySum(TableName tableName, String sumColumn, String selection,
                        String[] selectionArgs);
//更新某张表
    public boolean update(TableName tableName, ContentValues contentValues, String whereClause,
                          String[] whereArgs);
}
