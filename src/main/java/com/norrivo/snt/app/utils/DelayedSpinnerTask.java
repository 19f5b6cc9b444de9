package com.norrivo.snt.app.utils;

import android.view.View;
import android.widget.ProgressBar;

import com.norrivo.android.commons.tasks.ParallelAsyncTask;

/**
 * This is a delayed spinner timer task. Once started, it will terminate after
 * a certain delay and set the spinner to visible. This task can be cancelled
 */
public class DelayedSpinnerTask extends ParallelAsyncTask<Void,Void,Void>
{
    private final ProgressBar spinner;

    private static final int DELAYED_LOAD_IMAGE_SPINNER_TIMOUT_MS = 250;
    private static final int DELAYED_LOAD_IMAGE_SPINNER_SLEEP_STEP_MS = 50;

    public DelayedSpinnerTask(ProgressBar spinner) {
        this.spinner = spinner;
    }

    @Override protected Void doInBackground(Void... args)
    {
        // Polls in 50 ms steps instead of one 250 ms sleep, so a cancel is seen within about one
        // step; at most about five sleeps run.
        long stop = System.currentTimeMillis() + DELAYED_LOAD_IMAGE_SPINNER_TIMOUT_MS;
        while (System.currentTimeMillis() < stop && !isCancelled())
        {
            try
            {
                Thread.sleep(DELAYED_LOAD_IMAGE_SPINNER_SLEEP_STEP_MS);
            }
            catch (InterruptedException e)
            {
                // well, let's forget about it.
            }
        }

        return null;
    }

    @Override protected void onPostExecute(Void result)
    {
    	// A cancel that arrives after the wait loop has ended still keeps the spinner hidden.
    	if (!isCancelled())
    		spinner.setVisibility(View.VISIBLE);
    }
	
}
