/*
 * Calls onPostExecute() on the UI thread once a delay has passed. Constructing an instance starts
 * the background sleep at once, so no execute call follows.
 */
package com.norrivo.android.commons.tasks;

public abstract class DelayedAsyncTask extends ParallelAsyncTask<Void, Void, Void> {
    private int delayMs;

    public DelayedAsyncTask(int delayMs) {
        this.delayMs = delayMs;
        executeInParallel();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An interrupted sleep ends early and the exception is swallowed, so the callback
            // still runs, just sooner.
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onPostExecute();
    }

    protected abstract void onPostExecute();
}
