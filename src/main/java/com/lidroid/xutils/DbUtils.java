package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A small object-to-table store over one SQLite database: entities are saved as rows of the table
 * named after their class and read back through {@link Selector}.
 */
public class DbUtils {

    private static final String TAG = "DbUtils";

    /** Lock that callers hold around groups of reads/writes that must not interleave. */
    public static final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();

    private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();
    private boolean debug;

    private DbUtils(DaoConfig config) {
        database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        if (oldVersion != config.dbVersion) {
            if (oldVersion != 0) {
                if (config.upgradeListener != null) {
                    config.upgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
                } else {
                    dropAllTables();
                }
            }
            database.setVersion(config.dbVersion);
        }
    }

    /**
     * The store for the config's database; one instance per database name.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils db = INSTANCES.get(config.dbName);
        if (db == null) {
            db = new DbUtils(config);
            INSTANCES.put(config.dbName, db);
        }
        return db;
    }

    /**
     * Turns logging of each statement on or off.
     */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Runs a statement that returns no rows.
     */
    public void execNonQuery(String sql) throws DbException {
        log(sql);
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /**
     * Runs a statement that returns no rows, with its bound values.
     */
    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        log(sqlInfo.getSql());
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /**
     * Runs a query; the caller closes the cursor.
     */
    public Cursor execQuery(String sql) throws DbException {
        log(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /**
     * Saves the entity, replacing the row that has the same key.
     */
    public void replace(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        execNonQuery(SqlInfoBuilder.buildReplace(TableInfo.get(entity.getClass()), entity));
    }

    /**
     * All entities the selector matches, in its order.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        TableInfo table = TableInfo.get(selector.getEntityType());
        createTableIfNotExist(selector.getEntityType());
        SqlInfo sqlInfo = selector.toSqlInfo();
        log(sqlInfo.getSql());
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            Object[] args = sqlInfo.getBindArgs();
            String[] strArgs = new String[args.length];
            for (int k = 0; k < args.length; k++) {
                strArgs[k] = args[k] == null ? null : String.valueOf(args[k]);
            }
            cursor = database.rawQuery(sqlInfo.getSql(), strArgs);
            while (cursor.moveToNext()) {
                result.add((T) table.fromCursor(cursor));
            }
        } catch (DbException e) {
            throw e;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Creates the table of the entity class when it is not there yet.
     */
    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        synchronized (createdTables) {
            if (createdTables.contains(entityType)) {
                return;
            }
            execNonQuery(TableInfo.get(entityType).getCreateTableSql());
            createdTables.add(entityType);
        }
    }

    private void dropAllTables() {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence' AND name<>'android_metadata'", null);
        List<String> names = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        for (String name : names) {
            database.execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
        synchronized (createdTables) {
            createdTables.clear();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    /**
     * Which database to open: its file name, version and what to do when the version changes.
     */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener upgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Sets the database file name. */
        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
        }

        /** Sets the database version. */
        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        /** Sets what runs when the stored version differs; without one, all tables are dropped. */
        public void setDbUpgradeListener(DbUpgradeListener upgradeListener) {
            this.upgradeListener = upgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
