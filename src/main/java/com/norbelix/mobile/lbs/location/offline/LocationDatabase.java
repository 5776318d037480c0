/*
 * Owns the SQLite file location3.db with the HotspotAp and MetaData tables, and is the base that
 * HotspotStore queries through the protected db field. open does nothing when already open.
 * Otherwise it first deletes the file if it exceeds the size limit, then opens or creates it. Then
 * checkVersion creates missing tables and wipes both when the stored version differs from 1.2.0.
 * close releases the handle and clears db, so the next open starts over, size check included.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * 离线定位数据库基类
 */
class LocationDatabase {

    /**
     * 10 * 3 * 1024 * 1024 is 31,457,280 bytes (30 MiB); a larger file is deleted outright on
     * open.
     */
    private static long mMaxFileSize = 10 * 3 * 1024 * 1024;
    protected SQLiteDatabase db = null;
    private String mPath = null;

    /**
     * 读取元数据值
     */
    private String getMetaValue(String key) {
        // Returns null when the key has no row.
        String ret = null;
        Cursor cur = db.rawQuery("SELECT value FROM MetaData where mykey=?",
                new String[] { key });
        if (cur.moveToNext()) {
            ret = cur.getString(0);
        }
        cur.close();
        return ret;
    }

    private void checkVersion() {
        // Tables are created before the version lookup because the query fails if MetaData does
        // not exist yet.
        createTables();
        String version = getMetaValue("version");
        
        if (version != null && !version.equals("1.2.0")){
            Log.d("qhlocation", "rebuild offlineLocation");
            //升级则drop掉数据重新写入
            dropTables();
            createTables();
            putMeta("version", "1.2.0");
        }
        if (version == null) {
            putMeta("version", "1.2.0");
        }
    }

    /**
     * Errors here are printed and ignored so that opening still goes ahead.
     */
    private void deleteOversizedFile(Context context, long maxFileSize) {
        try {
            File file;
            if (context == null) {
                file = new File(mPath, "location3.db");
            } else {
                file = context.getDatabasePath("location3.db");
            }
            if (file.exists() && file.length() > maxFileSize) {
                boolean b = file.delete();

                Log.d("qhlocation", "OfflineLocaiton remove file:" + file
                        + ",limit=" + maxFileSize + "," + b);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void putMeta(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("mykey", key);
        cv.put("value", value);
        db.insert("MetaData", null, cv);
    }

    private void createTables() {
        db.execSQL("create table if not exists HotspotAp "
                + "(`bssid` char(64) PRIMARY KEY,"
                + "`lat` double, "
                + "`lng` double,"
                + "`type` tinyint, " //1 表示强热点 0表示弱热点
                + "`accuracy` float, "
                + "`moveCount` int, "
                + "`checkCount` int, "
                + "`lastTime` bigint, "
                + "`lastMoveTime` bigint, "
                + "`minLat` double, "
                + "`minLng` double, "
                + "`maxLat` double, "
                + "`maxLng` double, "
                + "`address` text, "
                + "`coordType` text)");

        db.execSQL("create table if not exists MetaData (`mykey` char(64), `value` text, primary key (mykey))");
    }

    private void dropTables() {
        db.execSQL("drop table HotspotAp");
        db.execSQL("drop table MetaData");
    }

    /**
     * 打开数据库
     */
    public void open(Context context) {
        if (db != null){
            return;
        }
        deleteOversizedFile(context, mMaxFileSize);
        if (context == null && mPath != null) {
            db = SQLiteDatabase.openOrCreateDatabase(mPath + "location3.db", null);
        } else {
            db = context.openOrCreateDatabase("location3.db", 0, null);
        }
        checkVersion();
    }

    public void close() {
        if (db == null){
            return;
        }
        try {
            db.close();
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            // db is cleared even when close throws, so open will not return early on a dead
            // handle.
            db = null;
        }
    }

}
