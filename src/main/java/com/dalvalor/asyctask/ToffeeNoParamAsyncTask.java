package com.dalvalor.asyctask;

import android.os.AsyncTask;

/** A background task with no parameters or result; it runs on the shared pool, beside other tasks. */
public abstract class ToffeeNoParamAsyncTask extends AsyncTask<Void, Void, Void> {

    public final AsyncTask<Void, Void, Void> executeParallel(Void... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
