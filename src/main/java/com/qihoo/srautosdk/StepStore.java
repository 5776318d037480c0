/*
 * Keeps dated step counts in one SQLite table, TodayStepData, adding one row per insert, so a date
 * can have many rows. Queries collapse those rows to the largest count for each date. getInstance
 * creates one shared helper on first use; queries and inserts are synchronized on it.
 */
package com.qihoo.srautosdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StepStore extends SQLiteOpenHelper {


    private static StepStore instance;

    // 记录数据库
    private StepStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static StepStore getInstance(Context context) {
        // Built on the first call with the context given then; contexts passed on later calls are
        // ignored.
        if (instance == null) {

            instance = new StepStore(context, "StepsStore.db", null, 1);
        }
        return instance;
    }


    // keeps the highest step count per date, sorted by date
    private List<StepRecord> parseRecords(Cursor cursor) {
        final List<StepRecord> list = new ArrayList<>();
        // TreeMap sorts the date strings, and because yyyy_MM_dd is zero-padded, that order is
        // chronological.
        final Map<String, Long> data = new TreeMap<>();
        while (cursor.moveToNext()) {
            final String date = cursor.getString(cursor.getColumnIndex("steps_date"));
            final Long value = cursor.getLong(cursor.getColumnIndex("steps_num"));
            // For one date with rows of 2000, 3500 and 3000, the result keeps 3500.
            if (!data.containsKey(date) || data.get(date) < value)
                data.put(date, value);
        }
        for (String s : data.keySet()) {
            list.add(new StepRecord(s, data.get(s)));
        }
        return list;
    }


    /**
     * Must match the date format StepSensor saves through formatDate, or queryByDate finds no
     * rows.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

    public String formatDate(long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    public synchronized List<StepRecord> queryByDate(String date) {
        // The date is passed as a bound argument, not spliced into the SQL; the cursor is closed
        // after parsing.
        final Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM TodayStepData WHERE steps_date = ?", new String[]{date});
        final List<StepRecord> records = parseRecords(cursor);
        cursor.close();
        return records;
    }

    public synchronized void insertRecord(StepRecord record) {
        final ContentValues values = new ContentValues();
        values.put("steps_date", record.getDate());
        values.put("steps_num", record.getSteps());
        getWritableDatabase().insert("TodayStepData", null, values);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // _id is an autoincrement key; steps_date holds the formatted date and steps_num the
        // count.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TodayStepData " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, steps_date TEXT, steps_num long);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
