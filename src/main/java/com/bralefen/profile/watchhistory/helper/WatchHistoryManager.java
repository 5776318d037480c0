/*
 * Keeps the watch history in one SQLite table keyed by live id, behind a single instance that is
 * created lazily. Saving a live again replaces its row, so each live has one row whose time is the
 * one from its latest save. Reads come back in pages, newest first. Every public method is
 * synchronized on the one instance, so calls from different threads run one after another.
 */
package com.bralefen.profile.watchhistory.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralefen.env.AppEnvLite;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's watch history, newest first, read in pages of PAGE_SIZE. One record per live.
 */
public class WatchHistoryManager {

    public static final int PAGE_SIZE = 40;
    static final String TABLE = "watch_history";

    private static WatchHistoryManager instance;

    public static synchronized WatchHistoryManager getInstance() {
        if (instance == null) {
            // The first call builds the instance from the application context, and every later
            // call returns that same instance.
            instance = new WatchHistoryManager(AppEnvLite.getContext());
        }
        return instance;
    }

    private final SQLiteOpenHelper helper;

    WatchHistoryManager(Context context) {
        helper = new SQLiteOpenHelper(context, "watch_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Making liveid the primary key is what lets CONFLICT_REPLACE in save overwrite a
                // live's earlier row instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (liveid TEXT PRIMARY KEY, anchoruserid TEXT, "
                        + "livetitle TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores (or refreshes) the record of a live. */
    public synchronized void save(WatchHistoryBean bean) {
        // Without a live id there is no key to store the row under, so the record is dropped
        // without notice.
        if (bean == null || bean.liveid == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("liveid", bean.liveid);
        values.put("anchoruserid", bean.anchoruserid);
        values.put("livetitle", bean.livetitle);
        values.put("time", bean.time);
        // Only the four stored columns are written, so showtime is never saved and must be filled
        // in again after reading.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** @param page 0 for the newest PAGE_SIZE records */
    public synchronized List<WatchHistoryBean> getHistoryByPage(int page) {
        List<WatchHistoryBean> result = new ArrayList<>();
        // This builds SQLite's "offset,count" limit. For example, page 2 gives "80,40", which is
        // rows 81 to 120. A negative page reads as page 0, and a page past the end gives an empty
        // list.
        String limit = (Math.max(page, 0) * PAGE_SIZE) + "," + PAGE_SIZE;
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null,
                "time DESC", limit)) {
            while (c.moveToNext()) {
                WatchHistoryBean bean = new WatchHistoryBean();
                bean.liveid = c.getString(c.getColumnIndexOrThrow("liveid"));
                bean.anchoruserid = c.getString(c.getColumnIndexOrThrow("anchoruserid"));
                bean.livetitle = c.getString(c.getColumnIndexOrThrow("livetitle"));
                bean.time = c.getLong(c.getColumnIndexOrThrow("time"));
                result.add(bean);
            }
        }
        return result;
    }

    public synchronized void deleteByLiveId(String liveId) {
        if (liveId == null) {
            return;
        }
        // The id is passed as a bound argument, so its text is never put into the SQL itself.
        helper.getWritableDatabase().delete(TABLE, "liveid = ?", new String[]{liveId});
    }

    public synchronized void clearAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
