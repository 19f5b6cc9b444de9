/*
 * Sticky background service that checks news sources on a schedule and on demand. MainLoopTask
 * compares the time each minute with a next-check timestamp stored in preferences; when the check
 * is due and the network is allowed, it launches a NewsCheckTask and reschedules. Bound clients
 * register NewsListener callbacks and trigger manual checks that report to them, while scheduled
 * checks post a notification instead.
 */
package com.norrivo.snt.app.logic.background;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Binder;
import android.os.IBinder;

import com.norrivo.android.commons.device.ConnectionHelper;
import com.norrivo.android.commons.tasks.ParallelAsyncTask;
import com.norrivo.lsn.app.R;
import com.norrivo.sne.sources.Source;
import com.norrivo.snt.app.Preferences;
import com.norrivo.snt.app.Preferences.CheckInterval;
import com.norrivo.snt.app.logic.background.NewsListener.NewsCheckResult;
import com.norrivo.snt.app.logic.news.NewsExctractor;
import com.norrivo.snt.app.logic.news.NewsExctractor.ExtractorResult;
import com.norrivo.snt.app.logic.news.NewsSourcesResolver;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;
import com.norrivo.snt.app.logic.notifications.NotificationService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import roboguice.service.RoboService;
import roboguice.util.Ln;

public class NewsService extends RoboService implements OnSharedPreferenceChangeListener {
	
	public static final int TIMEOUT_RESPONSE_MS = 15000;
	public static final int TIMEOUT_CONNECTION_MS = 15000;
	
	/**
	 * An hour is 3,600,000 ms; MS_DAY, the largest, is 86,400,000 and still fits in an int.
	 */
	private static final int MS_HOUR = 1000 * 60 * 60;
	private static final int MS_TWO_HOURS = MS_HOUR * 2;
	private static final int MS_FOUR_HOURS = MS_HOUR * 4;
	private static final int MS_HALF_DAY = MS_HOUR * 12;
	private static final int MS_DAY = MS_HOUR * 24;
	
	/**
	 * The loop sleeps 60,000 ms between passes, so a due check starts up to a minute late.
	 */
	private static final int MAIN_LOOP_SLEPP_MS = 1000 * 60;
	
	/**
	 * Set in a finally block, so it turns true even if starting the loop throws.
	 */
	private static boolean started;
	
	@Inject NewsDb newsDB;
	@Inject NewsExctractor newsExctractor;
	@Inject NewsSourcesResolver newsSourcesProvider;
	@Inject NotificationService notificationService;
	@Inject SharedPreferences preferences;
	@Inject ConnectionHelper connectionHelper;
	
	private final LocalNewsServiceBinder binder = new LocalNewsServiceBinder();

	private final List<NewsListener> listeners = new ArrayList<NewsListener>();

	private final AtomicBoolean checkOnGoing = new AtomicBoolean(); 
	private MainLoopTask mainLoop;

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		try {
			Ln.d("News sevice started");
			startMainLoop();
		} finally {
			started = true;
		}

