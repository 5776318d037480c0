package com.dalvalor.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the short-video tools' database: the open helper hands it the database when it is
 * created, opened or upgraded.
 */
public abstract class ToffeeAbstractWrapper {

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onOpen(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion);
}
