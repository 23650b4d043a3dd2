package com.ixberia.rgc.android.helpers;

import android.os.AsyncTask;

/**
 * Runs tasks the same way on every API level.
 */
public class SystemHelper {

    /** Runs the task in the thread pool, so that one task never waits for another. */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // The default execute() may run tasks one after another on a serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
