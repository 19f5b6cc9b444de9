/*
 * Gives AsyncTask subclasses one start method that runs them on the shared thread pool, so several
 * tasks can run at once.
 */
package com.norrivo.android.commons.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @SuppressLint("NewApi")
    public void executeInParallel(Params... params) {
        // executeOnExecutor exists only from Honeycomb on, so older releases fall back to plain
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }
}
