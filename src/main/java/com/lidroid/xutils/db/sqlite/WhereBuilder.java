package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE part of a statement: conditions "column op ?" joined by AND, with their values kept
 * apart as bound arguments.
 */
public class WhereBuilder {

    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /**
     * Starts a builder with one condition, e.g. create("receiver", "=", uid).
     */
    public static WhereBuilder create(String column, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(column, op, value);
        return builder;
    }

    /**
     * Adds a condition joined with AND.
     */
    public WhereBuilder and(String column, String op, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        append(column, op, value);
        return this;
    }

    private void append(String column, String op, Object value) {
        if (value == null && "=".equals(op.trim())) {
            where.append('"').append(column).append("\" IS NULL");
        } else if (value == null && ("!=".equals(op.trim()) || "<>".equals(op.trim()))) {
            where.append('"').append(column).append("\" IS NOT NULL");
        } else {
            where.append('"').append(column).append("\" ").append(op.trim()).append(" ?");
            args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
        }
    }

    String getSql() {
        return where.toString();
    }

    List<Object> getArgs() {
        return args;
    }
}
