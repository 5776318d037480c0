/*
 * Declares the table operations that need no row type, each taking a where clause with its
 * argument array; ITableHelperInterface adds the typed ones.
 */
package com.qihoo.qchat.saver.db;

import android.content.ContentValues;

import java.util.HashMap;

public interface IAbsTableHelperInterface {
    public boolean delete(String whereClause, String[] whereArgs);

    public boolean update(ContentValues contentValues, String whereClause, String[] whereArgs);

    public int queryCount(String selection, String[] selectionArgs);

    /**
     *
     * @param sumColumn 求和的列
     * @param selection
     * @param selectionArgs
     * @return
     */
    public int querySum(String sumColumn, String selection, String[] selectionArgs);

    /**
     * Returns integer counts keyed by strings, grouped by the groupby argument.
     */
    public HashMap<String, Integer> queryGroupCount(String selection, String[] selectionArgs,
                                                    String groupby);
}
