/*
 * Keeps follower push messages in an SQLite table, one row per key with the message time and the
 * bean as Gson JSON. saveFollowers writes a batch in one transaction, queryFollowers reads rows
 * back newest first a page at a time, and getFollowerCount counts them. The methods are
 * synchronized on the instance, and getInstance creates that instance on first use from the
 * AppEnvLite context. Calls through it therefore never interleave.
 */
package com.bralefen.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.push.bean.PushFollowerBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The "new follower" push messages kept on the device, read newest first in pages: a page holds
 * the messages older than the cursor time (cursor 0 = from the newest).
 */
public class PushFollowerManager {

    static final String TABLE = "push_follower";

    private static PushFollowerManager instance;

    public static synchronized PushFollowerManager getInstance() {
        if (instance == null) {
            instance = new PushFollowerManager(AppEnvLite.getContext());
        }
        return instance;
    }

    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();

    PushFollowerManager(Context context) {
        // Version 1 of push_follower.db; onCreate builds the table the first time the database is
        // opened.
        helper = new SQLiteOpenHelper(context, "push_follower.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // traceid is the primary key, so a second message with the same key conflicts, and
                // the insert mode in saveFollowers decides which copy stays.
                db.execSQL("CREATE TABLE " + TABLE + " (traceid TEXT PRIMARY KEY, time INTEGER, json TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores the messages; one per traceid (a message without one gets its time and sender as
     * key). With replace, a message already stored is overwritten, else kept.
     */
    public synchronized void saveFollowers(List<PushFollowerBean> followers, boolean replace) {
        if (followers == null) {
            return;
        }
        // All rows of the batch go in one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (PushFollowerBean bean : followers) {
                if (bean == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // Without a traceid the key is the time and the sender joined by '|'. For example,
                // time 1700 and sender 42 give "1700|42", so two such messages with the same time
                // and sender share one row.
                values.put("traceid", TextUtils.isEmpty(bean.mTraceid) ? bean.mTime + "|" + bean.sendUserId : bean.mTraceid);
                values.put("time", bean.mTime);
                values.put("json", gson.toJson(bean));
                // CONFLICT_IGNORE keeps the stored row and drops the new one; CONFLICT_REPLACE
                // deletes the old row and writes the new one.
                db.insertWithOnConflict(TABLE, null, values,
                        replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<PushFollowerBean> queryFollowers(long cursor, int pageSize) {
        List<PushFollowerBean> result = new ArrayList<>();
        // A cursor of 0 or less reads from the newest row. A positive cursor returns only rows
        // strictly older than it, so passing the time of a page's last row gives the next page.
        String where = cursor > 0 ? "time < ?" : null;
        String[] args = cursor > 0 ? new String[]{String.valueOf(cursor)} : null;
        // Rows come out newest first, at most pageSize of them. Try-with-resources closes the
        // cursor even when parsing a row throws.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"json"}, where, args,
                null, null, "time DESC", String.valueOf(pageSize))) {
            while (c.moveToNext()) {
                // Gson rebuilds each bean from the stored JSON, so only the fields Gson wrote in
                // saveFollowers come back.
                result.add(gson.fromJson(c.getString(0), PushFollowerBean.class));
            }
        }
        return result;
    }

    public synchronized int getFollowerCount() {
        // queryNumEntries returns a long, which is cast to int here.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }
}
