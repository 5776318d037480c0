/*
 * Maps an entity class to its SQLite table by reflection and converts between field values and
 * column values. The constructor walks the class and its superclasses once, keeping each field
 * whose type has an SQL type and choosing the key. get caches the result per class, so
 * SqlInfoBuilder, Selector and DbUtils all work from the same column list. getCreateTableSql and
 * getColumnValue serve writes, and fromCursor turns a result row back into a new instance.
 */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How an entity class maps to a table: the table is named after the class, each plain field
 * (numbers, boolean, String, byte[]) of it and its superclasses is a column. Static, transient and
 * {@link Transient} fields are left out.
 */
public final class TableInfo {

    /**
     * Filled by get and never cleared, so later calls for a class reuse its first scan.
     */
    private static final ConcurrentHashMap<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final Class<?> entityType;
    private final String tableName;
    private final List<Field> columns = new ArrayList<Field>();
    private Field id;

    private TableInfo(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = entityType.getSimpleName();
        Field named = null;
        // Starts at the class itself, so its own fields come before those of its superclasses;
        // fields of Object are never looked at.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
                        || field.isAnnotationPresent(Transient.class) || sqlType(field.getType()) == null) {
                    continue;
                }
                // Needed so that private fields can be read in getColumnValue and set in
                // fromCursor.
                field.setAccessible(true);
                columns.add(field);
                // The first @Id field met is the key, so one on the class takes precedence over
                // one on a superclass.
                if (id == null && field.isAnnotationPresent(Id.class)) {
                    id = field;
                }
                // Kept separately and used only if no @Id is found anywhere in the hierarchy.
                if (named == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    named = field;
                }
            }
        }
        if (id == null) {
            id = named;
        }
    }

    public static TableInfo get(Class<?> entityType) {
        TableInfo info = CACHE.get(entityType);
        if (info == null) {
            info = new TableInfo(entityType);
            CACHE.put(entityType, info);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Field> getColumns() {
        return columns;
    }

    public Field getId() {
        return id;
    }

    /** An int or long key is numbered by the database. */
    public boolean isAutoIncrementId() {
        if (id == null) {
            return false;
        }
        Class<?> t = id.getType();
        // Wrapper types count too, so an Integer or Long key also gets AUTOINCREMENT and is left
        // out of an insert when it is null or 0.
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    public String getCreateTableSql() throws DbException {
        // A class with no mappable field can't make a table, so this fails before any SQL is
        // built.
        if (columns.isEmpty()) {
            throw new DbException("no column in " + entityType.getName());
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (");
        boolean first = true;
        for (Field field : columns) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            // E.g. fields long id and String text, in that order, give CREATE TABLE IF NOT EXISTS
            // "Name" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "text" TEXT).
            sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field == id) {
                sql.append(isAutoIncrementId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    /** The value to bind for a column: booleans as 1/0. */
    public static Object getColumnValue(Object entity, Field field) throws DbException {
        try {
            Object value = field.get(entity);
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1 : 0;
            }
            // A char is bound as a one-letter string, which matches its TEXT column and the
            // first-character read in fromCursor.
            if (value instanceof Character) {
                return String.valueOf(value);
            }
            return value;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Makes an entity from the current row; columns the row doesn't have keep their default. */
    public Object fromCursor(Cursor cursor) throws DbException {
        try {
            // The class must have a no-argument constructor, private ones included; without one,
            // the NoSuchMethodException is rethrown as a DbException.
            java.lang.reflect.Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    // SQL NULL leaves a primitive field at its constructor value, since null can't
                    // be stored in it; object fields are set to null.
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    // Read as int and narrowed, so a stored 300 comes back as 44.
                    field.set(entity, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Any nonzero value reads as true, which matches the 1/0 written by
                    // getColumnValue.
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (t == float.class || t == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(index);
                    // An empty string leaves the field unchanged, so charAt is never called on it.
                    if (s != null && s.length() > 0) {
                        field.set(entity, s.charAt(0));
                    }
                } else if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == byte[].class) {
                    field.set(entity, cursor.getBlob(index));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }
}
