/*
 * Broadcast receiver that starts NewsService when the auto-start preference is set, which it is by
 * default. The intent's action is not inspected, so every broadcast delivered here is handled the
 * same way.
 */
package com.norrivo.snt.app.logic.background;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norrivo.snt.app.Preferences;

import javax.inject.Inject;

import roboguice.receiver.RoboBroadcastReceiver;
import roboguice.util.Ln;

public class DeviceBootReceiver extends RoboBroadcastReceiver {
	
	@Inject SharedPreferences preferences;

	@Override
	protected void handleReceive(Context context, Intent intent) {
		Ln.d("Preparing to start the news service on device boot.");
		
		boolean autoStart = preferences.getBoolean(Preferences.PREF_AUTO_START, Preferences.DEFAULT_AUTO_START);
		
		if (autoStart) {
			context.startService(new Intent(context, NewsService.class));
		} else {
			Ln.d("News service not started, auto start: %s,", autoStart);
		}
		
	}

}
