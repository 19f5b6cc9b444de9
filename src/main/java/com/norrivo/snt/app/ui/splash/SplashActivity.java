/*
 * Shows the splash layout while a background task asks the injected news database for its latest
 * added entry, then opens the news list activity once that call has returned.
 */
package com.norrivo.snt.app.ui.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.inject.Inject;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import com.norrivo.snt.app.ui.newslist.NewsActivity;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.splash_activity)
public class SplashActivity extends RoboActivity {

	@Inject
	NewsDb newsDB;
	@Inject
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new FirstTimeStarter().execute();
	}

	private class FirstTimeStarter extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... v) {
			// The returned entry is discarded; only completing this call off the main thread gates
			// the move to the news list.
			newsDB.getLatestAddedNewsEntry();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			startActivity(new Intent(SplashActivity.this, NewsActivity.class));
		}

	}

}
