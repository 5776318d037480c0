/*
 * Keeps a history of played music tracks in the PlayHistory table, one logical entry per music id,
 * using single-letter column names. Inserting a track whose id already exists only refreshes its
 * play timestamp. getHistoryPlayList orders by that timestamp, so it returns the most recently
 * played tracks first, capped at 100. Every operation fetches a writable database from the
 * ToffeeDatabaseManager singleton and runs under this wrapper's monitor, and the detail-bean and
 * item-bean overloads do the same work. Failures are printed and swallowed, so callers never see
 * an exception.
 */
package com.dalvalor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dalvalor.info.ToffeeMusicDetailBean;
import com.dalvalor.info.ToffeeMusicItemBean;

import java.util.ArrayList;

public class ToffeePlayHistoryWrapper extends ToffeeAbstractWrapper {
    /**
     * Column names of the PlayHistory table; every statement uses these letters rather than
     * descriptive names.
     */
    public class Field {
        public static final String MUSIC_ID = "a";
        public static final String DURATION = "b";
        public static final String AUTHOR = "c";
        public static final String TITLE = "d";
        public static final String PLAYURL = "e";
        public static final String IMG = "f";
        public static final String PLAY_TIMESTAMP = "g";
    }
    private static final String TAG = "PlayHistoryWrapper";
    /**
     * Limits how many rows getHistoryPlayList returns; the only removal in this class is
     * deleteAllPlayInfo, which clears every row.
     */
    private static final int HISTORY_COUNT = 100;
    private static final String TABLE_NAME = "PlayHistory";

    public ToffeePlayHistoryWrapper () {
        init();
    }

    private void init() {
    }

