/*
 * Base preference-screen activity whose only added behaviour is resetting the new-news counter to
 * zero through PreferenceHelper on every resume.
 */
package com.norrivo.snt.app.ui;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockPreferenceActivity;
import com.google.inject.Inject;
import com.norrivo.snt.app.logic.preferences.PreferenceHelper;

public abstract class PreferenceActivitySupport extends RoboSherlockPreferenceActivity {

    @Inject
    PreferenceHelper preferenceHelper;

    @Override
    protected void onResume() {
        super.onResume();
        preferenceHelper.onResume();
    }
    
}
