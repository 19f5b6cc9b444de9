/*
 * Sends every touch event of the host activity to a GestureDetector. Its listener sums vertical
 * scroll distance while the direction stays the same, and asks the activity to show or hide its
 * action bar once that sum passes 50 pixels. The injected Context must be a
 * FragmentActivitySupport, because the constructor casts it.
 */
package com.norrivo.snt.app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.inject.Inject;

public class ActionBarHandler {

    private final static int THRESHOLD_FOR_TRIGGER_MENU_OPEN_CLOSE = 50;
    
    private FragmentActivitySupport activitySupport;
    private final GestureDetector gestureDetector;
    
    @Inject
    public ActionBarHandler(Context context) {
        activitySupport = (FragmentActivitySupport)context;
        gestureDetector = new GestureDetector(context, new ActionBarTriggerListener());

    }
    
    public void dispatchTouchEvent(MotionEvent ev) {
	gestureDetector.onTouchEvent(ev);  
    }
    
    private class ActionBarTriggerListener extends GestureDetector.SimpleOnGestureListener {
	private float lastDistance = 0;
	private float currentDistansScrolled = 0;

	@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    // A positive distanceY means the finger moved up. A change of sign restarts the sum, so
	    // only steady scrolling counts. For example, steps of 20, 20 and 20 reach 60 and hide the
	    // bar.
	    if ((lastDistance >= 0 && distanceY >= 0) || (lastDistance < 0 && distanceY < 0)) {
		currentDistansScrolled += Math.abs(distanceY);
	    } else {
		currentDistansScrolled = 0;
	    }
	    lastDistance = distanceY;
	    
	    if (currentDistansScrolled > THRESHOLD_FOR_TRIGGER_MENU_OPEN_CLOSE) {
		if (distanceY < 0) {
		    activitySupport.showActionBar();
		} else {
		    activitySupport.hideActionBar();
		}
	    }
	    
	    // Returning false leaves the gesture unconsumed.
	    return false;
	}
    }
}
