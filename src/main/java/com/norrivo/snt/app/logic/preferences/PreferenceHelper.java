/*
 * Wraps the injected SharedPreferences for three values: a first-start flag (default true), a
 * count of new news (default 0), and whether the action bar may be hidden (default true). onResume
 * sets the count to zero, and increaseNewNewsCounter reads and rewrites it. Every write uses
 * commit, so it is stored before the method returns.
 */
package com.norrivo.snt.app.logic.preferences;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * One instance is injected everywhere, so the synchronized counter updates below are serialized
 * across all callers.
 */
@Singleton
public class PreferenceHelper {

    private static final String PREF_FIRST_START = "snt_pref_first_start";
    private static final boolean DEFAULT_FIRST_START = true;
    private static final String PREF_NEW_NEWS = "snt_pref_new_news";
    private static final int DEFAULT_NEW_NEWS = 0;
    
    private static final String BASE_PREF = "snt_pref_"; 
    
    /**
     * Public, so code outside this class can read or write the same key.
     */
    public static final String PREF_ALLOWED_TO_HIDE_ACTION_BAR = BASE_PREF + "hide_action_bar";    
    
    private static final boolean DEFAULT_ALLOWED_TO_HIDE_ACTION_BAR = true;
    
    @Inject
    SharedPreferences preferences;
    
    public synchronized void onResume() {
	preferences.edit().putInt(PREF_NEW_NEWS, 0).commit();
    }

    public synchronized PreferenceHelper increaseNewNewsCounter(int increaeBy) {
	// The read and the write must stay inside one synchronized call, or two concurrent increases
	// could read the same value and one would be lost. For example, a count of 3 increased by 2
	// stores 5. The method returns this so calls can be chained.
	int currentNewNews = getNewNewsCounter();
	preferences.edit().putInt(PREF_NEW_NEWS, currentNewNews + increaeBy).commit();
	return this;
    }
    
    public int getNewNewsCounter() {
	return preferences.getInt(PREF_NEW_NEWS, DEFAULT_NEW_NEWS);
    }
    
    public boolean isFirstStart() {
	return preferences.getBoolean(PREF_FIRST_START, DEFAULT_FIRST_START);
    }

    public void setFirstStart(boolean firstStart) {
	preferences.edit().putBoolean(PREF_FIRST_START, firstStart).commit();
    }
    
    public boolean isAllowedToHideActionBar() {
	return preferences.getBoolean(PREF_ALLOWED_TO_HIDE_ACTION_BAR, DEFAULT_ALLOWED_TO_HIDE_ACTION_BAR);
    }
    
}
