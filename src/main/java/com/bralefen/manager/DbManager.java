package com.bralefen.manager;

import android.util.Log;

import com.bralefen.env.AppEnvLite;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/** The app's shared SQLite database (say-hello messages, music lists...), opened on first use. */
public class DbManager {
    private static final String DB_NAME = "bralefen.db";
    private static final int DB_VERSION = 1;
    private static volatile DbManager instance;

    private final DbUtils dbUtils;

    private DbManager() {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(AppEnvLite.getContext());
        config.setDbName(DB_NAME);
        config.setDbVersion(DB_VERSION);
        dbUtils = DbUtils.create(config);
    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public DbUtils getDbUtils() {
        return dbUtils;
    }

    /** Creates the entity's table when missing; a failure is logged, and later use reports it. */
    public void createTable(Class<?> entityType) {
        try {
            dbUtils.createTableIfNotExist(entityType);
        } catch (DbException e) {
            Log.e("DbManager", "create table " + entityType.getSimpleName(), e);
        }
    }

    /** Runs a statement that returns no rows. */
    public void execNonQuery(String sql) throws DbException {
        dbUtils.execNonQuery(sql);
    }

    /** The entities the selector matches. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return dbUtils.findAll(selector);
    }

    /** How many rows of the entity's table match. */
    public long count(Class<?> entityType, WhereBuilder where) throws DbException {
        return dbUtils.findAll(Selector.from(entityType).where(where)).size();
    }
}
