/*
 * Starts a fixed activity when executed, by building an explicit Intent for the given activity
 * class from the caller's context.
 */
package com.norrivo.android.commons.interactions.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norrivo.android.commons.interactions.Action;

public class ActivityAction implements Action {
    private Class<? extends Activity> activityClass;

    public ActivityAction(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    public void execute(Context context) {
        context.startActivity(new Intent(context, activityClass));
    }
}
