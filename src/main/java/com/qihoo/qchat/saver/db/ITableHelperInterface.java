/*
 * Adds typed row operations to IAbsTableHelperInterface: single insert, list insert and a query
 * returning rows of T.
 */
package com.qihoo.qchat.saver.db;

import java.util.List;

public interface ITableHelperInterface<T> extends IAbsTableHelperInterface {

    public long insert(T data);

    public List<T> insertList(List<T> data);

    public List<T> query(String selection, String[] selectionArgs);
}
