/*
 * Singleton that reports user actions and exceptions to Google Analytics through EasyTracker. Each
 * track method builds one event from a fixed category and action, with no label or value, and
 * sends it only when getEasyTracker reports a tracker present. trackException sends an exception
 * hit instead. The category and action strings are private constants, so the set of reportable
 * events is closed.
 */
package com.norrivo.snt.app.logic.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.norrivo.android.commons.Optional;

@Singleton
public class AnalyticsHelper {
	
	private static final String PREFIX = "space_news_";
	
	// Categories
	private static final String CATEGORY_SETTINGS = PREFIX + "settings";
	private static final String CATEGORY_FEATURES = PREFIX + "features";
	private static final String CATEGORY_INTERACTIONS = PREFIX + "interactions";
	
	// Interaction actions
	private static final String INTERACTION_RATE_SHOWN = "rate_shown";
	private static final String INTERACTION_RATE_CLICKED = "rate_clicked";
	
	// Feature actions
	private static final String FEATURE_FILTER = PREFIX + "filter";
	private static final String FEATURE_RATE = PREFIX + "rate";
	private static final String FEATURE_LONG_CLICK_ON_NEWS = PREFIX + "long_click_on_news";
	

	// Setting actions
	private static final String SETTING_DISALLOW_HIDE_ACTION_BAR = PREFIX + "disallow_action_bar_hiding";
	private static final String SETTING_DISALLOW_INTERACTIONS = PREFIX + "disallow_interactions";
	
	private Context context;
	private StandardExceptionParser exceptionParser;

	@Inject
	public AnalyticsHelper(Context context) {
		this.context = context;
		// Built once with no extra package list and reused by trackException to turn a throwable
		// into a short description.
		this.exceptionParser = new StandardExceptionParser(context, null);
	}
	
	public void trackFeatureFilter() {
		if (getEasyTracker().isPresent()) {
			getEasyTracker().get().send(MapBuilder.createEvent(CATEGORY_FEATURES, FEATURE_FILTER, null, null).build());
		}		
	}
	
	public void trackFeatureRate() {
		if (getEasyTracker().isPresent()) {
			getEasyTracker().get().send(MapBuilder.createEvent(CATEGORY_FEATURES, FEATURE_RATE, null, null).build());
		}		
	}
	
	public void trackFeatureLongClickOnNews() {
		if (getEasyTracker().isPresent()) {
			getEasyTracker().get().send(MapBuilder.createEvent(CATEGORY_FEATURES, FEATURE_LONG_CLICK_ON_NEWS, null, null).build());
		}		
	}
	
	public void trackInteractionRateShown() {
		if (getEasyTracker().isPresent()) {
			getEasyTracker().get().send(MapBuilder.createEvent(CATEGORY_INTERACTIONS, INTERACTION_RATE_SHOWN, null, null).build());
		}		
	}
	
	public void trackInteractionRateClicked() {
		if (getEasyTracker().isPresent()) {
			getEasyTracker().get().send(MapBuilder.createEvent(CATEGORY_INTERACTIONS, INTERACTION_RATE_CLICKED, null, null).build());
		}		
	}
	
	public void trackSettingDisallowHideaActionBar() {
		if (getEasyTracker().isPresent()) {
			getEasyTracker().get().send(MapBuilder.createEvent(CATEGORY_SETTINGS, SETTING_DISALLOW_HIDE_ACTION_BAR, null, null).build());
		}		
	}
	
	public void trackSettingDisallowInteractions() {
		if (getEasyTracker().isPresent()) {
			getEasyTracker().get().send(MapBuilder.createEvent(CATEGORY_SETTINGS, SETTING_DISALLOW_INTERACTIONS, null, null).build());
		}		
	}
	
	public void trackException(Throwable t, boolean fatal) {
		if (getEasyTracker().isPresent()) {
			// The description uses the calling thread's name, which may differ from the thread
			// where t was thrown.
			String exceptionDescription = exceptionParser.getDescription(Thread.currentThread().getName(), t);
			getEasyTracker().get().send(MapBuilder.createException(exceptionDescription, fatal).build());
		}
	}
	
	private Optional<EasyTracker> getEasyTracker() {
		// Looked up again on every call, twice per track method, through EasyTracker.getInstance
		// for the stored context.
		return Optional.of(EasyTracker.getInstance(context));
	}

}
