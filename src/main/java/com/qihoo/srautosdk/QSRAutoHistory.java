/*
 * Stores detected activities and place visits as rows of one SQLite table, history, told apart by
 * the category column. Both addRecord overloads go through insert; getLastActivity and
 * isUserAwakeToday read category 0 rows back as activities, and getPlaces reads category 1 rows as
 * places. A location is flattened into latitude, longitude and a has_location flag, which
 * readLocation turns back into a Location or null. Every query and insert runs in a synchronized
 * method of the single instance, so reads and writes from different threads do not interleave.
 */
package com.qihoo.srautosdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The scene service's history of detected activities and place visits, kept in "SRAutoHistory.db"
 * so that it outlives the process: the sleep inference reads the last activities back, the tracker
 * learns favourite places from the visits.
 */
class QSRAutoHistory extends SQLiteOpenHelper {
    /**
     * Matched against the type column of category 0 rows: getLastActivity leaves out the first two
     * when moving is set, and isUserAwakeToday counts only the third.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_STILL = 1;
    private static final int TYPE_AWAKE = 21;

    private static QSRAutoHistory instance;
    /**
     * Only turns on the log line written after each insert.
     */
    private boolean debug = false;

    private QSRAutoHistory(Context context) {
        // Version 1 with a no-op onUpgrade, so the table as onCreate makes it is the only schema
        // any installed database has.
        super(context, "SRAutoHistory.db", null, 1);
    }

    /** The first call's context is kept; later calls return the same history. */
    public static synchronized QSRAutoHistory getInstance(Context context) {
        // Keeping the application context stops the helper from holding an Activity; synchronized
        // so two first callers cannot build two helpers.
        if (instance == null) {
            instance = new QSRAutoHistory(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a second run harmless; has_location is needed because a missing
        // location is stored as 0, 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " category INTEGER, type INTEGER, confidence INTEGER, status INTEGER, time INTEGER,"
                + " latitude REAL, longitude REAL, has_location INTEGER, address TEXT, steps INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void addRecord(QMotionActivity activity) {
        insert(activity, activity.getAddrJSONString());
    }

    public void addRecord(QUserPlace place) {
        insert(place, place.getAddrJSONString());
    }

    private synchronized void insert(QDetectedResult result, String address) {
        ContentValues values = new ContentValues();
        values.put("category", result.getCategory());
        values.put("type", result.getType());
        values.put("confidence", result.getConfidence());
        values.put("status", result.getStatus());
        values.put("time", result.getTime());
        Location location = result.getLocation();
        // Example: a null location writes has_location 0, latitude 0 and longitude 0, which
        // readLocation returns as null rather than as a fix.
        values.put("has_location", location != null ? 1 : 0);
        values.put("latitude", location != null ? location.getLatitude() : 0);
        values.put("longitude", location != null ? location.getLongitude() : 0);
        values.put("address", address);
        values.put("steps", result.getStepsNum());
        getWritableDatabase().insert("history", null, values);
        if (debug) {
            Log.d("QSRAutoHistory", "record category " + result.getCategory() + " type " + result.getType() + " at " + result.getTime());
        }
    }

    /** The latest activity, or null with none. */
    public QMotionActivity getLastActivity() {
        return getLastActivity(false);
    }

    /**
     * The latest activity; with moving set, the latest one in which the user moved (neither unknown
     * nor still), which is when the user was last up before a night's stillness.
     */
    public synchronized QMotionActivity getLastActivity(boolean moving) {
        // With moving set, the two placeholders become 0 and 1, so a category 0 row of type 21
        // qualifies and one of type 1 does not.
        String where = moving ? "category = 0 AND type NOT IN (?, ?)" : "category = 0";
        String[] args = moving ? new String[]{String.valueOf(TYPE_UNKNOWN), String.valueOf(TYPE_STILL)} : null;
        // Newest time first, with _id breaking ties so the later insert wins between equal times;
        // the limit of 1 keeps just that row.
        Cursor cursor = getReadableDatabase().query("history", null, where, args, null, null, "time DESC, _id DESC", "1");
        try {
            return cursor.moveToFirst() ? readActivity(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Whether an awake record has been kept since this day's midnight. */
    public synchronized boolean isUserAwakeToday() {
        // Midnight of the current day in the default time zone, so once the day changes,
        // yesterday's awake records no longer count.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM history WHERE category = 0 AND type = ? AND time >= ?",
                new String[]{String.valueOf(TYPE_AWAKE), String.valueOf(midnight.getTimeInMillis())});
        try {
            // COUNT yields one row; a count of zero, as with an empty table, gives false.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** The place visits, newest first (the order PlaceUtils.findFavoritePlaces reads). */
    public synchronized List<QDetectedResult> getPlaces() {
        List<QDetectedResult> places = new ArrayList<QDetectedResult>();
        // Same newest-first order as getLastActivity; with no place rows the result is an empty
        // list, not null.
        Cursor cursor = getReadableDatabase().query("history", null, "category = 1", null, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                QUserPlace place = new QUserPlace(cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("confidence")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("time")), readLocation(cursor));
                place.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                place.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                place.setStepsNum(cursor.getLong(cursor.getColumnIndexOrThrow("steps")));
                places.add(place);
            }
        } finally {
            cursor.close();
        }
        return places;
    }

    /**
     * Rebuilds an activity from the cursor's current row; the caller positions the cursor and
     * closes it.
     */
    private static QMotionActivity readActivity(Cursor cursor) {
        QMotionActivity activity = new QMotionActivity(cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                cursor.getInt(cursor.getColumnIndexOrThrow("confidence")),
                cursor.getLong(cursor.getColumnIndexOrThrow("time")), readLocation(cursor));
        activity.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
        activity.setStepsNum(cursor.getLong(cursor.getColumnIndexOrThrow("steps")));
        return activity;
    }

    private static Location readLocation(Cursor cursor) {
        // has_location 0 marks a row stored without a location, so null comes back instead of a 0,
        // 0 fix.
        if (cursor.getInt(cursor.getColumnIndexOrThrow("has_location")) == 0) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        location.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        return location;
    }
}