		// START_STICKY makes the system restart the service after it is killed, which runs
		// onStartCommand again and starts a new loop.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		stopMainLoop();
		
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Turning auto check off stops the loop, but turning it on does not restart it; that waits
		// for the next start command.
		if (Preferences.PREF_AUTO_CHECK.equals(key)) {
			
			boolean autoCheck = preferences.getBoolean(Preferences.PREF_AUTO_CHECK, Preferences.DEFAULT_AUTO_CHECK);
			
			if (!autoCheck) {
				stopMainLoop();
			}

		} else if (Preferences.PREF_AUTO_CHECK_INTERVAL.equals(key)) {
			calculateNextCheckTime();
		}
	}
	
	private void startMainLoop() {
		
		boolean autoCheck = preferences.getBoolean(Preferences.PREF_AUTO_CHECK, Preferences.DEFAULT_AUTO_CHECK);
		
		// A further start command keeps the running loop instead of starting a second one.
		if (autoCheck && mainLoop == null) {
			mainLoop = new MainLoopTask();
			mainLoop.executeInParallel();
			Ln.d("Main loop started");
		}
		
	}
	
	private void stopMainLoop() {
		
		if (mainLoop != null) {
			// Cancelling without interrupt lets the current sleep finish, and the loop stops at
			// its next isCancelled test. Clearing the field lets startMainLoop create a new task.
			mainLoop.cancel(false);
			mainLoop = null;
			Ln.d("Main loop stopped");
		}
	}
	
	/**
	 * Called when a client unbinds; the service keeps running for scheduled checks and stops
	 * itself only while auto check is off.
	 */
	public void checkForTerminationOfService() {
		
		boolean autoCheck = preferences.getBoolean(Preferences.PREF_AUTO_CHECK, Preferences.DEFAULT_AUTO_CHECK);
		
		if (!autoCheck) {
			stopMainLoop();
			stopSelf();
			Ln.d("News service stopped");
		}
	}

	public void triggerManualNewsCheck() {
		
		// Manual checks report to listeners and are not blocked by checkOnGoing, so one can run
		// alongside another check.
		new NewsCheckTask(true).executeInParallel();
	}
	
	private void calculateNextCheckTime() {
		
		long nextCheck = System.currentTimeMillis();
		
		// The stored name goes through valueOf, so an unknown string throws
		// IllegalArgumentException.
		CheckInterval checkInterval = CheckInterval.valueOf(preferences.getString(Preferences.PREF_AUTO_CHECK_INTERVAL, Preferences.DEFAULT_AUTO_CECK_INTERVAL.toString()));
		
		if (checkInterval == CheckInterval.EACH_HOUR) {
			nextCheck = nextCheck + MS_HOUR;
		} else if (checkInterval == CheckInterval.ALTERNATE_HOUR) {
			nextCheck = nextCheck + MS_TWO_HOURS;
		} else	if (checkInterval == CheckInterval.FOUR_TIMES_A_DAY) {
			// Example: with FOUR_TIMES_A_DAY chosen at time T, the stored value is T + 14,400,000
			// ms.
			nextCheck = nextCheck + MS_FOUR_HOURS;
		} else	if (checkInterval == CheckInterval.TWIZE_A_DAY) {
			nextCheck = nextCheck + MS_HALF_DAY;
		} else	if (checkInterval == CheckInterval.ONCE_A_DAY) {
			nextCheck = nextCheck + MS_DAY;
		} 

		preferences.edit().putLong(Preferences.PREF_AUTO_CHECK_NEXT_CHECK, nextCheck).commit();
		
		Ln.d("Next time for a check: %s", new Date(nextCheck));
	}

	public void addNewsListener(NewsListener listener) {

		this.listeners.add(listener);
	}

	public void removeNewsListener(NewsListener listener) {

		this.listeners.remove(listener);
	}

	public static boolean isServiceStarted() {
		
		return started;
	}

	public boolean isCheckOnGoing() {
		
		return this.checkOnGoing.get();
	}
	
	public class LocalNewsServiceBinder extends Binder {
		
		public NewsService getService() {
			return NewsService.this;
		}
	}
	
	private class MainLoopTask extends ParallelAsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			while (!isCancelled()) {

				try {

					// With no stored value, the default of 0 lies in the past, so the first pass
					// runs a check at once.
					long nextCheck = preferences.getLong(Preferences.PREF_AUTO_CHECK_NEXT_CHECK, 0);
					
					Ln.d("Cheking if it is time for a news update check (%s)", new Date(nextCheck));

					if (nextCheck < System.currentTimeMillis()) {
						
						if (isAllowedToDoBackgroundCheck()) {
							new NewsCheckTask().executeInParallel();
						} else {
							Ln.d("We are not allowed to do a check on the current network");
						}
						
						// Rescheduling also happens when the network is not allowed, so a skipped
						// check waits a full interval instead of retrying every minute.
						calculateNextCheckTime();
					} else {
						Ln.d("Not time to do a news update check yet. Next check will be %sms", new Date(System.currentTimeMillis() + MAIN_LOOP_SLEPP_MS));
					}
					
					Thread.sleep(MAIN_LOOP_SLEPP_MS);

				} catch (InterruptedException e) {
					break;
				} 
			}

			return null;
		}
		
		private boolean isAllowedToDoBackgroundCheck() {
			
			boolean autoNetwork = preferences.getBoolean(Preferences.PREF_AUTO_NETWORK, Preferences.DEFAULT_AUTO_NETWORK);
			
			// When the preference is true only a WIFI connection allows the check; otherwise any
			// connection does.
			return  autoNetwork ?  connectionHelper.isConnectedToWIFI() : true;
		}
		
	}
	
	private class NewsCheckTask extends ParallelAsyncTask<Void, String, NewsCheckResult> {
		
		/**
		 * True for manual checks, which drive the listener callbacks; false for scheduled ones,
		 * which may post a notification instead.
		 */
		private final boolean postFeedback;
		
		public NewsCheckTask() {
			this(false);
		}

		public NewsCheckTask(boolean postFeedback) {
			
			this.postFeedback = postFeedback;
		}

		@Override
		protected void onPreExecute() {
			
			checkOnGoing.set(true);
			
			if (postFeedback) {
				for (NewsListener nl : listeners) {
					nl.onPreNewsCheck();
				}
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			
			if (postFeedback && values.length > 0) {
				for (NewsListener nl : listeners) {
					nl.onNewsCheckProgress(values[0]);
				}
			}
		}
		
		@Override
		protected NewsCheckResult doInBackground(Void... params) {
			
			List<Source> newsSources = newsSourcesProvider.resolveEnabledNewsSources();
			// The newest stored entry before extraction gives the cutoff date passed to the
			// extractor; with an empty store the epoch, Date(0), is used.
			NewsEntry latestAddedNewsEntryBefore = newsDB.getLatestAddedNewsEntry();
			
			AtomicInteger sourcesExtracted = new AtomicInteger(0);
			int amountOfNewNews = 0;
			int amountOfOldNews = 0;
			
			for (Source source : newsSources) {
				
				// The counter advances before each source, so with 5 sources the string receives
				// (1, 5) through (5, 5).
				publishProgress(getString(R.string.list_news_dialog_check_msg_progress, sourcesExtracted.incrementAndGet(), newsSources.size()));
				
				// Connectivity is checked per source; a source reached while offline is skipped
				// without error but still counted in progress.
				if (connectionHelper.isConnectedToInternet()) {
					ExtractorResult extractResult = newsExctractor.extractNewNews(source, latestAddedNewsEntryBefore != null ? latestAddedNewsEntryBefore.getPublished() : new Date(0));
					amountOfNewNews += extractResult.getNewNews();
					amountOfOldNews += extractResult.getOldNews();
				}
			}
			
			// Read again after extraction so the result carries the newest entry, which may have
			// just been added.
			NewsEntry latestAddedNewsEntryAfter = newsDB.getLatestAddedNewsEntry();

			return new NewsCheckResult(amountOfNewNews, amountOfOldNews, latestAddedNewsEntryAfter);
		}

		@Override
		protected void onPostExecute(NewsCheckResult result) {
			
			checkOnGoing.set(false);
			
			// Any fetched news, new or old, resets the filter state held by the resolver.
			if (result.hasAnyNewOrOldNews()) {
				newsSourcesProvider.clearFilterState();
			}
			
			if (postFeedback) {
				Ln.d("Notifiy listeners about the fetch result");
				for (NewsListener nl : listeners) {
					nl.onPostNewsCheck(result);
				}
			} else {
				// Scheduled checks notify only about new news; old news alone posts nothing.
				if (result.hasAnyNewNews()) {
					
					Ln.d("Posting a notify whit the fetch result");
					notificationService.publishNewNotification(result.getLatestNews(), result.getAmountOfNewNews());
				}
			}
		}
	}
	
}
