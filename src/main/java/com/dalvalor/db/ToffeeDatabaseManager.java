/*
 * Process-wide singleton holding the database open helper and the play history wrapper. init must
 * run before any wrapper call, because the wrapper fetches its database through getDBOpenHelper,
 * which returns null until then.
 */
package com.dalvalor.db;

import android.content.Context;

public class ToffeeDatabaseManager {
    private static final String TAG = "DatabaseManager";

    private static ToffeeDatabaseManager mDatabaseManager = null;

    private ToffeeDBOpenHelper mDBOpenHelper;

    private ToffeePlayHistoryWrapper mPlayHistoryWrapper;

    private ToffeeDatabaseManager() {
    }

    public static ToffeeDatabaseManager getInstance() {
        // Double-checked creation: the unlocked check skips locking once the instance exists, and
        // the locked check stops two threads from each creating one.
        if (mDatabaseManager == null) {
            synchronized (ToffeeDatabaseManager.class) {
                if(mDatabaseManager == null) {
                    mDatabaseManager = new ToffeeDatabaseManager();
                }
            }
        }
        return mDatabaseManager;
    }

    public ToffeeDBOpenHelper getDBOpenHelper() {
        return mDBOpenHelper;
    }

    public synchronized ToffeePlayHistoryWrapper getPlayHistoryWrapper() {
        if(mPlayHistoryWrapper == null) {
            mPlayHistoryWrapper = new ToffeePlayHistoryWrapper();
        }
        return mPlayHistoryWrapper;
    }

    public void init(Context context, Context extendsContext) {
        mDBOpenHelper = new ToffeeDBOpenHelper(context, extendsContext);
        // Reuses any wrapper created earlier by getPlayHistoryWrapper.
        getPlayHistoryWrapper();
    }
}
