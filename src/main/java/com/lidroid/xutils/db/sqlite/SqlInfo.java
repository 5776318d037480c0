/*
 * Holds one SQL string and the values for its '?' marks in the order they were added; builders in
 * this package append them in the same order as the marks in the text.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement with the values bound to its '?' places.
 */
public class SqlInfo {

    private final String sql;
    private final List<Object> bindArgs = new ArrayList<Object>();

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    void addBindArg(Object arg) {
        bindArgs.add(arg);
    }

    void addBindArgs(List<Object> args) {
        bindArgs.addAll(args);
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }
}
