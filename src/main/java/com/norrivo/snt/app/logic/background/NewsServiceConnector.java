/*
 * ServiceConnection that holds the bound NewsService and forwards calls to it. When built with
 * both a listener and a PreferenceHelper, connecting registers the listener and runs a manual
 * check on first start. disconnect unregisters the listener and lets the service stop itself if
 * auto check is off.
 */
package com.norrivo.snt.app.logic.background;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norrivo.snt.app.logic.preferences.PreferenceHelper;

public class NewsServiceConnector implements ServiceConnection {
	
	private final NewsListener listner;
	private final PreferenceHelper preferenceHelper;
	private NewsService newsService;

	public NewsServiceConnector() {
		// Without a listener, connecting only stores the service reference.
		this(null, null);
	}
	
	public NewsServiceConnector(NewsListener listner, PreferenceHelper preferenceHelper) {
		this.listner = listner;
		this.preferenceHelper = preferenceHelper;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		newsService = ((NewsService.LocalNewsServiceBinder)service).getService();
		
		if (listner != null && preferenceHelper != null) {
			newsService.addNewsListener(this.listner);
			if (preferenceHelper.isFirstStart()) {
				triggerManualNewsCheck();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (listner != null && newsService != null) {
			newsService.removeNewsListener(this.listner);
		}
	}
	
	public void disconnect() {
		if (listner != null && newsService != null) {
			newsService.removeNewsListener(this.listner);
		}
		
		checkForTerminationOfService();
	}
	
	public void checkForTerminationOfService() {
		
		if (newsService != null) {
			newsService.checkForTerminationOfService();
		}
	}
	
	public void triggerManualNewsCheck() {
		// Valid only after onServiceConnected; before that newsService is null and this throws
		// NullPointerException.
		newsService.triggerManualNewsCheck();
	}
	
	public boolean isCheckOnGoing() {
		
		// Reports false until a service is connected.
		return newsService != null && newsService.isCheckOnGoing();
	}
	
}
