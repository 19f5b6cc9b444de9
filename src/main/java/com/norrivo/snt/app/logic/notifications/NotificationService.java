package com.norrivo.snt.app.logic.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.Preferences;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;
import com.norrivo.snt.app.logic.preferences.PreferenceHelper;
import com.norrivo.snt.app.ui.splash.SplashActivity;

/**
 * Tells the user about news found in the background. One notification id is used, so a later
 * notification replaces the earlier one.
 */
@Singleton
public class NotificationService {

	private static final int NOTIFICATION_ID_NEW_NEWS = 1;

	@Inject
	Application application;
	@Inject
	SharedPreferences preferences;
	@Inject
	PreferenceHelper preferenceHelper;

	/**
	 * Adds the amount to the new news counter and shows the counter's total with the latest entry's
	 * title, while notifications are turned on.
	 */
	public void publishNewNotification(NewsEntry latestNews, int amountOfNewNews) {
		if (!preferences.getBoolean(Preferences.PREF_AUTO_NOTIFICATIONS, Preferences.DEFAULT_AUTO_NOTIFICATIONS)) {
			return;
		}

		int newNews = preferenceHelper.increaseNewNewsCounter(amountOfNewNews).getNewNewsCounter();

		PendingIntent openApp = PendingIntent.getActivity(application, 0, new Intent(application, SplashActivity.class), 0);
		Notification notification = new NotificationCompat.Builder(application)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(application.getString(R.string.notification_new_news, newNews))
				.setContentText(latestNews.getTitle())
				.setContentIntent(openApp)
				.setAutoCancel(true)
				.getNotification();

		getNotificationManager().notify(NOTIFICATION_ID_NEW_NEWS, notification);
	}

	public void checkForOpenNotificationsAndCloseThem() {
		getNotificationManager().cancel(NOTIFICATION_ID_NEW_NEWS);
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
	}
}
