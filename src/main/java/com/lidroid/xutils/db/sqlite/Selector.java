package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

/**
 * A query over one entity's table: where, order and limit.
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderColumn;
    private boolean orderDesc;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    /**
     * Selects from the table of the given entity class.
     */
    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Sets the WHERE conditions.
     */
    public Selector where(WhereBuilder whereBuilder) {
        this.where = whereBuilder;
        return this;
    }

    /**
     * Orders by the column, descending when desc is true.
     */
    public Selector orderBy(String column, boolean desc) {
        this.orderColumn = column;
        this.orderDesc = desc;
        return this;
    }

    /**
     * Returns at most this many rows.
     */
    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public SqlInfo toSqlInfo() {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"")
                .append(TableInfo.get(entityType).getTableName()).append('"');
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
        }
        if (orderColumn != null) {
            sql.append(" ORDER BY \"").append(orderColumn).append('"').append(orderDesc ? " DESC" : " ASC");
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        SqlInfo info = new SqlInfo(sql.toString());
        if (where != null) {
            info.addBindArgs(where.getArgs());
        }
        return info;
    }
}
