// Stand-in for Google Analytics v3's EasyTracker: keeps every hit it is sent in memory and logs it;
// nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static final EasyTracker INSTANCE = new EasyTracker();

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private EasyTracker() {
    }

    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void send(Map<String, String> hit) {
        hits.add(new HashMap<String, String>(hit));
        Log.i(TAG, "hit: " + hit);
    }

    /** The hits sent so far, oldest first (a copy). */
    public List<Map<String, String>> getSentHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }
}
