/*
 * Lazily builds one shared xUtils database handle over person.db, version 1, from the app context.
 * It exposes replace-style saves, selector queries and raw statements on that handle. Callers
 * reach it only through getInstance. Each method catches and prints database errors instead of
 * throwing.
 */
package com.bralefen.dynamicpublish.atperson;

import com.bralefen.env.AppEnvLite;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class PersonDbManager {

    private DbUtils dbUtils;
    private static PersonDbManager instance;

//------------------------------------单例 start----------------------------------//

    private PersonDbManager() {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(AppEnvLite.getContext());
        config.setDbName("person.db");
        config.setDbVersion(1);
        // upgradeListener is declared further down, but its field initializer runs before this
        // constructor body, so it is already assigned here.
        config.setDbUpgradeListener(upgradeListener);
        dbUtils = DbUtils.create(config);
        dbUtils.configDebug(true);
    }

    /**
     * synchronized stops two threads from each building a handle on the first call, which would
     * leave two DbUtils instances.
     */
    public static synchronized PersonDbManager getInstance() {
        if (instance == null) {
            instance = new PersonDbManager();
        }
        return instance;
    }

//------------------------------------单例 end----------------------------------//

    public void execSql(String sql){
        // Database errors are only printed, so a failed statement gives the caller no sign.
        try {
            if (dbUtils != null) {
                dbUtils.execNonQuery(sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void save(Object entity){
        try {
            // replace inserts the entity, or overwrites the existing row that has the same primary
            // key.
            dbUtils.replace(entity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public <T> List<T> query(Selector selector){
        // Stays null if findAll throws, so a failed query returns null rather than an empty list.
        List<T> result = null;
        try {
            result = dbUtils.findAll(selector);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

        }
    };

}
