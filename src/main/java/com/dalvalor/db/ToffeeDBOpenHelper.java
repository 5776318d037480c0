/*
 * Opens the short-video tools' SQLite database at version 1 and creates the PlayHistory table,
 * whose column names come from ToffeePlayHistoryWrapper.Field. Each lifecycle step is then passed
 * to the play-history wrapper held by ToffeeDatabaseManager. That wrapper must therefore already
 * be available when the database is first opened.
 */
package com.dalvalor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The short-video tools' database: the music play history (ToffeePlayHistoryWrapper's table and
 * columns).
 */
public class ToffeeDBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "toffee.db";
    private static final int DB_VERSION = 1;

    public ToffeeDBOpenHelper(Context context, Context extendsContext) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets this run on an existing table without error; PLAY_TIMESTAMP is the
        // only integer column and the rest are text.
        db.execSQL("create table if not exists PlayHistory ("
                + ToffeePlayHistoryWrapper.Field.MUSIC_ID + " text, "
                + ToffeePlayHistoryWrapper.Field.DURATION + " text, "
                + ToffeePlayHistoryWrapper.Field.AUTHOR + " text, "
                + ToffeePlayHistoryWrapper.Field.TITLE + " text, "
                + ToffeePlayHistoryWrapper.Field.PLAYURL + " text, "
                + ToffeePlayHistoryWrapper.Field.IMG + " text, "
                + ToffeePlayHistoryWrapper.Field.PLAY_TIMESTAMP + " integer)");
        ToffeeDatabaseManager.getInstance().getPlayHistoryWrapper().onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The base call runs first, then the wrapper sees the opened database.
        super.onOpen(db);
        ToffeeDatabaseManager.getInstance().getPlayHistoryWrapper().onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the old version is passed on; what changes between versions is left to the wrapper.
        ToffeeDatabaseManager.getInstance().getPlayHistoryWrapper().onUpgrade(db, oldVersion);
    }
}
