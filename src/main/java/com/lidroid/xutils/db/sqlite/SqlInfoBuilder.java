package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;

/**
 * Builds insert and delete statements for entities; the entity's table is created first if it
 * is not there yet.
 */
public final class SqlInfoBuilder {

    private SqlInfoBuilder() {
    }

    /**
     * INSERT of every column of the entity (an int/long key left at 0 is given by the database).
     */
    public static SqlInfo buildInsertSqlInfo(DbUtils db, Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        db.createTableIfNotExist(entity.getClass());
        return buildInsert(table, entity, "INSERT");
    }

    /**
     * DELETE of the rows of the class's table that match the where conditions (all rows when null).
     */
    public static SqlInfo buildDeleteSqlInfo(DbUtils db, Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        db.createTableIfNotExist(entityType);
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(table.getTableName()).append('"');
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
        }
        SqlInfo info = new SqlInfo(sql.toString());
        if (where != null) {
            info.addBindArgs(where.getArgs());
        }
        return info;
    }

    static SqlInfo buildInsert(TableInfo table, Object entity, String verb) throws DbException {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        SqlInfo info;
        java.util.List<Object> args = new java.util.ArrayList<Object>();
        for (Field field : table.getColumns()) {
            Object value = TableInfo.getColumnValue(entity, field);
            if (field == table.getId() && table.isAutoIncrementId()
                    && (value == null || ((Number) value).longValue() == 0)) {
                continue;
            }
            if (columns.length() > 0) {
                columns.append(',');
                marks.append(',');
            }
            columns.append('"').append(field.getName()).append('"');
            marks.append('?');
            args.add(value);
        }
        info = new SqlInfo(verb + " INTO \"" + table.getTableName() + "\" (" + columns + ") VALUES (" + marks + ")");
        info.addBindArgs(args);
        return info;
    }

    /**
     * INSERT OR REPLACE of the entity: a row with the same key is replaced.
     */
    public static SqlInfo buildReplace(TableInfo table, Object entity) throws DbException {
        return buildInsert(table, entity, "INSERT OR REPLACE");
    }
}