    public synchronized void insertPlayInfo(ToffeeMusicDetailBean detailBean) {
        if(detailBean == null) return;
        //如果已经存在则更新时间，以置于数据库查询结果第一
        if (existPlayInfo(detailBean)) {
            updatePlayInfo(detailBean);
        } else {
            synchronized (this) {
                try {
                    // Before ToffeeDatabaseManager.init runs, getDBOpenHelper returns null; the
                    // resulting NullPointerException is caught below, so the play is not recorded.
                    SQLiteDatabase db = ToffeeDatabaseManager.getInstance().getDBOpenHelper().getWritableDatabase();
                    if (null != db) {
                        ContentValues values = new ContentValues();
                        // Each value is stored as text by concatenation with an empty string, so a
                        // null field becomes the text "null".
                        values.put(Field.MUSIC_ID, "" + detailBean.musicid);
                        values.put(Field.DURATION, "" + detailBean.duration);
                        values.put(Field.AUTHOR, "" + detailBean.author);
                        values.put(Field.TITLE, "" + detailBean.title);
                        values.put(Field.PLAYURL, "" + detailBean.playurl);
                        values.put(Field.IMG, "" + detailBean.img);
                        // Insertion time in milliseconds; getHistoryPlayList orders by this column
                        // and updatePlayInfo overwrites it.
                        values.put(Field.PLAY_TIMESTAMP, System.currentTimeMillis());
                        db.insert(TABLE_NAME, null, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as the detail-bean overload, reading the same fields from an item bean.
     */
    public synchronized void insertPlayInfo(ToffeeMusicItemBean detailBean) {
        if(detailBean == null) return;
        //如果已经存在则更新时间，以置于数据库查询结果第一
        if (existPlayInfo(detailBean)) {
            updatePlayInfo(detailBean);
        }
        else {
            synchronized (this) {
                try {
                    SQLiteDatabase db = ToffeeDatabaseManager.getInstance().getDBOpenHelper().getWritableDatabase();
                    if (null != db) {
                        ContentValues values = new ContentValues();
                        values.put(Field.MUSIC_ID, "" + detailBean.musicid);
                        values.put(Field.DURATION, "" + detailBean.duration);
                        values.put(Field.AUTHOR, "" + detailBean.author);
                        values.put(Field.TITLE, "" + detailBean.title);
                        values.put(Field.PLAYURL, "" + detailBean.playurl);
                        values.put(Field.IMG, "" + detailBean.img);
                        values.put(Field.PLAY_TIMESTAMP, System.currentTimeMillis());
                        db.insert(TABLE_NAME, null, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes the play timestamp of every row with this bean's music id, which moves it to the
     * front of getHistoryPlayList; an unknown id changes no rows.
     */
    public void updatePlayInfo(ToffeeMusicDetailBean detailBean) {
        if (detailBean == null) {
            return;
        }
        synchronized (this) {
            try {
                SQLiteDatabase db = ToffeeDatabaseManager.getInstance().getDBOpenHelper().getWritableDatabase();
                if (null != db) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("update ");
                    sb.append(TABLE_NAME);
                    sb.append(" set ");
                    sb.append(Field.PLAY_TIMESTAMP);
                    sb.append(" = '");
                    sb.append(System.currentTimeMillis());
                    sb.append("' ");
                    sb.append(" where ");
                    sb.append(Field.MUSIC_ID);
                    sb.append(" = ? ");
                    // The music id is bound as a parameter, while the timestamp is a locally
                    // generated number written into the SQL text.
                    db.execSQL(sb.toString(), new Object[]{"" + detailBean.musicid});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the detail-bean overload, for an item bean.
     */
    public void updatePlayInfo(ToffeeMusicItemBean itemBean) {
        if (itemBean == null) {
            return;
        }
        synchronized (this) {
            try {
                SQLiteDatabase db = ToffeeDatabaseManager.getInstance().getDBOpenHelper().getWritableDatabase();
                if (null != db) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("update ");
                    sb.append(TABLE_NAME);
                    sb.append(" set ");
                    sb.append(Field.PLAY_TIMESTAMP);
                    sb.append(" = '");
                    sb.append(System.currentTimeMillis());
                    sb.append("' ");
                    sb.append(" where ");
                    sb.append(Field.MUSIC_ID);
                    sb.append(" = ? ");
                    db.execSQL(sb.toString(), new Object[]{"" + itemBean.musicid});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<ToffeeMusicItemBean> getHistoryPlayList() {

        synchronized (this) {
            try {
                SQLiteDatabase db = ToffeeDatabaseManager.getInstance().getDBOpenHelper().getWritableDatabase();
                if (null != db) {
                    // query puts its last argument after ORDER BY, so this becomes ORDER BY g desc
                    // LIMIT 100 OFFSET 0: the 100 most recently played rows.
                    Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, Field.PLAY_TIMESTAMP + " desc" + " LIMIT " + HISTORY_COUNT + " OFFSET " + 0);
                    ArrayList<ToffeeMusicItemBean> bannerList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        ToffeeMusicItemBean detailBean = new ToffeeMusicItemBean();
                        // Columns are looked up by their letter names and are all read back as
                        // strings.
                        detailBean.musicid = cursor.getString(cursor.getColumnIndex(Field.MUSIC_ID));
                        detailBean.duration = cursor.getString(cursor.getColumnIndex(Field.DURATION));
                        detailBean.author= cursor.getString(cursor.getColumnIndex(Field.AUTHOR));
                        detailBean.title = cursor.getString(cursor.getColumnIndex(Field.TITLE));
                        detailBean.playurl = cursor.getString(cursor.getColumnIndex(Field.PLAYURL));
                        detailBean.img = cursor.getString(cursor.getColumnIndex(Field.IMG));
                        bannerList.add(detailBean);
                    }
                    cursor.close();
                    return bannerList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null result means the database was unavailable or the query failed; a table with no
        // rows gives an empty list instead.
        return null;
    }

    /**
     * Counts the rows whose music id matches and returns true when the count is above zero.
     */
    public boolean existPlayInfo(ToffeeMusicItemBean itemBean) {
        if (itemBean == null) {
            return false;
        }
        synchronized (this) {
            try {
                SQLiteDatabase db = ToffeeDatabaseManager.getInstance().getDBOpenHelper().getWritableDatabase();
                if (null != db) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("select count(");
                    sb.append(Field.MUSIC_ID);
                    sb.append(") from ");
                    sb.append(TABLE_NAME);
                    sb.append(" where ");
                    sb.append(Field.MUSIC_ID);
                    sb.append(" = ? ");

                    long length = 0;
                    // The statement is closed by try-with-resources. A failure while compiling or
                    // running the count leaves length at 0, so the id is treated as absent and
                    // insertPlayInfo adds a new row.
                    try (SQLiteStatement statement = db.compileStatement(sb.toString())) {
                        statement.bindString(1, "" + itemBean.musicid);
                        length = statement.simpleQueryForLong();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (length > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same count check for a detail bean.
     */
    public boolean existPlayInfo(ToffeeMusicDetailBean detailBean) {
        if (detailBean == null) {
            return false;
        }
        synchronized (this) {
            try {
                SQLiteDatabase db = ToffeeDatabaseManager.getInstance().getDBOpenHelper().getWritableDatabase();
                if (null != db) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("select count(");
                    sb.append(Field.MUSIC_ID);
                    sb.append(") from ");
                    sb.append(TABLE_NAME);
                    sb.append(" where ");
                    sb.append(Field.MUSIC_ID);
                    sb.append(" = ? ");

                    long length = 0;
                    try (SQLiteStatement statement = db.compileStatement(sb.toString())) {
                        statement.bindString(1, "" + detailBean.musicid);
                        length = statement.simpleQueryForLong();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (length > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Removes every row in the table, leaving it empty for later inserts.
     */
    public void deleteAllPlayInfo() {
        synchronized (this) {
            try {
                SQLiteDatabase db = ToffeeDatabaseManager.getInstance().getDBOpenHelper().getWritableDatabase();
                if (null != db) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("delete from ");
                    sb.append(TABLE_NAME);
                    db.execSQL(sb.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty, so this wrapper does nothing when these database lifecycle hooks run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {

    }
}
