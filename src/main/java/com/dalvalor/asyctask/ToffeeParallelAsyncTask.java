package com.dalvalor.asyctask;

import android.os.AsyncTask;

/** A background task that runs on the shared pool, beside other tasks, instead of one after another. */
public abstract class ToffeeParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
