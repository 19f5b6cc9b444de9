/*
 * Main settings screen that inflates the preference XML and then wires listeners onto the injected
 * preferences. Enabling automatic checks starts NewsService, and choosing an interval updates that
 * list's summary. The news sources entry opens NewsSourcesPreferenceActivity, and unchecking the
 * hide action bar or user interaction options is reported to AnalyticsHelper. The clear cache
 * preference gets the injected NewsCacheHelper here. While the activity is resumed it stays bound
 * to NewsService through a NewsServiceConnector, bound in onResume and unbound in onPause.
 */
package com.norrivo.snt.app.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.Preferences;
import com.norrivo.snt.app.logic.analytics.AnalyticsHelper;
import com.norrivo.snt.app.logic.background.NewsService;
import com.norrivo.snt.app.logic.background.NewsServiceConnector;
import com.norrivo.snt.app.logic.news.NewsCacheHelper;
import com.norrivo.snt.app.ui.PreferenceActivitySupport;

import roboguice.inject.InjectPreference;

public class PreferenceActivity extends PreferenceActivitySupport {

	@Inject
	SharedPreferences preferences;
	@InjectPreference(value="snt_auto_check")
	CheckBoxPreference autoCheck;
	@InjectPreference(value="snt_auto_check_interval")
	ListPreference updateInterval;
	@InjectPreference(value="snt_pref_news_sources_link")
	PreferenceScreen newsSourcesLink;
	@InjectPreference(value="snt_pref_cache_clear")
	CachePreference cachePreference;
	@Inject
	NewsCacheHelper cacheHelper;
	@InjectPreference(value="snt_pref_hide_action_bar")
	CheckBoxPreference allowedToHideActionBar;
	@Inject
	AnalyticsHelper analyticsHelper;
	@InjectPreference(value="loop81_common_user_interaction_permitted")
	CheckBoxPreference allowedToShowInteractions;

	/**
	 * One connector is reused for every bind and unbind pair across resume and pause cycles.
	 */
	private final NewsServiceConnector connector = new NewsServiceConnector();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Start the news service when automatic checks get enabled
		autoCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only a switch to true starts the service; turning checks off does nothing here,
				// and non-Boolean values are ignored. Returning true always lets the new value be
				// saved.
				if (newValue instanceof Boolean) {
					boolean allowCheck = (Boolean) newValue;
					if (allowCheck) {
						startService(new Intent(PreferenceActivity.this, NewsService.class));
					}
				}
				return true;
			}
		});
		// Add values for update check list
		String[] labels = new String[] {
				getString(R.string.pref_auto_interval_val_each_hour),
				getString(R.string.pref_auto_interval_val_alternate_hour),
				getString(R.string.pref_auto_interval_val_four_times_a_day),
				getString(R.string.pref_auto_interval_val_twize_a_day),
				getString(R.string.pref_auto_interval_val_once_a_day)
		};
		// labels and values are parallel by index: the entry at index 2 shows the four times a day
		// label and stores FOUR_TIMES_A_DAY's string, so both arrays must keep the same order.
		String[] values = new String[] {
				Preferences.CheckInterval.EACH_HOUR.toString(),
				Preferences.CheckInterval.ALTERNATE_HOUR.toString(),
				Preferences.CheckInterval.FOUR_TIMES_A_DAY.toString(),
				Preferences.CheckInterval.TWIZE_A_DAY.toString(),
				Preferences.CheckInterval.ONCE_A_DAY.toString()
		};
		updateInterval.setEntries(labels);
		updateInterval.setEntryValues(values);
		updateInterval.setDefaultValue(Preferences.CheckInterval.EACH_HOUR);
		// Add listener to update the summary
		updateInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the chosen entry value string, mapped back to its label.
				updateCheckIntervalsummary(newValue.toString());
				return true;
			}
		});
		// Set the current summary
		updateCheckIntervalsummary(preferences.getString("snt_auto_check_interval", Preferences.DEFAULT_AUTO_CECK_INTERVAL.toString()));
		// Add listener to handle link to forward to news source preferences
		newsSourcesLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(PreferenceActivity.this,  NewsSourcesPreferenceActivity.class));
				return true;
			}
		});
		// Hand the cache helper to the clear cache preference
		cachePreference.setCacheHelper(cacheHelper);
		// Add listener to track changes
		allowedToHideActionBar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					// Tracked only when the option is being unchecked; a non-Boolean value is
					// ignored.
					if (!(Boolean)newValue) {
						analyticsHelper.trackSettingDisallowHideaActionBar();
					}
				}
				return true;
			}
		});
		// As with the action bar option, only unchecking is tracked; checking it again is not
		// reported.
		allowedToShowInteractions.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					if (!(Boolean)newValue) {
						analyticsHelper.trackSettingDisallowInteractions();
					}
				}
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE creates the service if it is not running, so the connection exists for
		// as long as the activity is resumed.
		bindService(new Intent(this, NewsService.class), connector, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs while still bound, before unbindService releases the connection made in onResume.
		connector.checkForTerminationOfService();
		unbindService(connector);
	}

    @Override
    public void onBackPressed() {
    	handleBackPress();
    }

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId()==android.R.id.home) {
			handleBackPress();
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}

	private void handleBackPress() {
		// As in NewsSourcesPreferenceActivity, back and Up just finish.
		finish();
	}

	/**
	 * Compares against each CheckInterval string in turn; a value matching none of them, such as
	 * an unknown stored string, leaves the current summary unchanged.
	 */
	private void updateCheckIntervalsummary(String newValue) {
		if (newValue.equals(Preferences.CheckInterval.EACH_HOUR.toString())) {
			updateInterval.setSummary(getString(R.string.pref_auto_interval_val_each_hour));
		} else if (newValue.equals(Preferences.CheckInterval.ALTERNATE_HOUR.toString())) {
			updateInterval.setSummary(getString(R.string.pref_auto_interval_val_alternate_hour));
		} else if (newValue.equals(Preferences.CheckInterval.FOUR_TIMES_A_DAY.toString())) {
			updateInterval.setSummary(getString(R.string.pref_auto_interval_val_four_times_a_day));
		} else if (newValue.equals(Preferences.CheckInterval.TWIZE_A_DAY.toString())) {
			updateInterval.setSummary(getString(R.string.pref_auto_interval_val_twize_a_day));
		} else if (newValue.equals(Preferences.CheckInterval.ONCE_A_DAY.toString())) {
			updateInterval.setSummary(getString(R.string.pref_auto_interval_val_once_a_day));
		}
	}
}
