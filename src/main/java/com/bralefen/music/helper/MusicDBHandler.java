/*
 * Stores and queries MV records in the app's SQLite database through the xUtils DbUtils handle
 * obtained from DbManager. The singleton constructor creates the MusicDBBean and MVDBBean tables
 * once, before any save or query runs. Public methods are synchronized on the instance and
 * delegate to private helpers. Those helpers build SQL with SqlInfoBuilder or run raw SQL, and
 * they catch every exception and log it through LogManager instead of throwing. Query results come
 * back through a Cursor whose columns are copied field by field into MVDBBean objects.
 */
package com.bralefen.music.helper;

import android.database.Cursor;

import com.engine.logfile.LogManager;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.manager.DbManager;
import com.bralefen.music.bean.MusicDBBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicDBHandler {

    private static volatile MusicDBHandler instance;

    private MusicDBHandler() {
        DbManager.getInstance().createTable(MusicDBBean.class);
        DbManager.getInstance().createTable(MVDBBean.class);
    }

    /**
     * Double-checked locking on the volatile field means only the first caller pays for table
     * creation; later calls return the same handler without locking.
     */
    public static MusicDBHandler getInstance() {
        if (instance == null) {
            synchronized (MusicDBHandler.class) {
                if (instance == null) {
                    instance = new MusicDBHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Builds an INSERT from the object's mapped fields and runs it, returning false instead of
     * throwing when building or executing fails.
     */
    private boolean saveObject(Object object) {
        boolean res = true;
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            SqlInfo sql = SqlInfoBuilder.buildInsertSqlInfo(db, object);
            db.execNonQuery(sql);
        } catch (Exception e) {
            LogManager.getInstance().writeLog("save error " + e.toString());
            res = false;
        }
        return res;
    }

    private boolean deleteByWhere(Class<?> clz, WhereBuilder where) {
        boolean result = true;
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            SqlInfo sqlInfo = SqlInfoBuilder.buildDeleteSqlInfo(db, clz, where);
            db.execNonQuery(sqlInfo);
        } catch (Exception e) {
            LogManager.getInstance().writeLog("delete error " + e.toString());
            result = false;
        }
        return result;
    }

    /**
     * The boolean from deleteByWhere is dropped, so callers cannot tell whether the delete ran or
     * failed.
     */
    public synchronized void delete(Class<?> clazz, WhereBuilder whereBuilder) {
        try {
            deleteByWhere(clazz, whereBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveMV(MVDBBean mvBean) {
        if (mvBean == null) {
            return;
        }
        saveObject(mvBean);
    }

    /**
     * Returns null when the query throws, so callers check for null before iterating.
     */
    private Cursor execQuery(String sql) {
        Cursor cursor = null;
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            cursor = db.execQuery(sql);
        } catch (Exception e) {
            LogManager.getInstance().writeLog("exec sql error " + e.toString());
        }
        return cursor;
    }

    // 通过用户id查询与该用户相关联的所有视频
    public synchronized List<MVDBBean> queryMVsByUser(String user) {
        // The list stays empty when the query fails or no row matches.
        List<MVDBBean> mvs = new ArrayList<MVDBBean>();
        // Single quotes in the id are doubled so they stay inside the SQL literal, e.g. o'k
        // becomes 'o''k'. String.valueOf turns a null id into the text null.
        String sql = "select * from MVDBBean where userID " + "= '" + String.valueOf(user).replace("'", "''") + "' ";
        Cursor cursor = execQuery(sql);
        try {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MVDBBean bean = new MVDBBean();
                // Each column is looked up by its name, so renaming a column in MVDBBean means
                // changing the matching name here.
                bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                bean.musicId = cursor.getString(cursor.getColumnIndex("musicId"));
                bean.musicName = cursor.getString(cursor.getColumnIndex("musicName"));
                bean.userID = cursor.getString(cursor.getColumnIndex("userID"));
                bean.userName = cursor.getString(cursor.getColumnIndex("userName"));
                bean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                bean.sdCardPath = cursor.getString(cursor.getColumnIndex("sdCardPath"));
                bean.versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
                bean.mvName = cursor.getString(cursor.getColumnIndex("mvName"));
                bean.liveid = cursor.getString(cursor.getColumnIndex("liveid"));
                bean.content = cursor.getString(cursor.getColumnIndex("content"));
                bean.mvLength = cursor.getLong(cursor.getColumnIndex("mvLength"));
                bean.mvType = cursor.getInt(cursor.getColumnIndex("mvType"));
                bean.json = cursor.getString(cursor.getColumnIndex("json"));
                bean.mvIconPath = cursor.getString(cursor.getColumnIndex("mvIconPath"));
                mvs.add(bean);
            }
        }
        } finally {
        // The cursor is closed even when reading a column throws.
        IOUtils.closeQuietly(cursor);
        }
        return mvs;
    }

}
